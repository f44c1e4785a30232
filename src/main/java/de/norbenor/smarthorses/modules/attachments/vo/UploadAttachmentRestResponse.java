/*
 * REST response for an attachment upload; data holds the saved attachment record.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;

public class UploadAttachmentRestResponse extends RestResponseBase {

    public Attachment data;

    public UploadAttachmentRestResponse() {
        super();
    }
}
