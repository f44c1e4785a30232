/*
 * Links a breeder id to a payable record named by id and type; both ids start at 0 and the type
 * starts empty.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;

public class PaymentOption extends VoBase {

    public int breeder_id = 0;
    public int payable_id = 0;
    public String payable_type = "";


    public LicenceAddOptions add_options = new LicenceAddOptions();

}
