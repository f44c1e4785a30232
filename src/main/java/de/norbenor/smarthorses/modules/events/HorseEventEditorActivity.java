/*
 * Edits or creates one horse event, sends it to the REST backend and then updates the shared
 * events list. onCreate reads the selected event and category from the HorseEventsViewModel
 * singleton and fills the form through refreshView, so the caller must set the selected event
 * before opening this screen. The contact is chosen in ContactsSelectorActivity and comes back
 * through the ContactsViewModel singleton in onActivityResult. Saving and deleting each run one
 * request on a background thread, guarded by a busy flag, and apply the result on the UI thread
 * before finishing. The intent action (New or Edit) decides the HTTP method, the route and how the
 * list is updated.
 */
package de.norbenor.smarthorses.modules.events;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.contacts.ContactDetailsActivity;
import de.norbenor.smarthorses.modules.contacts.ContactsSelectorActivity;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.contacts.vo.Contact;
import de.norbenor.smarthorses.modules.events.model.HorseEventsViewModel;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.events.vo.HorseEventRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Activity Class for editing a single Horse-Event
 */
public class HorseEventEditorActivity extends ZeyHorsesActivityBase {

    /**
     * Request code for the contact picker; onActivityResult acts only on an OK result that carries
     * this code.
     */
    private static final int RC_CONTACT_SELECT = 10001;
    // the view models
    private HorseEventsViewModel eventsVModel = HorseEventsViewModel.getInstance();
    private ContactsViewModel contactsVModel = ContactsViewModel.getInstance();
    // UI
    private Spinner spinnerCategories;
    private Button btnTypeMenu;
    private Spinner spinnerHours;
    private Spinner spinnerMinutes;
    private EditText tiDate;
    private EditText tiContact;
    private EditText tiType;
    private EditText tiCosts;
    private EditText etNote;
    // data
    Calendar eventDateCalendar;
    HorseEvent selectedEvent;
    /**
     * Contact picked in this screen; while it is null, the event's stored contact is used for
     * display, validation and saving.
     */
    Contact selectedContact;

