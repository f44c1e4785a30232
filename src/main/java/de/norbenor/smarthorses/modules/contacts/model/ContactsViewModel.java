/*
 * Holds contact state shared across screens through one eagerly created instance: the full list
 * loaded from the server, a filtered copy sorted by name for display, the chosen type filter and
 * the selected contact. filterContactsByType rebuilds the filtered list in place from the full
 * one, so callers holding a reference to it see the new contents.
 */
package de.norbenor.smarthorses.modules.contacts.model;

import de.norbenor.smarthorses.modules.contacts.vo.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Collectors;

public class ContactsViewModel {
    private static final ContactsViewModel ourInstance = new ContactsViewModel();

    public static ContactsViewModel getInstance() {
        return ourInstance;
    }

    // List of Contacts
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<Contact> contactsByType = new ArrayList<>();

    // Selected element of the list
    private Contact selectedContact;
    private int selectedType = Contact.TYPE_ALL;

    private ContactsViewModel() {
        super();
    }

    public Contact getSelectedContact() {
        return selectedContact;
    }

    public void setSelectedContact(Contact selectedContact) {
        this.selectedContact = selectedContact;
    }



    public int getSelectedType() {
        return this.selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public ArrayList<Contact> getContacts(){

        if(this.contacts == null){
            this.contacts = new ArrayList<>();
        }
        return this.contacts;
    }

    public ArrayList<Contact> getContactsByType(){
        return this.contactsByType;
    }


    public void sortContactsByName() {

        // Sorting data
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {

                return o1.name.compareTo(o2.name);
            }
        });

    }

    public void sortContactsByTypeByName() {

        // Sorting data
        Collections.sort(contactsByType, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {

                // Uses case-sensitive String order, so "Zoe" sorts before "anna" because uppercase
                // letters come first.
                return o1.name.compareTo(o2.name);
            }
        });

    }


    public void filterContactsByType(int type) {

        // Cleared rather than replaced, so an adapter holding this list keeps seeing the same
        // instance.
        this.contactsByType.clear();
        // A type of 0 or below means no filter and copies every contact; type 2, for example,
        // keeps only smiths.
        if(type>0) {
            this.contactsByType.addAll(this.contacts.stream().filter(c -> c.type == type).collect(Collectors.toCollection(ArrayList::new)));
        } else {
            this.contactsByType.addAll(this.contacts);
        }

        sortContactsByTypeByName();
    }



}
