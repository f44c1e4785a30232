/*
 * Response envelope for a list of DrugInfo entries. The list starts empty rather than null, and
 * getObjects returns that same live list.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class DrugInfosRestResponse extends RestResponseBase {

    public ArrayList<DrugInfo> drugs;

    public DrugInfosRestResponse(){
        super();
        drugs = new ArrayList<DrugInfo>();
    }

    public ArrayList<DrugInfo> getObjects() {
        return drugs;
    }
}
