/*
 * Renders each attachment of the group currently selected in the shared AttachmentsViewModel as a
 * list row. Each row shows either a "no document" panel or a created panel with a timestamp and an
 * include or exclude marker. The adapter's own backing array stays empty, and getCount and getView
 * both read the selected group's attachment list directly. A group must therefore be selected
 * before the list queries this adapter.
 */
package de.norbenor.smarthorses.modules.attachments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.smarthorses.modules.attachments.vo.Attachment;

public class AttachmentAdapter extends ArrayAdapter<Attachment> {

    private AttachmentsViewModel attachmentsVModel;

    public AttachmentAdapter(Context context) {
        // Resource id 0 is passed because rows are inflated by hand in getView, and the parent's
        // array is never filled.
        super(context, 0);
        this.attachmentsVModel = AttachmentsViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // The row count follows the selected group's list, so a different selection changes how
        // many rows the list asks for.
        return attachmentsVModel.getSelectedAttachmentGroup().attachment.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Attachment a = this.attachmentsVModel.getSelectedAttachmentGroup().attachment.get(position);
        if (convertView == null) {
            // Inflation happens only when no recycled row is handed in. Every visibility below is
            // set on each branch, so panels left over from a previous attachment do not carry
            // over.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_attachment, parent, false);
        }
        View viewNoDoc = convertView.findViewById(R.id.view_no_doc);
        View viewDocCreated = convertView.findViewById(R.id.view_doc_created);
        TextView tvDocumentation = convertView.findViewById(R.id.tv_documentation);
        View viewExclude = convertView.findViewById(R.id.view_exclude);
        View viewInclude = convertView.findViewById(R.id.view_include);
        TextView tvDocTitle = convertView.findViewById(R.id.tv_doc_title);
        TextView tvCreatedAt = convertView.findViewById(R.id.tv_created_at);
        if (a != null) {
            tvDocTitle.setText(a.title);
            // A row counts as having a document only when it has a creation time and a filename
            // longer than three characters. For example "a.pdf" (length 5) passes, while "ab" or
            // null falls to the no-document branch.
            if (a.isCreated() &&
                a.filename != null && a.filename.length() > 3) {
                viewNoDoc.setVisibility(View.GONE);
                viewDocCreated.setVisibility(View.VISIBLE);
                tvCreatedAt.setText(a.getFormattedCreatedAt(getContext().getString(R.string.local_datetime_format)));
                tvDocumentation.setVisibility(View.VISIBLE);
                // Exactly one of the exclude and include markers is visible, chosen by the exclude
                // flag.
                if (a.exclude) {
                    viewExclude.setVisibility(View.VISIBLE);
                    viewInclude.setVisibility(View.GONE);
                } else {
                    viewExclude.setVisibility(View.GONE);
                    viewInclude.setVisibility(View.VISIBLE);
                }
            } else {
                viewNoDoc.setVisibility(View.VISIBLE);
                viewDocCreated.setVisibility(View.GONE);
                tvDocumentation.setVisibility(View.GONE);
                viewInclude.setVisibility(View.GONE);
                viewExclude.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
