/*
 * Flat value object holding the fields for creating an account: a user id, business and private
 * customer details, contact and address, a licence id and pay type, and the bank details of a pay
 * option. Strings start empty and ids start at 0, so none is null before it is assigned.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;

public class AccountCreateDTO extends VoBase {

    public int user_id = 0;

    public String vatID = "";
    public String company_name = "";

    public String legal_form = "";
    public String web = "";

    public String salutation = "";
    public String forename = "";
    public String surname = "";

    public String email = "";
    public String customer_type = "";

    public String street = "";
    public String hsnr = "";
    public String city = "";
    public String zip = "";
    public String state = "";
    public String country = "";
    public String phone = "";

    public String note = "";

    public int licence_id = 0;
    public String pay_type = "";

    // pay option
    public String holder = "";
    public String iban = "";
    public String bic = "";
    public String institution = "";

}
