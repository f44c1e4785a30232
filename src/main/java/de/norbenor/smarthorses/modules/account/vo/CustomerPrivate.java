/*
 * Private customer details of a breeder: breeder name, salutation, title, forename, surname and
 * two mobile numbers, all defaulting to empty strings.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;

public class CustomerPrivate  extends VoBase {

    public String breeder_name = "";
    public String salutation = "";
    public String title = "";
    public String forename = "";
    public String surname = "";
    public String mobile = "";
    public String mobile2 = "";

}