    /**
     * when the activity is created
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_horse_event_editor);

        // assign the UI
        spinnerCategories = findViewById(R.id.spinner_categories);
        spinnerHours = findViewById(R.id.spinner_hours);
        spinnerMinutes = findViewById(R.id.spinner_minutes);
        tiDate = findViewById(R.id.ti_date);
        tiContact = findViewById(R.id.ti_contact);
        tiType = findViewById(R.id.ti_type);
        tiCosts = findViewById(R.id.ti_costs);
        etNote = findViewById(R.id.et_note);

        // the type menu is only visible for the smith category
        btnTypeMenu = findViewById(R.id.btn_type_menu);
        // The type menu button is shown only for the smith category, the only category for which
        // onBtnTypeMenuClick inflates any menu entries.
        if (eventsVModel.getSelectedCategory() == HorseEvent.CAT_SMITH) {
            btnTypeMenu.setVisibility(View.VISIBLE);
        } else {
            btnTypeMenu.setVisibility(View.GONE);
        }

        // This call must come after the views are found, because it writes into them.
        refreshView();

    }

    /**
     * refresh the view with actual or refreshed data
     */
    private void refreshView() {

        // the selected event
        selectedEvent = eventsVModel.getSelectedHorseEvent();

        eventDateCalendar = selectedEvent.getDateCalendar();

        // Fill the views with current values
        if (getIntentAction().equals(GsdIntentAction.New)) {
            // In New mode a fresh event has no category of its own, so the spinner starts at the
            // category chosen on the list screen; Edit mode shows the stored category.
            setSpinnerValue(eventsVModel.getSelectedCategory(), spinnerCategories);
        } else  {
            setSpinnerValue(selectedEvent.category, spinnerCategories);
        }
        setTextInputValue(selectedEvent.getFormattedNoteDate(getString(R.string.local_date_format)), tiDate);
        setSpinnerValue(selectedEvent.getFormattedHours(), spinnerHours);
        setSpinnerValue(selectedEvent.getFormattedMinutes(), spinnerMinutes);

        // A contact picked in this screen takes precedence over the event's stored contact.
        if (selectedContact != null) {
            setTextInputValue(selectedContact.name, tiContact);
        } else {
            setTextInputValue(selectedEvent.contact.name, tiContact);
        }
        setTextInputValue(selectedEvent.type, tiType);
        setTextInputValue(NumberUtil.getNumberToString(selectedEvent.costs), tiCosts);
        setTextInputValue(selectedEvent.note, etNote);

    }
    /**
     * when the show date button is clicked
     * shows a date picker dialog
     * @param view
     */
    @SuppressWarnings("unused")
    public void onBtnDatePickerClick(View view) {
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker and Calendar both count months from 0, so the picked values go
                // straight into the calendar. Only the date text written to tiDate is what
                // saveData later reads.
                eventDateCalendar.set(year, monthOfYear, dayOfMonth);
                String newDate = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), eventDateCalendar.getTime());
                tiDate.setText(newDate);
            }
        };

        // The dialog opens on the working date, which after an earlier pick is that picked date.
        int year = eventDateCalendar.get(Calendar.YEAR);
        int month = eventDateCalendar.get(Calendar.MONTH);
        int day = eventDateCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day );
        datePickerDialog.show();
    }

    /**
     * creates the mActionBar menu
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete entry is offered only in Edit mode, because a new event has no server id to
        // delete.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            getMenuInflater().inflate(R.menu.activity_horse_event_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * when an item in the mActionBar is selected
     * @param menuItem
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Delete first asks for confirmation here; the request itself runs in deleteItem only
        // after the user agrees.
        if (menuItem.getItemId() == R.id.delete) {
            onMenuDeleteSelected();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * when delete menu is selected
     * shows a dialog for confirmation
     */
    protected void onMenuDeleteSelected() {
        // Yes dismisses the dialog and starts the delete; abort only dismisses it and leaves the
        // event untouched.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteItem();
            }
        };
        DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), confirmListener)
                .setNegativeButton(getText(R.string.abort), discardListener).show();
    }

    /**
     * when the BACK button is clicked
     * @param view
     */
    @SuppressWarnings("unused")
    public void onBtnBackClick(View view) {
        finish();
    }

    /**
     * when the save button is clicked
     * @param view
     */
    @SuppressWarnings("unused")
    public void onBtnSaveClick(View view) {
        // Nothing is sent unless every check passes; otherwise the messages gathered during
        // validation are shown together.
        if (validate()) {
            saveData();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * validates the entered data
     * @return
     */
    @Override
    public boolean validate() {
        // The base check runs first; the checks below can only set isValid to false, never back to
        // true.
        super.validate();

        // required fields
        ArrayList<EditText> etRequired = new ArrayList<>();
        etRequired.add(tiDate);
        etRequired.add(tiContact);
        etRequired.add(tiType);
        if (Validate.isEmpty(etRequired, getString(R.string.missing_value))) isValid = false;
        // The contact must resolve to a non-zero id, and 0 means there is neither a picked contact
        // nor an event contact.
        if (getSelectedContactId() == 0) isValid = false;

        // required selections
        if (Validate.isZero(spinnerCategories, getString(R.string.no_selection))) isValid = false;

        return isValid;
    }

    /**
     * when the select contact button is pressed
     * @param view
     */
    @SuppressWarnings("unused")
    public void onBtnSelectContactClick(View view) {
        // the contact type to select matches the event category
        if (eventsVModel.getSelectedCategory() == HorseEvent.CAT_SMITH) {
            // The contact list is narrowed to the type matching the vet, smith or other category; for
            // any other category the type already set in ContactsViewModel stays as it is.
            ContactsViewModel.getInstance().setSelectedType(Contact.TYPE_SMITH);
        }
        else if (eventsVModel.getSelectedCategory() == HorseEvent.CAT_VET) {
            ContactsViewModel.getInstance().setSelectedType(Contact.TYPE_VET);
        }
        else if (eventsVModel.getSelectedCategory() == HorseEvent.CAT_OTHER) {
            ContactsViewModel.getInstance().setSelectedType(Contact.TYPE_OTHER);
        }
        Intent selectIntent = new Intent(this, ContactsSelectorActivity.class);
        // The picked contact comes back through onActivityResult under RC_CONTACT_SELECT.
        startActivityForResult(selectIntent, RC_CONTACT_SELECT);
    }

    /**
     * gets the selected contact id
     * @return
     */
    private int getSelectedContactId() {
        // Returns the picked contact's id first, then the event's contact id, then 0; callers
        // treat 0 as no contact.
        if (selectedContact != null) {
            return selectedContact.getId();
        } else {
            if (selectedEvent != null) {
                return selectedEvent.contact.getId();
            }
            return 0;
        }
    }

    /**
     * when the contact show details icon is clicked
     * @param view
     */
    @SuppressWarnings("unused")
    public void onBtnShowContactDetailsClick(View view) {
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        // pass the id to the activity
        if (getSelectedContactId() > 0) {
            // Details open only for a positive id; otherwise an alert is shown instead. The details
            // screen shows the view model's contact until its own load answers, so that is this
            // event's contact.
            ContactsViewModel.getInstance().setSelectedContact(selectedContact != null ? selectedContact : selectedEvent.contact);
            intent.putExtra("contact_id", getSelectedContactId());
            startActivity(intent);
        } else {
            showSimpleAlert(getString(R.string.error_no_drug_info_selected_msg));
        }
    }

    /**
     * when the activity returns from another
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Let the system handle any requestCode it doesn't handle.
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing to do if the result wasn't OK
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_CONTACT_SELECT:
                    // The picked contact is read from the shared ContactsViewModel, not from the
                    // returned intent, so the selector must store it there before it finishes.
                    selectedContact = contactsVModel.getSelectedContact();
                    tiContact.setText(selectedContact.name);
                    break;
            }
        }
    }

    /**
     * when the type selection menu is clicked
     * @param view
     */
    public void onBtnTypeMenuClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        // Only the smith category gets menu entries; for other categories the popup shows no items.
        if (eventsVModel.getSelectedCategory() == HorseEvent.CAT_SMITH) {
            popup.getMenuInflater().inflate(R.menu.event_type_smith_label_menu ,popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen title replaces the type text, which saveData sends as both name and
                // type.
                tiType.setText(item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    /**
     * saves the data via the webservice
     */
    private void saveData() {
        // The progress dialog is shown before the guard, so the early return has to hide it again.
        showProgressDialog(getString(R.string.data_saving_msg));
        // A save that is already in flight, or an unreachable API host, stops a second request.
        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }
        // The flags are reset before the thread starts, so the UI step only sees a success
        // produced by this request.
        isSavingData = true; isDataSaved = false;
        // Network I/O runs off the UI thread; all view and list changes wait for the runOnUiThread
        // step below.
        new Thread(() -> {

            try {
                ZeyHorsesRestService service = new ZeyHorsesRestService();

                // the parameters
                JSONObject paramObj = new JSONObject();

                paramObj.put("horse_id", horsesVModel.getSelectedHorse().id);
                paramObj.put("user_id", appManager.getLoggedInUser().getId());
                // The category is sent as the spinner position, so the spinner order must match
                // the category numbers.
                paramObj.put("category", spinnerCategories.getSelectedItemPosition());
                paramObj.put("contact_id", getSelectedContactId());
                // The date text is converted from the local display format to yyyy-MM-dd and
                // joined with the spinner values. Spinners showing 09 and 30 give a time part of
                // 09:30:00.
                paramObj.put("datetime", DateUtils.convertDateString(getString(R.string.local_date_format), "yyyy-MM-dd", tiDate.getText().toString()) +
                        " " + spinnerHours.getSelectedItem().toString() + ":" +
                        spinnerMinutes.getSelectedItem().toString() + ":00");
                paramObj.put("name", tiType.getText().toString());
                paramObj.put("type", tiType.getText().toString());
                paramObj.put("costs", NumberUtil.getNumberToDouble(tiCosts.getText().toString()));
                paramObj.put("note", etNote.getText().toString());

                // add the params
                service.setJsonParam(paramObj);

                // check if it's new or edit rest service
                if (getIntentAction().equals(GsdIntentAction.Edit)) {
                    // Edit updates the existing record by its id with PUT; New creates a record
                    // with POST on the collection route.
                    service.setReqPUT().setRequestRoute("horse/event/" + selectedEvent.getId());
                } else if (getIntentAction().equals(GsdIntentAction.New)) {
                    service.setReqPOST().setRequestRoute("horse/event");
                }
                // The built request is kept in the shared restService field so it can be read and
                // then disconnected.
                restService = service.create();

                // send the request and get the data
                if (isServiceConnected()) {
                    setRestServiceResponse(restService, HorseEventRestResponse.class);
                    if (getRestResponse().success) {
                        isDataSaved = true;
                    }
                }
                // close the connection
                restService.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a JSON or network error, marks the service as having errors
                // before the UI step runs.
                setServiceHadErrors(true);
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                // The busy flag is cleared only here, on the UI thread, after the request has
                // finished.
                isSavingData = false;
                if (isServiceSuccess(true) && isDataSaved) {
                    // get the saved event
                    HorseEvent event = ((HorseEventRestResponse) getRestResponse()).event;

                    if (getIntentAction().equals(GsdIntentAction.Edit)) {
                        // Edit copies the returned values into the selected event object itself,
                        // so any list holding that same object sees the new values. New puts the
                        // returned event at the head of the full list.
                        eventsVModel.getSelectedHorseEvent().setProperties(event);
                    } else if (getIntentAction().equals(GsdIntentAction.New)) {
                        eventsVModel.getHorseEvents().add(0, event);
                    }

                    finish();
                } else  {
                    showSimpleAlert(getString(R.string.error_save_msg));
                }
            });
        }).start();
    }

    /**
     * deletes the event
     */
    protected void deleteItem() {

        // As in saveData, the dialog is shown first and hidden again on an early return.
        showProgressDialog(getString(R.string.deleting_file_msg));

        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isDeletingData = true; isDataDeleted = false;
        new Thread(() -> {
            try {

                // The route carries the event id, so deletion is reachable only from Edit mode,
                // where the event has an id.
                restService = new ZeyHorsesRestService().setReqDELETE().create(
                        "horse/event/" + selectedEvent.getId());

                // send the request and get the data
                if (isServiceConnected()) {
                    setRestServiceResponse(restService, RestResponseBase.class);
                    if (getRestResponse().success) {
                        isDataDeleted = true;
                    }
                }
                // close the connection
                restService.disconnect();

            } catch (Exception e) {
                Log.e("ERROR", "on deleteItem");
                e.printStackTrace();
            }

            // UPDATE UI
            runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;
                if (isServiceSuccess(true)) {
                    if (isDataDeleted) {
                        // update the view model list
                        eventsVModel.getHorseEvents().remove(selectedEvent);
                        finish();
                    } else {
                        // This alert appears only when the service succeeded but the delete was
                        // not confirmed.
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });
        }).start();

    }
}
