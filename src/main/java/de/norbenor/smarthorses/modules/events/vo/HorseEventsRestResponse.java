/*
 * Response wrapper for a list of HorseEvents; the constructor starts events empty, and getObjects
 * returns that same list, not a copy.
 */
package de.norbenor.smarthorses.modules.events.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class HorseEventsRestResponse extends RestResponseBase {
    public ArrayList<HorseEvent> events;

    public HorseEventsRestResponse() {
        events = new ArrayList<>();
    }

    public ArrayList<HorseEvent> getObjects() {
        return events;
    }
}
