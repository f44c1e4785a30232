/*
 * Generic list payload of a REST response, with data starting as an empty list.
 */
package de.norbenor.smarthorses.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class ListBaseRestResponse<T> extends RestResponseBase {
    public ArrayList<T> data;

    public ListBaseRestResponse() {
        data = new ArrayList<T>();
    }

    public ArrayList<T> getObjects() {
        // Returns the field itself, so changes to the list reach this response.
        return data;
    }
}
