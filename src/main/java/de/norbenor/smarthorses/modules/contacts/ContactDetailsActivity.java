/*
 * Read-only screen for one contact. onCreate binds the text views and takes the contact id from
 * the "contact_id" intent extra. An id of 0 shows an alert whose button closes the screen;
 * otherwise readContact fetches the contact on a worker thread. onStart fills the views from the
 * contact already selected in the view model, and a successful fetch replaces that selection and
 * fills the views again. The loading flag inherited from the base activity stops a second fetch
 * from starting while one is running.
 */
package de.norbenor.smarthorses.modules.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.modules.contacts.vo.ContactRestResponse;

public class ContactDetailsActivity extends ZeyHorsesActivityBase {

    private ContactsViewModel contactsVModel;

    // local data
    private int selectedContactId = 0;

    // UI
    private TextView tvContactType;
    private TextView tvName;
    private TextView tvStreet;
    private TextView tvCity;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvPhone2;
    private TextView tvNote;

    // ==============================================================================

    public ContactDetailsActivity() {
        super();
        this.contactsVModel = ContactsViewModel.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);

        this.tvContactType = findViewById(R.id.tv_contact_type);
        this.tvName = findViewById(R.id.tv_name);
        this.tvStreet = findViewById(R.id.tv_street);
        this.tvCity = findViewById(R.id.tv_city);
        this.tvEmail = findViewById(R.id.tv_email);
        this.tvPhone = findViewById(R.id.tv_phone);
        this.tvPhone2 = findViewById(R.id.tv_phone2);
        this.tvNote = findViewById(R.id.tv_note);

        this.selectedContactId = getIntent().getIntExtra("contact_id", 0);
        if (this.selectedContactId == 0) {
            DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            // The dialog's only button finishes the activity, so the screen never stays open
            // without a contact to load.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.error_no_contact_selected_msg)
                    .setPositiveButton(getText(R.string.ok), closeListener)
                    .show();
        } else {
            readContact();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate on every start, so it renders whatever contact the view model holds
        // before the fetch has returned.
        refreshView();
    }

    private void refreshView() {
        Contact contact = this.contactsVModel.getSelectedContact();
        String text;
        // Type numbers map to labels: 1 veterinarian, 2 smith, 3 other. Any other value, for
        // example 0, shows "---".
        switch (contact.type) {
            case Contact.TYPE_VET: text = getString(R.string.veterinarian); break;
            case Contact.TYPE_SMITH: text = getString(R.string.smith); break;
            case Contact.TYPE_OTHER: text = getString(R.string.other); break;
            default: text = "---"; break;
        }
        setTextViewValue(text, this.tvContactType);
        setTextViewValue(contact.name, this.tvName);
        // Street and house number are joined with one space, for example street "A" and number "5"
        // show "A 5". Zip and city below are joined the same way.
        text = contact.address.street + " " + contact.address.hsnr;
        setTextViewValue(text, this.tvStreet);
        text = contact.address.zip + " " + contact.address.city;
        setTextViewValue(text, this.tvCity);
        setTextViewValue(contact.email, this.tvEmail);
        setTextViewValue(contact.phone, this.tvPhone);
        setTextViewValue(contact.phone2, this.tvPhone2);
        setTextViewValue(contact.note, this.tvNote);
    }

    // ---------------------------------------------------------------------------------------------
    // listener
    // ---------------------------------------------------------------------------------------------
    public void onBtnBackClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the toolbar home button acts, going back like the back button; every other item is
        // also reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // service calls
    // ---------------------------------------------------------------------------------------------

    /*
     * read request sync but asynchronously on a thread
     */
    protected void readContact() {
        // The dialog is shown before the checks, so the else branch at the end must hide it again
        // when loading is skipped.
        showProgressDialog(getString(R.string.data_loading_msg));
        // Skips the request while a load is already running or the API host is not reachable.
        if(!this.isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isLoadingData = true;
            this.isDataLoaded = false;
            new Thread(() -> {
                try {
                    // Builds a GET for breeder/contact/<id>, for example id 12 requests
                    // breeder/contact/12.
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("breeder/contact/" + selectedContactId);
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, ContactRestResponse.class);
                        if (getRestResponse().success) {
                            // isDataLoaded is set only when the parsed response reports success; a
                            // failed connection or an exception leaves it false.
                            isDataLoaded = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    Log.e("ERROR", "on readContact");
                    e.printStackTrace();
                }
                // run on UiThread
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;
                    if(isServiceSuccess(true)) {
                        if (isDataLoaded) {
                            // Stores the fetched contact as the shared selection, so other screens
                            // reading the view model also see the fresh data.
                            contactsVModel.setSelectedContact(((ContactRestResponse) getRestResponse()).contact);
                            refreshView();
                        } else {
                            showSimpleAlert(getString(R.string.error_loading_data_msg));
                        }
                    }
                });
            }).start();
        } else {
            hideProgressDialog();
        }
    }
}
