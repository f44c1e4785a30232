/*
 * Attachment record holding a title, file name and exclude flag.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

import de.norbenor.core.vo.VoBase;

public class Attachment extends VoBase {

    public String default_id = "";
    public String group_id = "";

    public String title = "";

    public String filename = "";

    public boolean exclude = false;

    /**
     * True only for a non-null, non-empty created_at; "" counts as not created.
     */
    public Boolean isCreated() {
        return created_at != null && created_at.length()>0;
    }
}
