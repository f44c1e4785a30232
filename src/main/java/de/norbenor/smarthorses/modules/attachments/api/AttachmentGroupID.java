/*
 * Fixed integer identifiers for the four attachment group kinds, exposed as public static
 * constants.
 */
package de.norbenor.smarthorses.modules.attachments.api;

/**
 * - 1 Images
 * - 2 X-Rays
 * - 3 Documents
 * - 4 Videos
 */
public final class AttachmentGroupID {
    public static final int IMAGES = 1;
    public static final int XRAYS = 2;
    public static final int DOCS = 3;
    public static final int VIDEOS = 4;
}
