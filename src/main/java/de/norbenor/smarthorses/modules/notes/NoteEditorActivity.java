/*
 * Editor screen for creating, changing or deleting a single note of the currently selected horse.
 * The note to work on comes from the NotesViewModel singleton and the mode from the intent action:
 * Edit preloads the note's own type, New takes the type passed as the noteType extra. Saving and
 * deleting each show a progress dialog, run the REST request on a background thread, then return
 * to the UI thread to update the horse's in-memory note list and finish, so the list screen sees
 * the change when it refilters. Busy flags block a second request while one is running.
 */
package de.norbenor.smarthorses.modules.notes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.notes.model.NotesViewModel;
import de.norbenor.smarthorses.modules.notes.vo.Note;
import de.norbenor.smarthorses.modules.notes.vo.SaveEditNoteRestResponse;

import org.json.JSONObject;

public class NoteEditorActivity extends ZeyHorsesActivityBase {

    private NotesViewModel notesViewModel;
    private Note selectedNote;

    private EditText etNote;
    private Spinner spinnerNoteType;

    /**
     * Set on the UI thread before the save thread starts and cleared in the UI callback, so
     * repeated save taps during a request return early.
     */
    private boolean isSavingData = false;
    /**
     * Note type handed over by the list screen; 0 when the extra is missing.
     */
    private int obtainedNoteType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);

        etNote = findViewById(R.id.et_note);
        spinnerNoteType = findViewById(R.id.spinner_note_type);

        notesViewModel = NotesViewModel.getInstance();
        obtainedNoteType = getIntent().getIntExtra("noteType",0);
        refreshView();
    }

    private void refreshView() {
        selectedNote = notesViewModel.getSelectedNote();

        // In New mode the selected note is a fresh Note set by the list screen, so its type is not
        // used; the type comes from the chip that was active in the list.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            setSpinnerValue(selectedNote.type, spinnerNoteType);

        } else if (getIntentAction().equals(GsdIntentAction.New)) {
            setSpinnerValue(obtainedNoteType, spinnerNoteType);
        }

        setTextInputValue(selectedNote.note, etNote);
    }

    /*****************************************************************************************/
    /************************************** Options Menu *************************************/
    /*****************************************************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete item only exists in Edit mode, so deleteNote is reachable from the menu only
        // for a note opened from the list.
        if (getIntentAction().equals(GsdIntentAction.Edit)) {
            getMenuInflater().inflate(R.menu.activity_note_editor_menu, menu);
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

    /**
     * user option 'delete' was clicked, show a confirm dialog,
     * if user confirms then delete action will proceed
     */
    protected void onMenuDeleteSelected() {

        DialogInterface.OnClickListener onConfirmDeleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteNote();
            }
        };

        DialogInterface.OnClickListener onAbortDeleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.data_delete_confirm_msg).setPositiveButton(
                        getText(R.string.yes),
                        onConfirmDeleteListener)
                .setNegativeButton(getText(R.string.abort), onAbortDeleteListener).show();
    }


    /*******************************Button Click Events*******************************************************/

    public void onBtnBackClick(View v) {
        finish();
    }

    public void onBtnSaveClick(View v) {
        // On failure the accumulated validation message is shown and nothing is sent.
        if (validate()) {
            saveNote();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate() {
        // Both checks always run, so an empty text and a missing type are reported together rather
        // than stopping at the first.
        super.validate();

        if (Validate.isEmpty(etNote, getString(R.string.missing_value))) {
            isValid = false;
        }
        // Spinner position 0 counts as no selection, so only non-zero types can be saved; the list
        // screen filters these as 1 vet, 2 smith, 3 other.
        if (Validate.isZero(spinnerNoteType, getString(R.string.no_selection))) {
            isValid = false;
        }

        return isValid;
    }

    private void saveNote() {
        // The dialog is shown before the guard, so an early return must hide it again.
        showProgressDialog(getString(R.string.data_saving_msg));

        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isSavingData = true;
        isDataSaved = false;

        // Network work runs off the UI thread; all view and list updates wait for the
        // runOnUiThread block below.
        new Thread(() -> {
            try {
                ZeyHorsesRestService zeyHorsesRestService = new ZeyHorsesRestService();
                JSONObject json = new JSONObject();
                json.put("horse_id", horsesVModel.getSelectedHorse().id);
                json.put("user_id", appManager.getLoggedInUser().id);
                json.put("note", etNote.getText().toString());
                // The spinner position is sent directly as the type, so the item order must match
                // the numeric types used by the list filters.
                json.put("type", spinnerNoteType.getSelectedItemPosition());
                zeyHorsesRestService.setJsonParam(json);


                /******************* Build Rest Service Request************************************/
                if (getIntentAction().equals(GsdIntentAction.Edit)) {
                    // Edit updates the existing note with PUT note/{id}; New creates one with POST
                    // note.
                    zeyHorsesRestService.setReqPUT().setRequestRoute("note/" + selectedNote.id);

                } else if (getIntentAction().equals(GsdIntentAction.New)) {
                    zeyHorsesRestService.setReqPOST().setRequestRoute("note");
                }

                /************************** Execute Rest Service Request****************************/
                restService = zeyHorsesRestService.create();

                if (isServiceConnected()) {
                    setRestServiceResponse(restService, SaveEditNoteRestResponse.class);
                    // isDataSaved is only set when the server reports success, and is checked
                    // together with isServiceSuccess afterwards.
                    if (getRestResponse().success) {
                        isDataSaved = true;
                    }
                }

                restService.disconnect();

            } catch (Exception ex) {
                ex.printStackTrace();
                setServiceHadErrors(true);
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                if (isServiceSuccess(true) && isDataSaved) {
                    SaveEditNoteRestResponse response =
                        (SaveEditNoteRestResponse) getRestResponse();
                    Note note = response.note;

                    if (getIntentAction().equals(GsdIntentAction.Edit)) {
                        // When opened from the list, selectedNote is the same object held in the
                        // horse's notes, so copying the returned fields updates that list entry in
                        // place.
                        selectedNote.setProperties(note);

                    } else if (getIntentAction().equals(GsdIntentAction.New)) {
                        // Index 0 puts the newly created note at the top of the horse's list.
                        horsesVModel.getSelectedHorse().notes.add(0, note);
                    }

                    // Finishing returns to the list screen, whose onStart rebuilds the filtered
                    // list from the horse's notes.
                    finish();

                } else {
                    showSimpleAlert(getString(R.string.error_save_msg));
                }

            });
        }).start();
    }

    /**
     * delete selected object
     */
    protected void deleteNote() {

        // Same pattern as saveNote: dialog first, then the busy and availability guard that hides
        // it again.
        showProgressDialog(getString(R.string.deleting_file_msg));

        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isDeletingData = true;
        isDataDeleted = false;

        new Thread(() -> {
            try {
                ZeyHorsesRestService zeyHorsesRestService = new ZeyHorsesRestService();

                // DELETE note/{id} sends no body; only the success flag of the generic response is
                // read.
                restService =
                    zeyHorsesRestService
                        .setReqDELETE()
                        .create("note/" + selectedNote.id);

                if (isServiceConnected()) {
                    setRestServiceResponse(restService, RestResponseBase.class);
                    if (getRestResponse().success) {
                        isDataDeleted = true;
                    }
                }

                restService.disconnect();

            } catch (Exception ex) {
                Log.e("ERROR", "on deleteNote");
                ex.printStackTrace();
            }


            runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;

                if (isServiceSuccess(true)) {
                    if (isDataDeleted) {
                        // Removes selectedNote from the horse's notes; the list screen's onStart
                        // then drops it from the filtered view.
                        horsesVModel.getSelectedHorse().notes.remove(selectedNote);
                        finish();

                    } else {
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });
        }).start();
    }
}
