/*
 * Shows the logged-in breeder's contacts in a list that four chips filter by type, and opens the
 * editor to add or change a contact. All list state lives in the shared ContactsViewModel
 * singleton. onCreate restores the chip from the stored type, onResume writes the checked chip
 * back and reloads from the server, and the load's UI-thread callback refilters the list. The
 * adapter wraps the model's filtered list itself, so refilling that list in place only needs the
 * adapter notified. Editing works by storing the chosen contact in the model before the editor
 * starts.
 */
package de.norbenor.smarthorses.modules.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.contacts.adapter.ContactAdapter;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.modules.contacts.vo.ContactsRestResponse;

import java.util.Objects;

import org.json.JSONObject;

public class ContactsActivity extends ZeyHorsesActivityBase {


    /**
     * Initialize the view model singleton class
     */
    ContactsViewModel contactsVModel = ContactsViewModel.getInstance();

    private TextView tvNoData;
    ListView lvContacts;

    ContactAdapter contactAdapter;


    private Chip chipAll;
    private Chip chipVet;
    private Chip chipSmith;
    private Chip chipOther;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tvNoData = findViewById(R.id.tv_no_data);

        this.lvContacts = this.findViewById(R.id.lv_contacts);

        // The adapter gets the model's filtered list itself, not a copy, so later filtering shows
        // up once it is notified; it starts with whatever the last filter left there.
        contactAdapter = new ContactAdapter(this, contactsVModel.getContactsByType());

        this.lvContacts.setAdapter(contactAdapter);

        this.chipAll = findViewById(R.id.chip_all);
        this.chipVet = findViewById(R.id.chip_vet);
        this.chipSmith = findViewById(R.id.chip_smith);
        this.chipOther = findViewById(R.id.chip_other);

        // Must run after the chips are looked up; it only checks a chip, so onResume can read the
        // type back from it.
        iniSelectedChip();


