/*
 * Editor screen for one postbirth breed note, used both to create and to edit. It reads the note
 * chosen in PostbirthViewModel, which the list screen sets before launch. It fills the date, type,
 * text, time spinners and include switch, and on save sends them as JSON to the REST service on a
 * worker thread. Edit mode issues a PUT to postbirth/{id} and copies the returned note into the
 * selected object; New mode issues a POST and inserts the returned note into the selected horse's
 * postbirths. Delete is offered only in Edit mode and removes the note from that list after a
 * confirmed DELETE.
 */
package de.norbenor.smarthorses.modules.postbirth;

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
import de.norbenor.smarthorses.modules.postbirth.model.PostbirthViewModel;
import de.norbenor.smarthorses.vo.BreedNote;
import de.norbenor.smarthorses.vo.SaveEditBreedNoteRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 *
 * Notizen editor hinzufügen und bearbeiten.
 *
 */



public class PostbirthEditorActivity extends ZeyHorsesActivityBase {


    /**
     * Holds the note's date while editing; the date picker writes year, month and day into it,
     * while hours and minutes are taken from the spinners on save.
     */
    Calendar noteDateCalendar;
    private Spinner  spinnerHours;
    private Spinner  spinnerMinutes;

    private EditText tiDate;
    private EditText tiType;
    private EditText etNote;
    private Switch switchExclude;

    private BreedNote selectedNote;
    private PostbirthViewModel notesViewModel;

