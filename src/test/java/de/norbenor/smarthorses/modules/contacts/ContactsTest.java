/*
 * Walks the contacts list opened from the management screen: filtering with the vet chip, refusing
 * an entry without a name, then adding, editing and deleting one contact. Checks go to the records
 * in standIn.standIn.store and to the row count of the filtered list after resume and waitForWork
 * reload it.
 */
package de.norbenor.smarthorses.modules.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.management.ManagementActivity;

public class ContactsTest extends AppTestBase {

    /**
     * Counts the adapter items of the contact list, which are the rows left after any chip filter.
     */
    private static int rows(Activity list) {
        return ((ListView) list.findViewById(R.id.lv_contacts)).getAdapter().getCount();
    }

    @Test
    public void filterAddEditAndDeleteContacts() {
        ManagementActivity management = openManagement(openHorseList());
        click(management, "Contacts");
        ContactsActivity contacts = next(management, ContactsActivity.class);
        waitForWork();
        assertEquals(2, rows(contacts));
        // The vet chip narrows the two contacts to one.
        contacts.findViewById(R.id.chip_vet).performClick();
        assertEquals(1, rows(contacts));

        clickMenu(contacts, R.id.add);
        ContactEditorActivity editor = next(contacts, ContactEditorActivity.class);
        // A new contact starts at type position 1, and the saved record below carries type 1.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.spinner_contact_type)).getSelectedItemPosition());
        type(editor, R.id.ti_city, "Rendsburg");
        click(editor, "Save");
        // A city alone is not enough; saving without a name shows the invalid-data dialog.
        assertEquals(editor.getString(R.string.save_data_invalid_msg), dialogMessage());
        type(editor, R.id.ti_name, "Dr. Petra Lund");
        type(editor, R.id.ti_phone1, "04331 123");
        save(editor);
        // The new contact is the last element of the store's contacts list; later checks reuse
        // this object, so edits must update it in place.
        JsonObject stored = standIn.standIn.store.contacts.get(standIn.standIn.store.contacts.size() - 1);
        assertEquals("Rendsburg", stored.getAsJsonObject("address").get("city").getAsString());
        assertEquals(1, stored.get("type").getAsInt());

        resume(contacts);
        waitForWork();
        // With the vet filter still on, the count goes from 1 to 2, so the new type-1 contact
        // falls under that filter.
        assertEquals(2, rows(contacts));
        // Row order is not fixed by the test: if the view model lists the new contact first it is
        // row 0, otherwise row 1.
        int row = "Dr. Petra Lund".equals(ContactsViewModel.getInstance().getContactsByType().get(0).name) ? 0 : 1;
        tapRow(contacts, R.id.lv_contacts, row);
        editor = next(contacts, ContactEditorActivity.class);
        assertEquals("Rendsburg", text(editor, R.id.ti_city));
        type(editor, R.id.ti_email, "praxis@lund.example");
        type(editor, R.id.ti_city, "");
        save(editor);
        assertEquals("praxis@lund.example", stored.get("email").getAsString());
        // Clearing the city stores an empty string rather than dropping the field.
        assertEquals("", stored.getAsJsonObject("address").get("city").getAsString());

        tapRow(contacts, R.id.lv_contacts, row);
        editor = next(contacts, ContactEditorActivity.class);
        delete(editor);
        resume(contacts);
        waitForWork();
        assertEquals(1, rows(contacts));
    }

}
