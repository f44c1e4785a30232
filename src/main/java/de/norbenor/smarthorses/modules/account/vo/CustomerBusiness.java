/*
 * Business customer details of a breeder: VAT id, company name, legal form and web address, all
 * defaulting to empty strings.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;

public class CustomerBusiness  extends VoBase {

    public String vatID = "";
    public String company_name = "";
    public String legal_form = "";
    public String web = "";

}
