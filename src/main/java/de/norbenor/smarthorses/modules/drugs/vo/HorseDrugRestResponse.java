/*
 * Response envelope that carries a single HorseDrug in its horse_drug field, on top of
 * RestResponseBase.
 */
package de.norbenor.smarthorses.modules.drugs.vo;

import de.norbenor.core.vo.RestResponseBase;

public class HorseDrugRestResponse extends RestResponseBase {

    public HorseDrug horse_drug;

}
