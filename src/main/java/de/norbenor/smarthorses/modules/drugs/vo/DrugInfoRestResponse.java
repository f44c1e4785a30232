/*
 * Response envelope that carries a single DrugInfo in its drug field, on top of RestResponseBase.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.vo.RestResponseBase;

public class DrugInfoRestResponse extends RestResponseBase {

    public DrugInfo drug;

}
