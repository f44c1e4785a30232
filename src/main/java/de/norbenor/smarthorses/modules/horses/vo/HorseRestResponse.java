/*
 * Server reply carrying a single horse object.
 */
package de.norbenor.smarthorses.modules.horses.vo;

import de.norbenor.core.vo.RestResponseBase;

public class HorseRestResponse extends RestResponseBase {
    public Horse horse;
}
