/*
 * Server reply for the horse count request, carrying the counter value.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.RestResponseBase;

public class HorseCounterRestResponse extends RestResponseBase {
    public int counter = 0;
}
