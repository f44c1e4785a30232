/*
 * Postal address value object whose constructor sets every text field to an empty string and
 * po_box to false, so none starts null.
 */
package de.norbenor.smarthorses.vo;

import de.norbenor.core.vo.VoBase;

public class Address extends VoBase {
    public String street;
    public String hsnr;
    public String zip;
    public String city;
    public String suburb;
    public String state;
    public String country;
    public boolean po_box;

    public Address() {
        street = "";
        hsnr = "";
        zip = "";
        city = "";
        suburb = "";
        state = "";
        country = "";
        po_box = false;
    }
}
