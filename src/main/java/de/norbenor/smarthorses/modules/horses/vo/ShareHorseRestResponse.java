/*
 * Server reply for sharing a horse, carrying a link string.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.RestResponseBase;

public class ShareHorseRestResponse extends RestResponseBase {
    public String link = "";
}
