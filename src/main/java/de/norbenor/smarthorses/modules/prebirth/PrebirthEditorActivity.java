/*
 * Edits one pre-birth breed note, either an existing one or a fresh one, and saves or deletes it
 * through the REST API. onCreate binds the form and copies the view model's selected note into it,
 * and pickers and menus then change only the form and the local calendar. Saving and deleting each
 * run the HTTP call on a worker thread, then return to the UI thread to update the selected
 * horse's prebirths list and finish. The intent action decides whether the screen edits or
 * creates, and with it the HTTP method, the route and whether the delete menu appears.
 */
package de.norbenor.smarthorses.modules.prebirth;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.prebirth.model.PrebirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;
import de.norbenor.smarthorses.vo.SaveEditBreedNoteRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class PrebirthEditorActivity extends ZeyHorsesActivityBase
{
    /**
     * Stops a second save from starting while one is in flight; it is set before the worker starts
     * and cleared only on the UI thread after the worker ends.
     */
    private boolean isSavingData = false;
    private PrebirthViewModel notesViewModel;
    private BreedNote selectedNote;
    /**
     * Holds the date chosen in the picker; it starts from the selected note's calendar and is what
     * the next picker opens on.
     */
    Calendar noteDateCalendar;
    private EditText tiDate;
    private EditText tiType;
    private EditText etNote;
    private Spinner spinnerHours;
    private Spinner spinnerMinutes;
    /**
     * Checked means the note is included: the form shows the inverse of isExcluded, and saving
     * sends the inverse back.
     */
    private Switch switchExclude;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebirth_editor);

        this.tiDate = findViewById(R.id.ti_date);
        this.tiType = findViewById(R.id.ti_type);
        this.etNote = findViewById(R.id.et_note);
        this.spinnerHours = findViewById(R.id.spinner_hours);
        this.spinnerMinutes = findViewById(R.id.spinner_minutes);
        this.switchExclude = findViewById(R.id.switch_exclude);
        notesViewModel = PrebirthViewModel.getInstance();
        refreshView();
    }

    private void refreshView()
    {
        // Requires that a selected note was set in the view model before this screen started; with
        // none, the dereferences below throw NullPointerException.
        selectedNote = notesViewModel.getSelectedNote();
        noteDateCalendar = selectedNote.getDateCalendar();
        setTextInputValue(selectedNote.getFormattedNoteDate(getString(R.string.local_date_format)), tiDate);
        setTextInputValue(selectedNote.type, tiType);
        setTextInputValue(selectedNote.note, etNote);
        // Spinner entries are matched by the note's formatted hour and minute text, so the spinner
        // entries must use that same form.
        setSpinnerValue(selectedNote.getFormattedHours(), spinnerHours);
        setSpinnerValue(selectedNote.getFormattedMinutes(), spinnerMinutes);
        switchExclude.setChecked(!selectedNote.isExcluded());
    }

    public void onBtnDatePickerClick(View v)
    {
        // create date picker listener
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // DatePicker months are zero-based like Calendar.MONTH, so the values go into the
                // calendar unchanged; only the date part is set, and hour and minute keep their
                // values.
                noteDateCalendar.set(year, monthOfYear, dayOfMonth);
                String dateStr = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), noteDateCalendar.getTime());
                tiDate.setText(dateStr);
            }
        };

        // parse current date
        int year = noteDateCalendar.get(Calendar.YEAR);
        // Opens the picker on the date currently in the calendar, so a repeated pick starts from
        // the last choice.
        int month = noteDateCalendar.get(Calendar.MONTH);
        int day = noteDateCalendar.get(Calendar.DAY_OF_MONTH);
        // create date picker
        DatePickerDialog dpDialog = new DatePickerDialog(this, dateListener, year, month, day);
        dpDialog.show();
    }

    public void onBtnTypeMenuClick(View v)
    {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.prebirth_label_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen label's title becomes the type text.
                tiType.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete is offered only when editing, since a new note has no server id to delete.
        if(this.getIntentAction().equals(GsdIntentAction.Edit)) {
            getMenuInflater().inflate(R.menu.activity_note_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.delete:
                onMenuDeleteSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onMenuDeleteSelected()
    {
        // create listener instance
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only after the user confirms; abort just closes the dialog.
                dialog.dismiss();
                deleteNote();
            }
        };
        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // show alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.data_delete_confirm_msg);
        builder.setPositiveButton(getText(R.string.yes), positiveButtonListener);
        builder.setNegativeButton(getText(R.string.abort), negativeButtonListener);
        builder.show();
    }

    public void onBtnBackClick(View v)
    {
        // Leaves without saving; form changes are not written to the note here.
        finish();
    }

    public void onBtnSaveClick(View v)
    {
        // On failure the messages gathered by validate are shown and nothing is sent.
        if (this.validate()) {
            this.saveNote();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate()
    {
        // The result combines the base class's checks with the empty check below, which can only
        // set isValid to false.
        super.validate();
        ArrayList<EditText> itemList = new ArrayList<>();
        itemList.add(etNote);
        itemList.add(tiDate);
        itemList.add(tiType);

        // Note, date and type must all be filled in.
        if(Validate.isEmpty(itemList, this.getString(R.string.missing_value))) {
            this.isValid = false;
        }
        return this.isValid;
    }

    private void saveNote()
    {
        // The dialog is shown first and hidden again in the else branch when a save is already
        // running or the API domain is unreachable.
        showProgressDialog(getString(R.string.data_saving_msg));
        if(!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            isSavingData = true;
            // Reset so that a failed attempt cannot reuse the success of an earlier one.
            isDataSaved = false;

            new Thread(() -> {
                try {
                    // post note to Smarthorses API.
                    ZeyHorsesRestService restClientBuilder = new ZeyHorsesRestService();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("horse_id", horsesVModel.getSelectedHorse().id);
                    jsonParam.put("user_id", appManager.getLoggedInUser().id);
                    jsonParam.put("note", etNote.getText().toString());
                    jsonParam.put("type", tiType.getText());
                    // Sends 0 when the switch is checked (included) and 1 when it is not
                    // (excluded).
                    jsonParam.put("exclude", (switchExclude.isChecked()) ? 0 : 1);
                    // The date text is converted from the local display format to yyyy-MM-dd and
                    // joined with the spinner values; for example, hour 08 and minute 30 give
                    // "<yyyy-MM-dd> 08:30:00".
                    String dateStr = DateUtils.convertDateString(getString(R.string.local_date_format), "yyyy-MM-dd", tiDate.getText().toString());
                    jsonParam.put("datetime", dateStr + " " + spinnerHours.getSelectedItem().toString() + ":" + spinnerMinutes.getSelectedItem().toString() + ":00");
                    restClientBuilder.setJsonParam(jsonParam);

                    // set HTTP request and route
                    if (getIntentAction().equals(GsdIntentAction.Edit)) {
                        // Edit updates the existing record with PUT on prebirth/<id>, and New
                        // creates one with POST on prebirth.
                        restClientBuilder.setReqPUT().setRequestRoute("prebirth/" + selectedNote.id);
                    } else if (getIntentAction().equals(GsdIntentAction.New)) {
                        restClientBuilder.setReqPOST().setRequestRoute("prebirth");
                    }
                    restService = restClientBuilder.create();
                    // connect and wait for response
                    if (this.isServiceConnected())
                    {
                        // A response is parsed only when the service connected, and isDataSaved
                        // turns true only when that response reports success.
                        this.setRestServiceResponse(restService, SaveEditBreedNoteRestResponse.class);
                        if (getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }
                    restService.disconnect();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while building or sending leaves isDataSaved false, so the UI
                    // step below shows the save error.
                    setServiceHadErrors(true);
                }

                // return to main thread
                this.runOnUiThread(() -> {
                    // Dialogs and the horse's notes list are changed only on the UI thread; the
                    // flag is cleared here so another save can start.
                    hideProgressDialog();
                    isSavingData = false;
                    // if we were successful
                    if (isServiceSuccess(true) && isDataSaved) {
                        // The server's copy of the note replaces the form values. On edit, its
                        // properties are copied into the selected note; on new, it is put first in
                        // the horse's prebirths list, which PrebirthsActivity copies and re-sorts
                        // when it starts again.
                        BreedNote note = ((SaveEditBreedNoteRestResponse) this.getRestResponse()).note;
                        if (getIntentAction().equals(GsdIntentAction.Edit)) {
                            selectedNote.setProperties(note);
                        } else if (getIntentAction().equals(GsdIntentAction.New)) {
                            horsesVModel.getSelectedHorse().prebirths.add(0, note);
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

    protected void deleteNote()
    {
        showProgressDialog(getString(R.string.deleting_file_msg));
        // Mirrors saveNote: only one delete runs at a time, and the progress dialog is hidden
        // again when one is already running or the API is unreachable.
        if(!isDeletingData && isServiceAvailable(appManager.getApiDomainName())) {
            isDeletingData = true;
            isDataDeleted = false;

            new Thread(() -> {
                try {
                    // delete note via Smarthorses API.
                    ZeyHorsesRestService restClientBuilder = new ZeyHorsesRestService();
                    restClientBuilder.setReqDELETE();
                    // Sends DELETE on prebirth/<id> of the selected note; this is reached from the
                    // delete menu, which only edit mode shows.
                    restService = restClientBuilder.create("prebirth/" + selectedNote.id);

                    // connect and wait for response
                    if (this.isServiceConnected()) {
                        this.setRestServiceResponse(restService, RestResponseBase.class);
                        if (getRestResponse().success) {
                            isDataDeleted = true;
                        }
                    }
                    restService.disconnect();

                } catch (Exception exFile) {
                    // Errors are only logged here, so isDataDeleted stays false.
                    Log.e("ERROR", "on deleteNote");
                    exFile.printStackTrace();
                }

                // return to main thread
                this.runOnUiThread(() -> {
                    hideProgressDialog();
                    isDeletingData = false;
                    // if we were successful
                    if (isServiceSuccess(true)) {
                        // Removes the selected note from the horse's prebirths using the list's
                        // remove(Object) matching, then closes; a reported failure shows the
                        // delete error, and nothing is shown here when isServiceSuccess is false.
                        if (isDataDeleted) {
                            horsesVModel.getSelectedHorse().prebirths.remove(selectedNote);
                            finish();
                        } else {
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
