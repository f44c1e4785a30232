/*
 * Form for creating or editing a contact, with the mode taken from the intent action. Fields are
 * filled from the contact selected in the view model. On save the form is validated, copied into a
 * ContactDTO and sent on a worker thread, as a PUT for Edit or a POST for New. A successful reply
 * is merged into the shared selection or appended to the shared contact list before the screen
 * closes, so the list screen sees the change without reloading. In Edit mode a toolbar delete
 * option asks for confirmation, sends a DELETE and removes the contact from the shared list.
 */
package de.norbenor.smarthorses.modules.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.modules.contacts.vo.ContactDTO;
import de.norbenor.smarthorses.modules.contacts.vo.ContactRestResponse;

import java.util.ArrayList;

public class ContactEditorActivity extends ZeyHorsesActivityBase {

    private ContactsViewModel contactsVModel;

    // UI
    private Spinner spinnerContactType;
    private EditText tiName;
    private EditText tiStreet;
    private EditText tiHsnr;
    private EditText tiZip;
    private EditText tiCity;
    private EditText tiEmail;
    private EditText tiPhone1;
    private EditText tiPhone2;
    private EditText etNote;

    // ==============================================================================

    public ContactEditorActivity() {
        super();
        // The view model is a shared singleton, so changes made here are visible to the screen
        // that opened this one.
        this.contactsVModel = ContactsViewModel.getInstance();
    }

