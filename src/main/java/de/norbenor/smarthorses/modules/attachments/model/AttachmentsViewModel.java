/*
 * Keeps the attachment group and attachment the user has selected in one process-wide instance.
 * The adapter and the attachment screens all read the same selection without passing it along.
 * Selections are plain fields set by callers and cleared together by reset. The title helpers
 * translate the selected group's name into localized strings, so they need a group to be selected
 * first.
 */
package de.norbenor.smarthorses.modules.attachments.model;

import android.content.Context;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.attachments.vo.Attachment;
import de.norbenor.smarthorses.modules.attachments.vo.AttachmentGroup;

public class AttachmentsViewModel {

    /**
     * Created eagerly when the class loads, and the private constructor keeps this the only
     * instance.
     */
    private static final AttachmentsViewModel ourInstance = new AttachmentsViewModel();

    public static AttachmentsViewModel getInstance() {
        return ourInstance;
    }

    private AttachmentsViewModel() {
    }

    // local data selected attachment group
    private AttachmentGroup selectedAttachmentGroup;

    // local data selected attachment
    private Attachment selectedAttachment;

    // ----------------------------------------------------------
    // getters/setters
    // ----------------------------------------------------------
    public AttachmentGroup getSelectedAttachmentGroup() {
        return selectedAttachmentGroup;
    }

    public void setSelectedAttachmentGroup(AttachmentGroup selectedAttachmentGroup) {
        this.selectedAttachmentGroup = selectedAttachmentGroup;
    }

    public Attachment getSelectedAttachment() {
        return selectedAttachment;
    }

    public void setSelectedAttachment(Attachment selectedAttachment) {
        this.selectedAttachment = selectedAttachment;
    }
    // ---------------------------------------------------------------------------------------------

    public void reset() {
        this.selectedAttachmentGroup = null;
        this.selectedAttachment = null;
    }

    /**
     * Returns false only when no attachment is selected. Any selected attachment is editable, with
     * or without a default_id.
     */
    public boolean isAttachmentEditable() {
        // selectedAttachment always must be set
        if (this.selectedAttachment == null) {
            return false;
        } else {
            if (this.selectedAttachment.default_id == null) {
                return true;
            } else {
                // attachments with a default_id are editable as well
                return true;
            }
        }
    }

    /**
     * Maps the selected group's name to its plural label, for example "ImageXray" gives the x_rays
     * string. Any name outside the four cases keeps the literal "Images" fallback.
     */
    public String getGroupTitle(Context context) {
        String groupTitle = "Images";
        String attGroupName = this.getSelectedAttachmentGroup().name;
        switch (attGroupName) {
            case "Image":
                groupTitle = context.getString(R.string.images);
                break;
            case "ImageXray":
                groupTitle = context.getString(R.string.x_rays);
                break;
            case "Document":
                groupTitle = context.getString(R.string.documents);
                break;
            case "Video":
                groupTitle = context.getString(R.string.videos);
                break;
        }
        return groupTitle;
    }

    /**
     * Same mapping as getGroupTitle but to the singular item label, for example "Document" gives
     * the document string, with "Image" as the fallback for unknown names.
     */
    public String getGroupItemTitle(Context context) {
        String itemTitle = "Image";
        String attGroupName = this.getSelectedAttachmentGroup().name;
        switch (attGroupName) {
            case "Image":
                itemTitle = context.getString(R.string.image);
                break;
            case "ImageXray":
                itemTitle = context.getString(R.string.xray_image);
                break;
            case "Document":
                itemTitle = context.getString(R.string.document);
                break;
            case "Video":
                itemTitle = context.getString(R.string.video);
                break;
        }
        return itemTitle;
    }
}
