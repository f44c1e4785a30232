/*
 * Edits one rosse breed note, either the note selected in RosseViewModel or a new one, and saves
 * or deletes it through the REST API. onCreate fills the date, type, note and exclude switch from
 * the selected note; the date and type pickers only write into the text fields. Saving validates,
 * sends the fields on a background thread as PUT to rosse/<id> for Edit or POST to rosse for New,
 * then on the UI thread updates the selected note or prepends the server's note to the horse's
 * list and finishes. Deleting sends DELETE and removes the note from the horse's list.
 */
package de.norbenor.smarthorses.modules.rosse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import de.norbenor.smarthorses.modules.rosse.model.RosseViewModel;
import de.norbenor.smarthorses.vo.BreedNote;
import de.norbenor.smarthorses.vo.SaveEditBreedNoteRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class RosseEditorActivity extends ZeyHorsesActivityBase {

    /**
     * Working date that the picker opens on and writes into; the saved date is parsed back from
     * the date field, not read from here.
     */
    Calendar noteDateCalendar;
    private RosseViewModel notesViewModel;
    private BreedNote selectedNote;
    private EditText etNote;
    private EditText tiDate;
    private EditText tiType;
    private Switch switchExclude;
    /**
     * Blocks a second save while one runs; set before the worker starts and cleared in the UI
     * callback.
     */
    private boolean isSavingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rosse_editor);

        tiDate = findViewById(R.id.ti_date);
        tiType = findViewById(R.id.ti_type);
        etNote = findViewById(R.id.et_note);
        switchExclude = findViewById(R.id.switch_exclude);

        notesViewModel = RosseViewModel.getInstance();

        refreshView();
    }

    private void refreshView() {
        selectedNote = notesViewModel.getSelectedNote();

        // Taken from the note so the date picker opens on the note's current date.
        noteDateCalendar = selectedNote.getDateCalendar();
        setTextInputValue(selectedNote.getFormattedNoteDate(getString(R.string.local_date_format)), tiDate);
        setTextInputValue(selectedNote.type, tiType);
        setTextInputValue(selectedNote.note, etNote);

        // The switch is inverted: checked means included, unchecked means excluded.
        switchExclude.setChecked(!selectedNote.isExcluded());
    }

    public void onBtnDatePickerClick(View view) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so they go in directly; the
                // time of day is left as it was.
                noteDateCalendar.set(year, monthOfYear, dayOfMonth);
                // Uses the same local pattern as refreshView, so saveNote can parse the field
                // back.
                String dd = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), noteDateCalendar.getTime());

                tiDate.setText(dd);
            }

        };

        int year = noteDateCalendar.get(Calendar.YEAR);
        int month = noteDateCalendar.get(Calendar.MONTH);
        int day = noteDateCalendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, date, year, month, day).show();
    }

    public void onBtnTypeMenuClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.rosse_label_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen menu title becomes the type text sent to the server.
                tiType.setText(item.getTitle());
                return true;
            }
        });

        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Delete is offered only when editing, since a new note has no server id.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_note_editor_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                onMenuDeleteSelected();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onMenuDeleteSelected() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        // The confirmation is dismissed before the progress dialog from deleteNote
                        // appears.
                        deleteNote();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), dialogClickListener)
                .setNegativeButton(getText(R.string.abort), dialogClickListener)
                .show();
    }

    /*
        Button Click
     */

    public void onBtnBackClick(View view) {
        finish();
    }

    public void onBtnSaveClick(View view) {
        // On failure nothing is sent; the message collected by validate is shown instead.
        if (validate()) {
            saveNote();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * Validate
     */

    @Override
    public boolean validate() {
        // Base validation sets isValid first; this override can only turn it false when any of the
        // three fields is empty.
        super.validate();
        ArrayList<EditText> editTexts = new ArrayList<>();

        editTexts.add(etNote);
        editTexts.add(tiDate);
        editTexts.add(tiType);

        if (Validate.isEmpty(editTexts, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Rest Services
     */

    private void saveNote() {

        // The progress dialog is shown first and hidden again when a save is already running or
        // the API host is unavailable, so a repeated tap only flashes it.
        showProgressDialog(getString(R.string.data_saving_msg));

        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();


            return;
        }

        isSavingData = true;
        // Reset so a true left from an earlier save cannot mark this one as saved.
        isDataSaved = false;

        Thread t = new Thread(() -> {
            try {

                ZeyHorsesRestService restBuilder = new ZeyHorsesRestService();

                JSONObject params = new JSONObject();
                params.put("horse_id", horsesVModel.getSelectedHorse().id);
                params.put("user_id", appManager.getLoggedInUser().id);
                params.put("note", etNote.getText().toString());
                params.put("type", tiType.getText());
                // The shown date is converted from the local pattern to year-month-day for the
                // API.
                params.put("date", DateUtils.convertDateString(
                        getString(R.string.local_date_format),
                        "yyyy-MM-dd",
                        tiDate.getText().toString()
                ));
                // Inverts the switch: checked (included) sends 0, unchecked sends 1.
                params.put("exclude", switchExclude.isChecked() ? 0 : 1);

                restBuilder.setJsonParam(params);

                // Edit targets the note's own route with PUT; New posts to the collection route.
                if (getIntentAction().equals(GsdIntentAction.Edit)) {
                    restBuilder.setReqPUT().setRequestRoute("rosse/" + selectedNote.id);

                } else if (getIntentAction().equals(GsdIntentAction.New)) {
                    restBuilder.setReqPOST().setRequestRoute("rosse");
                }

                restService = restBuilder.create();

                if (isServiceConnected()) {

                    /**
                     * Start Rest Service
                     */

                    setRestServiceResponse(restService, SaveEditBreedNoteRestResponse.class);

                    // Only a response with success true marks the save done; a failed connection
                    // leaves isDataSaved false so the callback shows the error.
                    if (getRestResponse().success) {
                        isDataSaved = true;
                    }
                }

                restService.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building or sending is recorded through setServiceHadErrors
                // for the UI-thread check.
                setServiceHadErrors(true);
            }

            // Result handling runs on the UI thread because it closes dialogs, changes the horse's
            // list and finishes the activity.
            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                if (isServiceSuccess(true) && isDataSaved) {
                    BreedNote note = ((SaveEditBreedNoteRestResponse) getRestResponse()).note;
                    if (getIntentAction().equals(GsdIntentAction.Edit)) {

                        // The selected note is updated in place from the server's note, so
                        // RosseActivity shows the new values after its onStart reload.
                        selectedNote.setProperties(note);

                    } else if (getIntentAction().equals(GsdIntentAction.New)) {
                        // New notes go to index 0; RosseActivity re-sorts by date when it starts
                        // again.
                        horsesVModel.getSelectedHorse().rosse.add(0, note);


                    }
                    finish();

                } else {
                    showSimpleAlert(getString(R.string.error_save_msg));
                }
            });
        });
        t.start();
    }

    protected void deleteNote() {

        showProgressDialog(getString(R.string.deleting_file_msg));

        // Same guard as saving: a running delete or an unreachable host hides the dialog and
        // stops.
        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();


            return;
        }

        isDeletingData = true;
        isDataDeleted = false;

        Thread t = new Thread(() -> {
            try {
                // The route uses the selected note's id, which exists because delete is reachable
                // only in Edit mode.
                restService = new ZeyHorsesRestService().setReqDELETE().create("rosse/" + selectedNote.id);

                if (isServiceConnected()) {
                    setRestServiceResponse(restService, RestResponseBase.class);

                    if (getRestResponse().success) {
                        isDataDeleted = true;
                    }
                }

                restService.disconnect();

            } catch (Exception e) {
                Log.e("ERROR", "on deleteNote");
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;

                // If the service check fails nothing more happens here; otherwise the note object
                // is removed from the horse's list by reference, or the delete error is shown when
                // success was false.
                if (isServiceSuccess(true)) {
                    if (isDataDeleted) {
                        horsesVModel.getSelectedHorse().rosse.remove(selectedNote);

                        finish();

                    } else {
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });
        });
        t.start();
    }
}
