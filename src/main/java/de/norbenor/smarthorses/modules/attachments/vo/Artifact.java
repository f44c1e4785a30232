/*
 * Downloaded file content as a text blob, plus its extension and MIME type.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

public class Artifact {
    public boolean Base64 = true;
    public String Blob = "";
    public String Extension = "";
    public String MimeType = "";
}
