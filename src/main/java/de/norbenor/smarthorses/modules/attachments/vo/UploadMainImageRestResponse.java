/*
 * REST response for a main image upload, returning the updated horse in data.
 */
package de.norbenor.smarthorses.modules.attachments.vo;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

public class UploadMainImageRestResponse extends RestResponseBase {

    public Horse data;
}