    /**
     * Set and cleared only on the UI thread, so a second save tap while a request is running
     * returns early instead of starting another request.
     */
    private boolean isSavingData = false;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postbirth_editor);

        this.tiDate   = findViewById(R.id.ti_date   );
        this.tiType   = findViewById(R.id.ti_type   );
        this.etNote   = findViewById(R.id.et_note   );
        this.spinnerHours = findViewById(R.id.spinner_hours);
        this.spinnerMinutes = findViewById(R.id.spinner_minutes);
        this.switchExclude = findViewById(R.id.switch_exclude);

        this.notesViewModel = PostbirthViewModel.getInstance();
        refreshView();
    }

    private void refreshView() {

        // Requires a selected note. The list screen sets one before starting this activity: either
        // an existing entry, or a new BreedNote on which iniDateTime has been called.
        this.selectedNote   = this.notesViewModel.getSelectedNote();
        this.noteDateCalendar = selectedNote.getDateCalendar();

        setTextInputValue( selectedNote.getFormattedNoteDate(this.getString(R.string.local_date_format)),this.tiDate   );
        setTextInputValue( selectedNote.type,this.tiType   );
        setTextInputValue( selectedNote.note,this.etNote   );
        setSpinnerValue(selectedNote.getFormattedHours(),this.spinnerHours);
        setSpinnerValue(selectedNote.getFormattedMinutes(),this.spinnerMinutes);
        // The switch shows inclusion, so it is on when the note is not excluded; saveNote applies
        // the same inversion when sending exclude.
        this.switchExclude.setChecked(!selectedNote.isExcluded());
    }

    public void onBtnDatePickerClick( View view ) {

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker and Calendar both count months from 0, so the picker's values pass
                // straight into set without adjustment.
                noteDateCalendar.set(year,month,dayOfMonth);
                String strDate = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format),noteDateCalendar.getTime());
                tiDate.setText(strDate);
            }
        };

        // The dialog opens on the date currently held in the calendar, so reopening it after a
        // pick starts from that choice.
        int currentYear  = noteDateCalendar.get(Calendar.YEAR);
        int currentMonth = noteDateCalendar.get(Calendar.MONTH);
        int currentDay   = noteDateCalendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog( this,dateSetListener,currentYear,currentMonth,currentDay).show();

    }


    public void onBtnTypeMenuClick( View view ) {
        PopupMenu typeMenu = new PopupMenu( this, view );
        typeMenu.getMenuInflater().inflate( R.menu.postbirth_label_menu, typeMenu.getMenu());
        typeMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( android.view.MenuItem item ) {
                // The type field takes the chosen menu item's title as its text, and that text is
                // what is sent as type.
                tiType.setText( item.getTitle() );
                return true;
            }
        });
        typeMenu.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete is offered only when editing, since a new note has no id to address on the
        // server.
        if( getIntentAction().equals(GsdIntentAction.Edit) ) {
            getMenuInflater().inflate(R.menu.activity_note_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == R.id.delete ) {
            onMenuDeleteSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onMenuDeleteSelected(){

        // Deletion runs only after the user confirms; cancel just closes the dialog.
        DialogInterface.OnClickListener dialogDeleteListener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteNote();
            }
        };

        DialogInterface.OnClickListener dialogCancelListener =  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(this)
            .setMessage(R.string.data_delete_confirm_msg)
            .setPositiveButton( getText(R.string.yes), dialogDeleteListener )
            .setNegativeButton( getText(R.string.abort), dialogCancelListener )
            .show();


    }

    public void onBtnBackClick( View view ){
        finish();
    }

    public void onBtnSaveClick( View view ){

        // On failure the message gathered in validateErrorMsg is shown and nothing is sent.
        if( validate() )
            saveNote();
        else
            showSimpleAlert(validateErrorMsg.toString());

    }

    @Override
    public boolean validate() {

        // isValid is only lowered here, never set to true, so a failure from the base validation
        // stays in effect.
        super.validate();
        ArrayList<EditText> required = new ArrayList<>();

        required.add(this.etNote);
        required.add(this.tiDate);
        required.add(this.tiType);

        if( Validate.isEmpty(required,getString(R.string.missing_value)) )
            isValid = false;

        return isValid;
    }



    private void saveNote() {

        showProgressDialog(getString(R.string.data_saving_msg));

        // Returns before any request when a save is already running or the API domain is not
        // reachable, closing the dialog just shown.
        if( this.isSavingData || !isServiceAvailable(appManager.getApiDomainName()) ) {
            hideProgressDialog();
            return;
        }

        this.isSavingData  = true;
        this.isDataSaved   = false;

        // Network work runs off the UI thread; all view and model updates after the response are
        // posted back with runOnUiThread.
        Thread restThread = new Thread(() -> {
            try {

                ZeyHorsesRestService restBuilder = new ZeyHorsesRestService();

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("horse_id", horsesVModel.getSelectedHorse().id);
                jsonParam.put("user_id", appManager.getLoggedInUser().id);
                jsonParam.put("note", this.etNote.getText().toString());
                jsonParam.put("type", this.tiType.getText());
                // Inverse of the switch: on (included) sends 0, off sends 1.
                jsonParam.put("exclude",this.switchExclude.isChecked() ? 0: 1);

                // The local-format date text is converted to yyyy-MM-dd and joined with the
                // spinner values; an hour item of 14 and a minute item of 05 append " 14:05:00" to
                // that date.
                String dbDate = DateUtils.convertDateString(getString(R.string.local_date_format),"yyyy-MM-dd",this.tiDate.getText().toString());
                jsonParam.put("datetime",dbDate+" "+this.spinnerHours.getSelectedItem().toString()+":"+this.spinnerMinutes.getSelectedItem().toString()+":00");

                restBuilder.setJsonParam(jsonParam);

                // The action decides both the HTTP method and the route; edits address the
                // existing note by its id.
                if( getIntentAction().equals(GsdIntentAction.Edit) ) {
                    restBuilder
                            .setReqPUT()
                            .setRequestRoute("postbirth/" + this.selectedNote.id);
                }
                else if( getIntentAction().equals(GsdIntentAction.New) ) {
                    restBuilder
                            .setReqPOST()
                            .setRequestRoute("postbirth");
                }


                this.restService = restBuilder.create();

                if( isServiceConnected() ) {

                    // The response is read as SaveEditBreedNoteRestResponse so the UI step below
                    // can cast it and take its note.
                    setRestServiceResponse(this.restService,SaveEditBreedNoteRestResponse.class);

                    if( getRestResponse().success )
                        isDataSaved = true;

                }

                this.restService.disconnect();

            } catch( Exception e ) {
                e.printStackTrace();
                // Any failure while building, sending or reading marks the service as having
                // errors; the UI step still runs and then shows the save error.
                setServiceHadErrors(true);
            }

            // Runs whether or not the request succeeded, so the progress dialog is always closed
            // and the saving flag cleared.
            runOnUiThread(() -> {
                hideProgressDialog();
                this.isSavingData = false;

                if (isServiceSuccess(true) && isDataSaved) {

                    BreedNote breedNote = ((SaveEditBreedNoteRestResponse)
                            getRestResponse()).note;

                    // For an edit, the selected note is the same object held in the horse's
                    // postbirths, because the list screen copies references. Updating its
                    // properties therefore updates that list too.
                    if (getIntentAction().equals(GsdIntentAction.Edit))
                        this.selectedNote.setProperties(breedNote);
                    else if(getIntentAction().equals(GsdIntentAction.New)) {
                        // Inserted at the front; the list screen re-sorts by datetime when it
                        // becomes visible again.
                        this.horsesVModel.getSelectedHorse().postbirths.add(0,breedNote);
                    }

                    finish();
                } else
                    showSimpleAlert(getString(R.string.error_save_msg));
            });

        });

        restThread.start();

    }

    protected void deleteNote() {

        showProgressDialog(getString(R.string.deleting_file_msg));
        // Same guard as saving, using isDeletingData to block a second delete while one is
        // running.
        if( this.isDeletingData || !isServiceAvailable(appManager.getApiDomainName()) ) {
            hideProgressDialog();
            return;
        }

        this.isDeletingData  = true;
        this.isDataDeleted   = false;

        Thread restThread = new Thread(() -> {

            try {

                this.restService = new ZeyHorsesRestService()
                    .setReqDELETE()
                    .create("postbirth/"+this.selectedNote.id);

                // isDataDeleted becomes true only when the connection is made and the server
                // reports success.
                if( isServiceConnected() ) {

                    setRestServiceResponse(this.restService,RestResponseBase.class);

                    if( getRestResponse().success )
                        this.isDataDeleted = true;
                }

                this.restService.disconnect();

            } catch (Exception e) {
                Log.e("ERROR","on deleteNote");
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                this.isDeletingData = false;
                if (isServiceSuccess(true) ) {
                    if (isDataDeleted){
                        // Removes the selected object from the horse's postbirths so the list
                        // screen no longer shows it on return.
                        this.horsesVModel.getSelectedHorse().postbirths.remove(selectedNote);
                        finish();
                    }
                    else
                        showSimpleAlert( getString(R.string.error_deleted_msg) );
                }
            });

        });

        restThread.start();

    }


}
