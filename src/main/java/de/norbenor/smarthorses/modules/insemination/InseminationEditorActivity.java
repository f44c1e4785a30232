/*
 * Edits one insemination of the selected broodmare, or a new one, and saves it with POST
 * insemination (New) or PUT insemination/<id> (Edit); Edit also offers delete. Results change the
 * horse's inseminations list in place, as the heat note editor does.
 */
package de.norbenor.smarthorses.modules.insemination;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import de.norbenor.smarthorses.modules.insemination.model.InseminationViewModel;
import de.norbenor.smarthorses.vo.BreedNote;
import de.norbenor.smarthorses.vo.SaveEditBreedNoteRestResponse;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Both this screen and the list screen reach the same InseminationViewModel instance: the list
 * sets the selected note before starting this editor, and this editor reads it in onCreate. Save
 * and delete each run their request on a new worker thread and then hand the result back to the
 * main thread with runOnUiThread.
 */
public class InseminationEditorActivity extends ZeyHorsesActivityBase {

    /**
     * Seeded from the selected note and changed only by the date picker. Saving reads the date
     * back from the tiDate text, not from this calendar.
     */
    private Calendar noteDateCalendar;
    private BreedNote selectedNote;
    private EditText etNote;
    private EditText tiDate;
    private EditText tiType;
    private Switch switchExclude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The heat note editor's layout holds the same views.
        setContentView(R.layout.activity_rosse_editor);

        tiDate = findViewById(R.id.ti_date);
        tiType = findViewById(R.id.ti_type);
        etNote = findViewById(R.id.et_note);
        switchExclude = findViewById(R.id.switch_exclude);

        // The selected note must be set before this screen starts. For New, the list screen sets a
        // fresh BreedNote; a null note would throw on the next line.
        selectedNote = InseminationViewModel.getInstance().getSelectedNote();
        noteDateCalendar = selectedNote.getDateCalendar();
        setTextInputValue(selectedNote.getFormattedNoteDate(getString(R.string.local_date_format)), tiDate);
        setTextInputValue(selectedNote.type, tiType);
        setTextInputValue(selectedNote.note, etNote);
        // checked means included: the server keeps the inverted exclude flag
        switchExclude.setChecked(!selectedNote.isExcluded());
    }

    /**
     * DatePickerDialog and Calendar both count months from 0, so the picked values pass straight
     * into set(). For example, March arrives as month 2 and is stored as month 2. The formatted
     * text in tiDate is what saveNote later converts and sends.
     */
    public void onBtnDatePickerClick(View view) {
        new DatePickerDialog(this, (picker, year, month, day) -> {
            noteDateCalendar.set(year, month, day);
            tiDate.setText(DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), noteDateCalendar.getTime()));
        }, noteDateCalendar.get(Calendar.YEAR), noteDateCalendar.get(Calendar.MONTH),
                noteDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The title of the chosen menu item becomes the type text, which saveNote sends as "type".
     */
    public void onBtnTypeMenuClick(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.insemination_label_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            tiType.setText(item.getTitle());
            return true;
        });
        popup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only Edit gets the delete item, because a New note is not yet on the server.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            getMenuInflater().inflate(R.menu.activity_note_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // deleteNote runs only after the positive answer; abort just closes the dialog.
        if (item.getItemId() == R.id.delete) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.data_delete_confirm_msg)
                    .setPositiveButton(getText(R.string.yes), (dialog, which) -> deleteNote())
                    .setNegativeButton(getText(R.string.abort), (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
    public boolean validate() {
        super.validate();
        // The note, date and type fields are checked together. A true result marks the form
        // invalid, and onBtnSaveClick then shows validateErrorMsg instead of saving.
        if (Validate.isEmpty(Arrays.asList(etNote, tiDate, tiType), getString(R.string.missing_value))) {
            isValid = false;
        }
        return isValid;
    }

    private void saveNote() {
        // The progress dialog is shown first and hidden again at once when a save is already
        // running or the API host is unreachable. isSavingData stops a second tap from starting a
        // second request.
        showProgressDialog(getString(R.string.data_saving_msg));
        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }
        isSavingData = true;
        // Reset so that a result from an earlier attempt cannot count for this one.
        isDataSaved = false;

        new Thread(() -> {
            try {
                JSONObject params = new JSONObject();
                params.put("horse_id", horsesVModel.getSelectedHorse().id);
                params.put("user_id", appManager.getLoggedInUser().id);
                params.put("note", etNote.getText().toString());
                params.put("type", tiType.getText().toString());
                // The form shows dates in the local format, but the request carries yyyy-MM-dd.
                params.put("date", DateUtils.convertDateString(
                        getString(R.string.local_date_format), "yyyy-MM-dd", tiDate.getText().toString()));
                params.put("exclude", switchExclude.isChecked() ? 0 : 1);

                ZeyHorsesRestService service = new ZeyHorsesRestService();
                service.setJsonParam(params);
                if (getIntentAction().equals(GsdIntentAction.Edit)) {
                    service.setReqPUT().setRequestRoute("insemination/" + selectedNote.id);
                } else {
                    service.setReqPOST().setRequestRoute("insemination");
                }
                // The connection is kept in restService, which isServiceConnected and
                // setRestServiceResponse read.
                restService = service.create();

                if (isServiceConnected()) {
                    setRestServiceResponse(restService, SaveEditBreedNoteRestResponse.class);
                    // isDataSaved stays false when there is no connection or the answer reports no
                    // success.
                    isDataSaved = getRestResponse().success;
                }
                restService.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // An exception skips the disconnect above. The error flag set here makes the
                // success check on the main thread fail.
                setServiceHadErrors(true);
            }

            // isSavingData is cleared on the main thread, and only after the worker has finished.
            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;
                if (isServiceSuccess(true) && isDataSaved) {
                    BreedNote note = ((SaveEditBreedNoteRestResponse) getRestResponse()).note;
                    if (getIntentAction().equals(GsdIntentAction.Edit)) {
                        // For Edit, selectedNote is the same object that sits in the horse's
                        // inseminations list, so copying the server's values into it updates that
                        // list in place.
                        selectedNote.setProperties(note);
                    } else {
                        // Inserted at index 0, but the list screen sorts again in onStart, so the
                        // index does not decide where the row shows.
                        horsesVModel.getSelectedHorse().inseminations.add(0, note);
                    }
                    finish();
                } else {
                    // On failure the editor stays open and keeps what was typed.
                    showSimpleAlert(getString(R.string.error_save_msg));
                }
            });
        }).start();
    }

    /**
     * Follows the same guard, worker-thread and main-thread steps as saveNote, but with
     * isDeletingData and isDataDeleted.
     */
    private void deleteNote() {
        showProgressDialog(getString(R.string.deleting_file_msg));
        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }
        isDeletingData = true;
        isDataDeleted = false;

        new Thread(() -> {
            try {
                restService = new ZeyHorsesRestService().setReqDELETE().create("insemination/" + selectedNote.id);
                if (isServiceConnected()) {
                    setRestServiceResponse(restService, RestResponseBase.class);
                    isDataDeleted = getRestResponse().success;
                }
                restService.disconnect();
            } catch (Exception e) {
                // Unlike saveNote, no error flag is set here. isDataDeleted then stays false, so
                // the note is kept.
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;
                // When isServiceSuccess(true) is false, this method shows no message of its own.
                if (isServiceSuccess(true)) {
                    if (isDataDeleted) {
                        // Removes the same note object from the horse's list. The list screen
                        // rebuilds its rows from that list when it starts again.
                        horsesVModel.getSelectedHorse().inseminations.remove(selectedNote);
                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });
        }).start();
    }
}
