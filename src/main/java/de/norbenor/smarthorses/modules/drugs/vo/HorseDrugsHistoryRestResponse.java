/*
 * Response envelope for a horse's list of HorseDrug records. The list starts empty rather than
 * null, and getObjects returns that same live list.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class HorseDrugsHistoryRestResponse extends RestResponseBase {

    public ArrayList<HorseDrug> history;

    public HorseDrugsHistoryRestResponse(){
        super();
        history = new ArrayList<HorseDrug>();
    }

    public ArrayList<HorseDrug> getObjects() {
        return history;
    }
}
