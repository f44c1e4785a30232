/*
 * Reuses the contacts list as a picker: a tap stores the contact in the shared view model, returns
 * RESULT_OK and closes instead of opening the editor.
 */
package de.norbenor.smarthorses.modules.contacts;

import android.content.Intent;

public class ContactsSelectorActivity extends ContactsActivity {
    @Override
    public void onListViewClick(){

        // activity result needs int RESULT_OK and intent. Intent could be left empty
        // (only the selection changes, which is stored in the global contactsVModel)
        setResult(RESULT_OK, new Intent());
        // close this activity
        finish();
    }
}
