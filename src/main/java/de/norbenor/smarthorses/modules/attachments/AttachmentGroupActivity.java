/*
 * Lists the attachments of the group that the horse's details screen selected in the shared
 * AttachmentsViewModel. A tap opens the attachment in the image editor; the add menu opens the
 * editor for a new attachment of the group.
 */
package de.norbenor.smarthorses.modules.attachments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.attachments.adapter.AttachmentAdapter;
import de.norbenor.smarthorses.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.smarthorses.modules.attachments.vo.Attachment;

public class AttachmentGroupActivity extends ZeyHorsesActivityBase {

    private final AttachmentsViewModel attachmentsVModel = AttachmentsViewModel.getInstance();
    private AttachmentAdapter attachmentAdapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_group);
        setTitle(attachmentsVModel.getGroupTitle(this));

        tvNoData = findViewById(R.id.tv_no_data);
        ListView lvAttachments = findViewById(R.id.lv_attachments);
        attachmentAdapter = new AttachmentAdapter(this);
        lvAttachments.setAdapter(attachmentAdapter);
        lvAttachments.setOnItemClickListener((parent, view, position, id) -> {
            attachmentsVModel.setSelectedAttachment(
                    attachmentsVModel.getSelectedAttachmentGroup().attachment.get(position));
            openImageEditor(GsdIntentAction.Edit);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewHelper.showTextOnEmptyList(tvNoData, attachmentsVModel.getSelectedAttachmentGroup().attachment);
        attachmentAdapter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_notes_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            attachmentsVModel.setSelectedAttachment(new Attachment());
            openImageEditor(GsdIntentAction.New);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openImageEditor(GsdIntentAction action) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("isPdfAccepted", getIntent().getBooleanExtra("isPdfAccepted", false));
        intent.putExtra("isVideoGroup", getIntent().getBooleanExtra("isVideoGroup", false));
        startActivity(intent);
    }
}
