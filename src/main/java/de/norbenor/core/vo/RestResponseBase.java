package de.norbenor.core.vo;

/**
 * Envelope of every REST answer; subclasses add the payload fields.
 */
public class RestResponseBase {
    public boolean success = false;
    public int status = 0;
    public String msg = "";
    public String error = "";

    /**
     * Newest app version the server offers, e.g. "1.2.0"; empty when the server sends none.
     */
    public String app_version = "";

    public RestResponseBase() {
    }
}
