/*
 * Holds the same fields as Contact, but it has no type constants and no nested Address object. Its
 * type field takes the same codes as Contact's type field.
 */
package de.norbenor.smarthorses.modules.contacts.vo;

import de.norbenor.core.vo.VoBase;

/**
 * Contact data transfer object with the address fields held directly on the contact
 */
public class ContactDTO extends VoBase {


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
     * Address information of the contact
     */
    public String street = "";
    public String hsnr = "";
    public String zip = "";
    public String city = "";
    public String suburb = "";
    public String state = "";
    public String country = "";
    /**
     * Unlike the string fields, which default to empty text, this flag defaults to false.
     */
    public boolean po_box = false;

}
