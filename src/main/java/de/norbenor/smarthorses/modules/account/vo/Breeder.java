/*
 * Breeder record with contact extras, an address, its booked licence and both business and private
 * customer details, each nested object starting non-null.
 */
package de.norbenor.smarthorses.modules.account.vo;

import de.norbenor.core.vo.VoBase;
import de.norbenor.smarthorses.vo.Address;

public class Breeder extends VoBase {

    public int user_id = 0;
    public String customer_nr = "";
    public String email2 = "";
    public String phone2 = "";
    public String fax = "";
    public String type = "";
    public String note = "";
    public boolean po_box = false;

    public Address address = new Address();

    public BreederLicence breeder_licence = new BreederLicence();

    public CustomerBusiness customer_business = new CustomerBusiness();
    public CustomerPrivate customer_private = new CustomerPrivate();


    /**
     * True only for the exact, case-sensitive value business; any other type, including the empty
     * default, makes both helpers return false.
     */
    public boolean isBusinessCustomer(){
        return type.equals("business");
    }

    public boolean isPrivateCustomer(){
        return type.equals("private");
    }

}
