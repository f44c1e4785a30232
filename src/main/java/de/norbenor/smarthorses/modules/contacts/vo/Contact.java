/*
 * Value object for one contact of a breeder. Its type constants serve both as contact types and as
 * list filter values, where TYPE_ALL means no filter.
 */
package de.norbenor.smarthorses.modules.contacts.vo;

import de.norbenor.core.vo.VoBase;
import de.norbenor.smarthorses.vo.Address;

public class Contact extends VoBase {


    // Type Konstanten
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VET = 1;
    public static final int TYPE_SMITH = 2;
    public static final int TYPE_OTHER = 3;

    // Breeder is managing the contact
    public int breeder_id = 0;
    // type of the contact 0..3
    public int type = 0;
    // name of the contact
    public String name = "";

    // Contact Information
    public String email = "";
    public String phone = "";
    public String phone2 = "";

    // Rights of the contact
    public String rights = "";
    // Notizen zu dem kontkt / hinweise
    public String note = "";

    /**
     * Starts non-null, so a new contact always has an address object to fill in.
     */
    public Address address = new Address();
}
