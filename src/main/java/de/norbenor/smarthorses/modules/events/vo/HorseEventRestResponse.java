/*
 * Response wrapper carrying one HorseEvent in the event field.
 */
package de.norbenor.smarthorses.modules.events.vo;

import de.norbenor.core.vo.RestResponseBase;

public class HorseEventRestResponse extends RestResponseBase {
    public HorseEvent event;
}
