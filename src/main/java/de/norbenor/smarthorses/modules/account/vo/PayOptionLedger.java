/*
 * Bank details of a breeder's pay option: holder, IBAN, BIC and institution, plus a verified flag
 * that starts false.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;

public class PayOptionLedger extends VoBase {

    public String holder = "";
    public String iban = "";
    public String bic = "";
    public String institution = "";
    public boolean verified = false;

    public LicenceAddOptions add_options = new LicenceAddOptions();

}