    // ---------------------------------------------------------------------------------------------
    // lifecycle
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_editor);
        this.spinnerContactType = findViewById(R.id.spinner_contact_type);
        this.tiName = findViewById(R.id.ti_name);
        this.tiStreet = findViewById(R.id.ti_street);
        this.tiHsnr = findViewById(R.id.ti_hsnr);
        this.tiZip = findViewById(R.id.ti_zip);
        this.tiCity = findViewById(R.id.ti_city);
        this.tiEmail = findViewById(R.id.ti_email);
        this.tiPhone1 = findViewById(R.id.ti_phone1);
        this.tiPhone2 = findViewById(R.id.ti_phone2);
        this.etNote = findViewById(R.id.et_note);

        // The form is filled from the selected contact, so a caller must set one in the view model
        // before starting this screen. This applies to new contacts too, where it supplies the
        // initial values.
        refreshView();
    }

    private void refreshView() {
        Contact contact = this.contactsVModel.getSelectedContact();
        setSpinnerValue(contact.type, this.spinnerContactType);
        setTextInputValue(contact.name, this.tiName);
        setTextInputValue(contact.address.street, this.tiStreet);
        setTextInputValue(contact.address.hsnr, this.tiHsnr);
        setTextInputValue(contact.address.zip, this.tiZip);
        setTextInputValue(contact.address.city, this.tiCity);
        setTextInputValue(contact.email, this.tiEmail);
        setTextInputValue(contact.phone, this.tiPhone1);
        setTextInputValue(contact.phone2, this.tiPhone2);
        setTextInputValue( contact.note, this.etNote);
    }

    // ---------------------------------------------------------------------------------------------
    // listener
    // ---------------------------------------------------------------------------------------------
    public void onBtnBackClick(View v) {
        onBackPressed();
    }

    public void onBtnSaveClick(View v) {
        // Saving starts only when validate passes; otherwise the collected messages are shown in
        // one alert.
        if(validate()) {
            save();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    // ---------------------------------------------------------------------------------------------
    // data validation
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean validate() {
        super.validate();
        // Both checks run even when the first fails, so every problem is reported at once. The
        // name must not be empty, and the type spinner must not be flagged by Validate.isZero.
        ArrayList<EditText> editTexts = new ArrayList<>();
        editTexts.add(tiName);
        if(Validate.isEmpty(editTexts, getString(R.string.missing_value))) {
            isValid = false;
        }
        if(Validate.isZero(spinnerContactType, getString(R.string.no_selection))) {
            isValid = false;
        }
        return isValid;
    }

    // ---------------------------------------------------------------------------------------------
    // action tool bar
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The delete entry is added only in Edit mode, since a new contact has no stored id to
        // delete.
        if(getIntentAction().equals(GsdIntentAction.Edit)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_contact_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Delete is handled here, and all other items, including home, go to the base activity.
        if (item.getItemId() == R.id.delete) {
            onMenuDeleteSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onMenuDeleteSelected() {
        // Delete runs only after the user confirms; cancel just closes the dialog.
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   // close
                deleteContact();  // do the delete
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   // close
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), deleteListener)
                .setNegativeButton(getText(R.string.abort), cancelListener)
                .show();
    }

    // ---------------------------------------------------------------------------------------------
    // service calls
    // ---------------------------------------------------------------------------------------------

    /*
     * save request sync but asynchronously on a thread
     */
    private void save() {
        // The dialog is shown before the guard, so the else branch hides it when no save is
        // started.
        showProgressDialog(getString(R.string.data_saving_msg));
        // The isSavingData flag blocks a second save from a repeated tap until the worker's result
        // has been handled on the main thread.
        if(!this.isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isSavingData = true;
            this.isDataSaved = false;
            new Thread(() -> {
                try {
                    ContactDTO dto = new ContactDTO();
                    // The spinner position is sent as the type, for example position 2 is saved as
                    // type 2, so the spinner entries must follow the type numbering.
                    dto.type = this.spinnerContactType.getSelectedItemPosition();
                    dto.name = this.tiName.getText().toString();
                    dto.street = this.tiStreet.getText().toString();
                    dto.hsnr = this.tiHsnr.getText().toString();
                    dto.zip = this.tiZip.getText().toString();
                    dto.city = this.tiCity.getText().toString();
                    dto.email = this.tiEmail.getText().toString();
                    dto.phone = this.tiPhone1.getText().toString();
                    dto.phone2 = this.tiPhone2.getText().toString();
                    dto.note = this.etNote.getText().toString();

                    Gson gson = new GsonBuilder()
                            .create();
                    ZeyHorsesRestService restBuilder = new ZeyHorsesRestService();
                    // Edit updates the selected contact by id with PUT breeder/contact/<id>. New
                    // posts to breeder/contact and also sends the logged-in user's breeder id.
                    if(getIntentAction().equals(GsdIntentAction.Edit)) {
                        restBuilder.setReqPUT()
                                .setRequestRoute("breeder/contact/"+ this.contactsVModel.getSelectedContact().getId());
                    } else if(getIntentAction().equals(GsdIntentAction.New)) {
                        restBuilder.setReqPOST()
                                   .setRequestRoute("breeder/contact");
                        dto.breeder_id = appManager.getLoggedInUser().breeder.getId();
                    }
                    // The DTO is serialized with default Gson settings, so ContactDTO's field
                    // names become the JSON keys.
                    restBuilder.setJsonParam(gson.toJson(dto));
                    this.restService = restBuilder.create();

                    if (isServiceConnected()) {
                        setRestServiceResponse(this.restService, ContactRestResponse.class);
                        // isDataSaved is set only when the response reports success.
                        if (getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }
                    this.restService.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Records the failure through the base activity's error flag before the result
                    // is handled on the main thread.
                    setServiceHadErrors(true);
                }
                // run on UiThread
                runOnUiThread(() -> {
                    hideProgressDialog();
                    this.isSavingData = false;
                    // Both conditions must hold; a service failure or an unsuccessful reply leads
                    // to the generic save error alert.
                    if (isServiceSuccess(true) && this.isDataSaved) {
                        Contact contactRs = ((ContactRestResponse) getRestResponse()).contact;
                        if (getIntentAction().equals(GsdIntentAction.Edit)) {
                            // Copies the returned fields into the existing selected object instead
                            // of replacing it, so every list holding that same object shows the
                            // update.
                            this.contactsVModel.getSelectedContact().setProperties(contactRs);
                        } else if (getIntentAction().equals(GsdIntentAction.New)) {
                            // A new contact is appended to the shared list, so code reading that
                            // list sees it without a reload.
                            this.contactsVModel.getContacts().add(contactRs);
                        }
                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_save_msg));
                    }
                });
            }).start();
        } else {
            hideProgressDialog();
        }
    }

    /*
     * delete request sync but asynchronously on a thread
     */
    protected void deleteContact() {
        // Uses the same guard pattern as save, with isDeletingData preventing overlapping deletes.
        showProgressDialog(getString(R.string.deleting_file_msg));
        if(!this.isDeletingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isDeletingData = true;
            this.isDataDeleted = false;
            new Thread(() -> {
                try {
                    restService = new ZeyHorsesRestService()
                            .setReqDELETE()
                            .create("breeder/contact/"+ contactsVModel.getSelectedContact().getId());
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, RestResponseBase.class);
                        if (getRestResponse().success) {
                            isDataDeleted = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    Log.e("ERROR", "on deleteContact");
                    e.printStackTrace();
                }
                // run on UiThread
                runOnUiThread(() -> {
                    hideProgressDialog();
                    this.isDeletingData = false;
                    if(isServiceSuccess(true)) {
                        if (isDataDeleted) {
                            // ArrayList.remove matches by equals, so this relies on the selection
                            // being an element of the shared list, or equal to one.
                            contactsVModel.getContacts().remove(contactsVModel.getSelectedContact());
                            finish();
                        } else {
                            // A reply that arrives but reports no success keeps the screen open
                            // and shows the delete error alert.
                            showSimpleAlert(getString(R.string.error_deleted_msg));
                        }
                    }
                });
            }).start();
        } else {
            hideProgressDialog();
        }
    }
}