        this.lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position indexes the same filtered list the adapter shows, so position 2
                // picks the third visible contact.
                contactsVModel.setSelectedContact(contactsVModel.getContactsByType().get(i));
                onListViewClick();
            }
        });

    }


    private void iniSelectedChip() {

        // A stored type outside 0..3 leaves every chip unchecked, which onResume then treats as
        // all.
        if (contactsVModel.getSelectedType() == Contact.TYPE_ALL) {
            this.chipAll.setChecked(true);
        } else if (contactsVModel.getSelectedType() == Contact.TYPE_VET) {
            this.chipVet.setChecked(true);
        } else if (contactsVModel.getSelectedType() == Contact.TYPE_SMITH) {
            this.chipSmith.setChecked(true);
        } else if (contactsVModel.getSelectedType() == Contact.TYPE_OTHER) {
            this.chipOther.setChecked(true);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Chip state wins over the model here, and anything other than vet, smith or other falls
        // back to all before the reload.
        if (this.chipVet.isChecked()) {
            contactsVModel.setSelectedType(Contact.TYPE_VET);
        } else if (this.chipSmith.isChecked()) {
            contactsVModel.setSelectedType(Contact.TYPE_SMITH);
        } else if (this.chipOther.isChecked()) {
            contactsVModel.setSelectedType(Contact.TYPE_OTHER);
        } else {
            contactsVModel.setSelectedType(Contact.TYPE_ALL);
        }


        getListData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_contacts_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.add:
                contactsVModel.setSelectedContact(new Contact());
                openEditor(GsdIntentAction.New);
                return true;

            case android.R.id.home:

                onBackPressed();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    public void onListViewClick() {

        this.openEditor(GsdIntentAction.Edit);
    }


    /**
     * Click handler for the four chips, with the tapped chip as the view. Unchecking the active
     * chip rechecks All and shows every contact, so the list is never left without a filter
     * choice.
     */
    public void onChipFilterClick(View v) {

        Chip filterChip = (Chip) v;
        if (filterChip.isChecked()) {

            switch (filterChip.getId()) {
                case R.id.chip_all:
                    contactsVModel.setSelectedType(Contact.TYPE_ALL);
                    break;
                case R.id.chip_vet:
                    contactsVModel.setSelectedType(Contact.TYPE_VET);
                    break;
                case R.id.chip_smith:
                    contactsVModel.setSelectedType(Contact.TYPE_SMITH);
                    break;
                case R.id.chip_other:
                    contactsVModel.setSelectedType(Contact.TYPE_OTHER);
                    break;
            }

        } else {
            this.chipAll.setChecked(true);
            contactsVModel.setSelectedType(Contact.TYPE_ALL);
        }

        filterListData(contactsVModel.getSelectedType());

    }

    private void filterListData(int selectedType){

        contactsVModel.filterContactsByType(selectedType);

        // An empty result, such as a smith filter with no smiths, shows the no-data text instead
        // of a blank list.
        if (contactsVModel.getContactsByType().size() > 0) {
            this.tvNoData.setVisibility(View.GONE);
        } else {
            this.tvNoData.setVisibility(View.VISIBLE);
        }

        contactAdapter.notifyDataSetInvalidated();

    }


    /**
     * A new contact takes the type of the checked chip; with All checked it keeps its default type
     * 0. Only the action goes into the intent, while the contact itself stays in the view model.
     */
    protected void openEditor(GsdIntentAction action) {

        if (action.equals(GsdIntentAction.New)) {
            if (this.chipVet.isChecked()) {
                contactsVModel.getSelectedContact().type = Contact.TYPE_VET;
            } else if (this.chipSmith.isChecked()) {
                contactsVModel.getSelectedContact().type = Contact.TYPE_SMITH;
            } else if (this.chipOther.isChecked()) {
                contactsVModel.getSelectedContact().type = Contact.TYPE_OTHER;
            }
        }


        Intent intent = new Intent(this, ContactEditorActivity.class);
        intent.putExtra("action", action);
        startActivity(intent);

    }


    private void getListData() {

        // Skips a second load while one is running or when the API host is unreachable, still
        // hiding any open progress dialog.
        if (isLoadingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        showProgressDialog(getString(R.string.data_loading_msg));
        isLoadingData = true;
        isDataLoaded = false;

        // The request runs off the main thread; results are applied and the dialog hidden back on
        // the UI thread.
        new Thread(() -> {
            try {

                ZeyHorsesRestService restServiceBreeder = new ZeyHorsesRestService();

                // Create JSON Object with RestService parameter
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("user_id", appManager.getLoggedInUser().id);
                restServiceBreeder.setJsonParam(jsonParams);

                // Builds a GET request for this breeder's contacts, e.g. breeder/7/contacts, with
                // the user id sent as the JSON parameter.
                restService = restServiceBreeder
                        .setReqGET()
                        .create("breeder/" + appManager.getLoggedInUser().breeder.getId() + "/contacts");

                if (isServiceConnected()) {

                    setRestServiceResponse(restService, ContactsRestResponse.class);

                    if (getRestResponse().success) {

                        // Clearing and refilling keeps the model's list instance; the screen shows
                        // only the filtered list, so nothing changes visibly until filterListData
                        // runs.
                        this.contactsVModel.getContacts().clear();
                        this.contactsVModel.getContacts().addAll(((ContactsRestResponse) getRestResponse()).getObjects());

                        isDataLoaded = true;
                    }
                }

                restService.disconnect();

            } catch (Exception ex) {
                // Errors are only logged; control still reaches the UI callback below, so the
                // dialog is hidden and the loading flag reset.
                ex.printStackTrace();
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                isLoadingData = false;

                // Check if response is OK ...
                boolean isSuccess = isServiceSuccess(true);
                // If isServiceSuccess reports failure nothing more happens here; otherwise the
                // list is refiltered when contacts were stored, else an error alert appears.
                if (isSuccess) {

                    if (isDataLoaded) {

                        this.filterListData(contactsVModel.getSelectedType());

                    } else {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                }

            });

        }).start();
    }

}
