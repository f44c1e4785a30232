/*
 * Event record that extends BreedNote with an int category drawn from the CAT_ constants 0 to 3, a
 * name, costs and a Contact.
 */
package de.norbenor.smarthorses.modules.events.vo;

import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.vo.BreedNote;

public class HorseEvent extends BreedNote {

    public static final int CAT_ALL = 0;
    public static final int CAT_VET = 1;
    public static final int CAT_SMITH = 2;
    public static final int CAT_OTHER = 3;

    public int category;
    public String name;
    public double costs;
    public Contact contact;

    /**
     * Starts in CAT_ALL with an empty name, zero costs and a new Contact, so contact is non-null
     * until someone reassigns it.
     */
    public HorseEvent() {
        category = CAT_ALL;
        name = "";
        costs = 0;
        contact = new Contact();
    }
}
