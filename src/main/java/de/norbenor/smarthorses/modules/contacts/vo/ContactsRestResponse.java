/*
 * Server response with a contact list; getObjects returns that list itself, not a copy.
 */
package de.norbenor.smarthorses.modules.contacts.vo;

import de.norbenor.core.vo.RestResponseBase;

import java.util.ArrayList;

public class ContactsRestResponse extends RestResponseBase {

    public ArrayList<Contact> contacts = new ArrayList<>();

    public ArrayList<Contact> getObjects() {
        return contacts;
    }
}
