/*
 * Edits one vaccine entry of the selected horse, or creates a new one, and saves or deletes it
 * through the REST API. onCreate reads the entry chosen by VaccinesActivity from the shared
 * VaccinesViewModel singleton and fills the form. The date picker and the type popup write back
 * into the form fields. Saving first validates, then sends PUT or POST with a JSON body on a
 * background thread. On the UI thread it merges the server's returned note into the in-memory
 * horse data before finishing. Deleting asks for confirmation, sends a DELETE and removes the
 * entry from the horse's vaccine list.
 */
package de.norbenor.smarthorses.modules.vaccines;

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
import de.norbenor.smarthorses.modules.vaccines.model.VaccinesViewModel;
import de.norbenor.smarthorses.vo.BreedNote;
import de.norbenor.smarthorses.vo.SaveEditBreedNoteRestResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class VaccineEditorActivity extends ZeyHorsesActivityBase {

    private VaccinesViewModel notesViewModel;

    private EditText etNote;
    private EditText tiDate;
    private EditText tiType;
    private Switch switchExclude;

    /**
     * This is the same object as the view model's selected note, so a successful edit updates it
     * in place and the list screen sees the change without reloading.
     */
    private BreedNote selectedNote;

    /**
     * Blocks a second save while one is running; it is set before the worker thread starts and
     * cleared only on the UI thread afterwards.
     */
    private boolean isSavingData = false;

    /**
     * Obtained from selectedNote.getDateCalendar() and changed by the date picker; the saved date
     * is parsed from the date text field, not read from this calendar.
     */
    Calendar noteDateCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_editor);

        tiDate = findViewById(R.id.ti_date);
        tiType = findViewById(R.id.ti_type);
        etNote = findViewById(R.id.et_note);
        switchExclude = findViewById(R.id.switch_exclude);

        notesViewModel = VaccinesViewModel.getInstance();

        // A selected note must already be set on the view model; otherwise selectedNote is null
        // and the getDateCalendar call in refreshView throws.
        refreshView();
    }

    private void refreshView() {
        selectedNote = notesViewModel.getSelectedNote();

        noteDateCalendar = selectedNote.getDateCalendar();

        setTextInputValue(selectedNote.getFormattedNoteDate(getString(R.string.local_date_format)), tiDate);
        setTextInputValue(selectedNote.type, tiType);
        setTextInputValue(selectedNote.note, etNote);
        // The switch is checked when the note is not excluded, so it shows inclusion; saveNote
        // inverts it again when it builds the exclude flag.
        switchExclude.setChecked(!selectedNote.isExcluded());
    }

    public void onBtnDatePickerClick(View view) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker gives monthOfYear zero-based, the same as Calendar, so the values are
                // stored unchanged; the calendar's time of day stays as it was.
                noteDateCalendar.set(year, monthOfYear, dayOfMonth);

                String strDate = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), noteDateCalendar.getTime());
                tiDate.setText(strDate);
            }
        };

        // Opens the picker on the current calendar date. For example, a March date yields month 2,
        // which DatePickerDialog expects as is.
        int year = noteDateCalendar.get(Calendar.YEAR);
        int month = noteDateCalendar.get(Calendar.MONTH);
        int day = noteDateCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        dialog.show();

    }

    public void onBtnTypeMenuClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.vaccine_label_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen item's title replaces whatever type text was there.
                tiType.setText(item.getTitle());
                return true;
            }
        });

        popup.show(); //showing popup menu

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Delete is offered only when editing; a new, unsaved entry has no id to send in a DELETE
        // route.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.activity_note_editor_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                onMenuDeleteSelected();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onMenuDeleteSelected() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the positive button starts deletion; the negative listener just closes the
                // dialog.
                dialog.dismiss();
                deleteNote();
            }
        };

        DialogInterface.OnClickListener dialogCancelClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.data_delete_confirm_msg);
        dialog.setPositiveButton(getText(R.string.yes), dialogClickListener).setNegativeButton(getText(R.string.abort), dialogCancelClick).show();
    }

    public void onBtnBackClick(View view) {
        finish();
    }

    public void onBtnSaveClick(View view) {

        if (validate()) {
            saveNote();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }

    }

    @Override
    public boolean validate(){
        // The base return value is ignored, and the result is the inherited isValid field, which
        // the check below can only clear, never set.
        super.validate();

        List<EditText> etInputs = new ArrayList<EditText>();
        etInputs.add(etNote);
        etInputs.add(tiDate);
        etInputs.add(tiType);

        // All three inputs must be non-empty; a single blank one marks the form invalid.
        if (Validate.isEmpty(etInputs, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    private void saveNote() {
        // The dialog appears before the guard, so the early return must hide it again.
        showProgressDialog(getString(R.string.data_saving_msg));

        // Returns without saving when a save is already running or the API host is not reachable.
        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isSavingData = true;
        isDataSaved = false;

        // The request runs off the UI thread, and the form fields are read from this worker
        // thread.
        new Thread(() -> {

            try {
                ZeyHorsesRestService restBuilder = new ZeyHorsesRestService();

                JSONObject jParams = new JSONObject();

                jParams.put("horse_id", horsesVModel.getSelectedHorse().id);
                jParams.put("user_id", appManager.getLoggedInUser().id);
                jParams.put("note", etNote.getText().toString());
                jParams.put("type", tiType.getText());
                // The form shows the date in the localized display format, and it is converted to
                // yyyy-MM-dd for the API.
                jParams.put("date", DateUtils.convertDateString(getString(R.string.local_date_format),"yyyy-MM-dd", tiDate.getText().toString()));
                // Sends 0 when the switch is on and 1 when it is off, the inverse of the mapping
                // in refreshView.
                jParams.put("exclude", switchExclude.isChecked() ? 0:1);

                restBuilder.setJsonParam(jParams);

                // Edit sends PUT to vaccine/ plus the selected note's id, and New sends POST to
                // vaccine. Any other action leaves the method and route unset.
                if (getIntentAction().equals(GsdIntentAction.Edit)) {
                    restBuilder.setReqPUT().setRequestRoute("vaccine/" + selectedNote.id);
                } else if (getIntentAction().equals(GsdIntentAction.New)) {
                    restBuilder.setReqPOST().setRequestRoute("vaccine");
                }

                // Stores the connection in the inherited restService field, which
                // isServiceConnected and the response parsing read.
                this.restService = restBuilder.create();

                if (isServiceConnected()) {
                    setRestServiceResponse(this.restService, SaveEditBreedNoteRestResponse.class);
                    // isDataSaved becomes true only when the parsed response reports success; an
                    // exception is recorded through setServiceHadErrors so that isServiceSuccess
                    // sees it.
                    if (getRestResponse().success) {
                        isDataSaved = true;
                    }
                }

                this.restService.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                setServiceHadErrors(true);
            }

            /**
             * update ui on UI thread
             */
            runOnUiThread(() -> {
                // This runs whether the request succeeded or threw, so the progress dialog and
                // isSavingData are always reset.
                hideProgressDialog();

                isSavingData = false;

                if (isServiceSuccess(true) && isDataSaved) {
                    SaveEditBreedNoteRestResponse response = (SaveEditBreedNoteRestResponse)getRestResponse();
                    BreedNote note = response.note;

                    // An edit copies the returned note's values onto the existing object, while a
                    // new entry is inserted at the front of the horse's vaccine list;
                    // VaccinesActivity sorts that list again in onStart.
                    if (getIntentAction().equals(GsdIntentAction.Edit)) {
                        this.selectedNote.setProperties(note);
                    } else if (getIntentAction().equals(GsdIntentAction.New)) {
                        this.horsesVModel.getSelectedHorse().vaccines.add(0, note);
                    }

                    this.finish();
                } else {
                    showSimpleAlert(getString(R.string.error_save_msg));
                }
            });

        }).start();
    }

    protected void deleteNote() {
        showProgressDialog(getString(R.string.deleting_file_msg));

        // Uses the same guard as saveNote, with the inherited isDeletingData and isDataDeleted
        // flags.
        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isDeletingData = true;
        isDataDeleted = false;

        new Thread(() -> {

            try {
                // Only the success flag is read from the DELETE response, so RestResponseBase is
                // enough to parse it.
                restService = new ZeyHorsesRestService().setReqDELETE().create("vaccine/" + selectedNote.id);

                if (isServiceConnected()) {
                    setRestServiceResponse(this.restService, RestResponseBase.class);
                    if (getRestResponse().success) {
                        isDataDeleted = true;
                    }
                }

                this.restService.disconnect();

            } catch (Exception ex) {
                Log.e("ERROR", "on deleteNote");
                ex.printStackTrace();
            }

            /**
             * update ui on UI thread
             */
            runOnUiThread(() -> {
                hideProgressDialog();

                isDeletingData = false;

                // Nothing is shown from this block when isServiceSuccess returns false; the
                // message below covers a completed call whose response did not report success.
                if (isServiceSuccess(true)){

                    if (isDataDeleted) {

                        // List.remove matches the entry by equals; VaccinesActivity rebuilds its
                        // view model list from this horse list on its next onStart.
                        this.horsesVModel.getSelectedHorse().vaccines.remove(selectedNote);
                        finish();

                    } else {
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });

        }).start();
    }
}
