/*
 * Named group of attachments whose content kind is one of the three string constants.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

import java.util.ArrayList;

public class AttachmentGroup {

    public final static String CONTENT_MIXED = "mixed";
    public final static String CONTENT_PREDEFINED = "predefined";
    public final static String CONTENT_CUSTOM = "custom";

    public String id = "0";
    public String title = "";
    public String name = "";
    public String content = "";

    /**
     * Starts as an empty list, so a new group reports zero attachments instead of null.
     */
    public ArrayList<Attachment> attachment = new ArrayList<>();
}
