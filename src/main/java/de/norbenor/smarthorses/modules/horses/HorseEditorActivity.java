/*
 * Edits one horse record, either new or existing depending on the intent action, and sends it to
 * the REST backend. onCreate binds the widgets, shows or hides the ranch, category and owner
 * sections by app version, attaches the breed and color listeners and fills the form from
 * horsesVModel.editorHorse. Save runs validate, then saveHorse builds a Horse from the form on a
 * worker thread, sends it as JSON and updates the shared view model on the UI thread before
 * finishing. Delete is offered only in Edit mode and needs a confirmation first. The base-class
 * flags isSavingData and isDeletingData block a second request while one is running.
 */
package de.norbenor.smarthorses.modules.horses;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.horses.api.HorseCategoryID;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorseRestResponse;
import de.norbenor.smarthorses.modules.ranches.RanchSelectorActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

import java.util.ArrayList;
import java.util.Calendar;

public class HorseEditorActivity extends ZeyHorsesActivityBase
{
    /**
     * Birthday held while editing, taken from editorHorse in onCreate and changed in place by the
     * date picker, which then rewrites tiHorseBirthday. saveHorse reads the text field, not this
     * Calendar, so only what reaches the field is sent.
     */
    Calendar birthday;

    // Layout - View
    private View viewRanchSelector;
    private View viewCategory;
    private View viewHorseBreedOther;
    private View viewHorseColorOther;
    private View viewOwner;

    // Layout Widgets
    private CheckBox cbSold;
    private Spinner spinnerCategory;
    private Spinner spinnerHorseType;
    private Spinner spinnerHorseGender;
    private Spinner spinnerHorseBreed;
    private Spinner spinnerHorseColor;
    private EditText tiRanch;
    private EditText tiHorseOwner;
    private EditText tiHorseBirthday;
    private EditText tiHorseName;
    private EditText tiHorseBreedOther;
    private EditText tiHorseColorOther;
    private EditText tiHorseFather;
    private EditText tiHorseFatherLn;
    private EditText tiHorseMotherFather;
    private EditText tiHorseMotherFatherLn;
    private EditText tiHorseHeight;
    private EditText tiHorseLifeNumber;
    private EditText tiHorseFeiId;

    // Horse being edited
    Horse editorHorse;

    /**
     * Request code for RanchSelectorActivity; onActivityResult only acts on a result that carries
     * this code.
     */
    private final static int RC_RANCH_SELECT = 10001;
    //_________________________________________________________________________________________________
    //  Activity - Events
    //-------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_editor);

        // Views
        cbSold = findViewById(R.id.cb_sold);

        // Widgets ini
        spinnerCategory = findViewById(R.id.spinner_category);
        spinnerHorseType = findViewById(R.id.spinner_horse_type);
        spinnerHorseGender = findViewById(R.id.spinner_horse_gender);
        spinnerHorseBreed = findViewById(R.id.spinner_horse_breed);
        spinnerHorseColor = findViewById(R.id.spinner_horse_color);

        tiRanch = findViewById(R.id.ti_ranch);
        tiHorseOwner = findViewById(R.id.ti_horse_owner);
        tiHorseBirthday = findViewById(R.id.ti_horse_birthday);
        tiHorseName = findViewById(R.id.ti_horse_name);
        tiHorseBreedOther = findViewById(R.id.ti_horse_breed_other);
        tiHorseColorOther = findViewById(R.id.ti_horse_color_other);
        tiHorseHeight = findViewById(R.id.ti_horse_height);
        tiHorseLifeNumber = findViewById(R.id.ti_horse_life_number);
        tiHorseFeiId = findViewById(R.id.ti_horse_fei_id);
        tiHorseFather = findViewById(R.id.ti_horse_father);
        tiHorseFatherLn = findViewById(R.id.ti_horse_father_ln);
        tiHorseMotherFather = findViewById(R.id.ti_horse_mother_father);
        tiHorseMotherFatherLn = findViewById(R.id.ti_horse_mother_father_ln);

        // Layout Views
        viewHorseBreedOther = findViewById(R.id.view_horse_breed_other);
        viewHorseColorOther = findViewById(R.id.view_horse_color_other);
        viewRanchSelector = findViewById(R.id.view_ranch_selector);
        viewCategory = findViewById(R.id.view_category);
        viewOwner = findViewById(R.id.view_owner);

        // The standard version hides the ranch selector, category and owner sections, and any
        // other version shows them; validate and saveHorse instead test isAppVersionBusiness for
        // the category.
        if(appManager.isAppVersionStandard()) {
            viewRanchSelector.setVisibility(View.GONE);
            viewCategory.setVisibility(View.GONE);
            viewOwner.setVisibility(View.GONE);
        }
        else {
            viewRanchSelector.setVisibility(View.VISIBLE);
            viewCategory.setVisibility(View.VISIBLE);
            viewOwner.setVisibility(View.VISIBLE);
        }

        // The listeners are attached before refreshView sets the spinners, so the selections made
        // while filling the form can also toggle the free-text rows.
        iniBreedSpinnerChange();
        iniColorSpinnerChange();

        // The horse comes through the shared view model, not the intent; it has to be set before
        // this screen starts, since getBirthdayCalendar is called on it directly.
        editorHorse = horsesVModel.editorHorse;
        birthday = editorHorse.getBirthdayCalendar();

        refreshView();
    }

    //_________________________________________________________________________________________________
    private void iniBreedSpinnerChange() {
        // Every new breed selection shows or hides the free-text breed row by the selected label.
        spinnerHorseBreed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupViewByBreed(spinnerHorseBreed.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The free-text row is shown only when the label is exactly "Sonstige" or "Other"; any other
     * label, or null, hides it. For example "Other" shows it and any named breed hides it.
     */
    private void setupViewByBreed(String breed) {
        if(breed != null && (breed.equals("Sonstige") || breed.equals("Other")))
            viewHorseBreedOther.setVisibility(View.VISIBLE);
        else
            viewHorseBreedOther.setVisibility(View.GONE);
    }

    //_________________________________________________________________________________________________
    private void iniColorSpinnerChange() {
        // Every new color selection shows or hides the free-text color row by the selected label.
        spinnerHorseColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setupViewByColor(spinnerHorseColor.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same rule as for breed: only the exact labels "Sonstige" or "Other" show the free-text color
     * row.
     */
    private void setupViewByColor(String color) {
        if(color != null && (color.equals("Sonstige") || color.equals("Other")))
            viewHorseColorOther.setVisibility(View.VISIBLE);
        else
            viewHorseColorOther.setVisibility(View.GONE);
    }

    //-------------------------------------------------------------------------------------------------
    private void refreshView() {
        // Reloads the horse from the view model so the form always matches the current editor
        // horse.
        editorHorse = horsesVModel.editorHorse;

        // The sold checkbox is visible, and checked, only for a horse already marked sold;
        // otherwise it stays hidden.
        if(editorHorse.isSold()) {
            cbSold.setVisibility(View.VISIBLE);
            cbSold.setChecked(true);
        }
        else
            cbSold.setVisibility(View.GONE);

        setSpinnerValue(editorHorse.category_id, spinnerCategory);
        setSpinnerValue(editorHorse.type, spinnerHorseType);
        setSpinnerValue(editorHorse.gender, spinnerHorseGender);

        setSpinnerValue(editorHorse.breed, spinnerHorseBreed);
        // When setting the stored breed leaves the spinner at position 0 and the breed is not
        // empty, the value is treated as a custom breed: the "other" entry is selected and the
        // text goes into tiHorseBreedOther. Example: breed "X" with no matching entry gives
        // position 0 and length 1, so the spinner shows "other" and the field shows "X". An empty
        // breed leaves position 0 as it is.
        if(spinnerHorseBreed.getSelectedItemPosition() == 0 && editorHorse.breed.length() > 0) {
            setSpinnerValue(getString(R.string.other), spinnerHorseBreed);
            setTextInputValue(editorHorse.breed, tiHorseBreedOther);
        }

        setSpinnerValue(editorHorse.color, spinnerHorseColor);
        // Same fallback for color: a non-empty color left at position 0 moves to the "other" entry
        // with its text in tiHorseColorOther.
        if(spinnerHorseColor.getSelectedItemPosition() == 0 && editorHorse.color.length() > 0) {
            setSpinnerValue(getString(R.string.other), spinnerHorseColor);
            setTextInputValue(editorHorse.color, tiHorseColorOther);
        }

        // A new horse gets the first ranch by default; in Edit the stored ranch_id is kept. The
        // lookup below has to resolve to a ranch, since its name is read without a check.
        if(getIntentAction().equals(GsdIntentAction.New))
            editorHorse.ranch_id = RanchViewModel.getInstance().getFirstRanch().id;

        Ranch ranch = RanchViewModel.getInstance().getRanchById(editorHorse.ranch_id);

        setTextInputValue(ranch.name, tiRanch);
        setTextInputValue(editorHorse.name, tiHorseName);
        // owner and pedigree are dereferenced directly, so editorHorse has to carry both objects.
        setTextInputValue(editorHorse.owner.name, tiHorseOwner);
        // The birthday is shown in the R.string.local_date_format pattern; saveHorse parses the
        // text back with that same pattern.
        setTextInputValue(editorHorse.getFormattedBirth(getString(R.string.local_date_format)), tiHorseBirthday);
        setTextInputValue(editorHorse.height, tiHorseHeight);
        setTextInputValue(editorHorse.life_number, tiHorseLifeNumber);
        setTextInputValue(editorHorse.fei_id, tiHorseFeiId);

        setTextInputValue(editorHorse.pedigree.father, tiHorseFather);
        setTextInputValue(editorHorse.pedigree.fatherLN, tiHorseFatherLn);
        setTextInputValue(editorHorse.pedigree.motherFather, tiHorseMotherFather);
        setTextInputValue(editorHorse.pedigree.motherFatherLN, tiHorseMotherFatherLn);
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    protected void onStart ()
    {
        super.onStart();
    }


    //_________________________________________________________________________________________________
    //  On Click - Events
    //-------------------------------------------------------------------------------------------------
    public void onBtnBirthdayDatePickerClick (View view)
    {
        // create Date picker
        DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
            // DatePicker and Calendar both count months from zero, so the values pass straight
            // into birthday; the field is then rewritten in the local format, and that text is
            // what gets saved.
            public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                birthday.set(year, monthOfYear, dayOfMonth);
                String scheduleDate = DateUtils.formatDateTimeFromDate(getString(R.string.local_date_format), birthday.getTime());
                tiHorseBirthday.setText(scheduleDate);
            }
        };

        // The dialog opens on the value currently held in birthday rather than on today.
        int year = birthday.get(Calendar.YEAR);
        int monthOfYear = birthday.get(Calendar.MONTH);
        int dayOfMonth = birthday.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, onDateSet, year, monthOfYear, dayOfMonth);
        dialog.show();
    }

    //-------------------------------------------------------------------------------------------------
    public void onBtnRanchSelectClick (View vw) {
        // The chosen ranch comes back through RanchViewModel's selected ranch, not through the
        // result intent.
        Intent ranchSelectIntent = new Intent(this, RanchSelectorActivity.class);
        startActivityForResult(ranchSelectIntent, RC_RANCH_SELECT);
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for RC_RANCH_SELECT changes anything; a cancelled selection keeps the
        // current ranch. The id goes straight into editorHorse, from which saveHorse fills its
        // Horse.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == RC_RANCH_SELECT) {
                Ranch ranch = RanchViewModel.getInstance().getSelectedRanch();
                tiRanch.setText(ranch.name);
                editorHorse.ranch_id = ranch.id;
            }
        }
    }

    //_________________________________________________________________________________________________
    //  Menu Options Events
    //-------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // The delete item is inflated only for Edit, so the New flow never shows a delete option.
        if(getIntentAction().equals(GsdIntentAction.Edit))
            getMenuInflater().inflate(R.menu.activity_horse_editor_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.delete:
                onMenuDeleteSelected();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //-------------------------------------------------------------------------------------------------
    protected void onMenuDeleteSelected()
    {
        // show confirmation dialog
        DialogInterface.OnClickListener onClickYes = new DialogInterface.OnClickListener() {
            // Only the positive button starts deleteHorse; the abort button just closes the
            // dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteHorse();
            }
        };

        DialogInterface.OnClickListener onClickNo = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), onClickYes)
                .setNegativeButton(getText(R.string.abort), onClickNo)
                .show();
    }

    //_________________________________________________________________________________________________
    //  On Click - Events
    //-------------------------------------------------------------------------------------------------
    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    //_________________________________________________________________________________________________
    //  On Click - Events
    //-------------------------------------------------------------------------------------------------
    public void onBtnSaveClick (View view) {
        // On failure the messages collected in validateErrorMsg are shown in one alert and nothing
        // is sent.
        if(validate())
            saveHorse();
        else
            showSimpleAlert(validateErrorMsg.toString());
    }

    //_________________________________________________________________________________________________
    @Override
    public boolean validate ()
    {
        // The checks below only ever clear isValid, never set it back, so any single failed check
        // makes the result false.
        super.validate();

        ArrayList<EditText> fields = new ArrayList<>();
        fields.add(tiHorseName);
        fields.add(tiHorseBirthday);

        if(Validate.isEmpty(fields, getString(R.string.missing_value)))
            isValid = false;

        ArrayList<Spinner> spinners = new ArrayList<>();

        // Category is checked only in the business version; saveHorse sends category 1 in other
        // versions.
        if(appManager.isAppVersionBusiness())
            spinners.add(spinnerCategory);

        spinners.add(spinnerHorseType);
        spinners.add(spinnerHorseGender);
        spinners.add(spinnerHorseBreed);
        spinners.add(spinnerHorseColor);

        // Type, gender, breed and color, plus category in the business version, are checked as one
        // group with the no_selection message.
        if(Validate.isZero(spinners, getString(R.string.no_selection)))
            isValid = false;

        // With "other" chosen for breed the free text becomes required; a filled field has its
        // error cleared so an old mark does not stay.
        if(spinnerHorseBreed.getSelectedItem().toString().equals(getString(R.string.other))) {
            if(Validate.isEmpty(tiHorseBreedOther, getString(R.string.missing_value)))
                isValid = false;
            else
                tiHorseBreedOther.setError(null);
        }

        // Same rule for color: "other" makes tiHorseColorOther required, and a filled field has
        // its error cleared.
        if(spinnerHorseColor.getSelectedItem().toString().equals(getString(R.string.other))) {
            if(Validate.isEmpty(tiHorseColorOther, getString(R.string.missing_value)))
                isValid = false;
            else
                tiHorseColorOther.setError(null);
        }

        return isValid;
    }


    //_________________________________________________________________________________________________
    //  private
    //-------------------------------------------------------------------------------------------------
    private void saveHorse() {
        // The progress dialog is shown before the guard, so the early return has to hide it again.
        // The guard stops a second save while one runs and any request when the API host is not
        // available.
        showProgressDialog(getString(R.string.data_saving_msg));

        if(isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        // The flags are set on the UI thread before the worker starts, so a quick second tap
        // already sees isSavingData true.
        isSavingData = true;
        isDataSaved = false;

        Thread thread = new Thread(() -> {
            try
            {
                // A new Horse is filled from editorHorse and then overwritten with the form
                // values, so fields the form does not show are still sent.
                Horse horse = new Horse();
                horse.setProperties(editorHorse);

                horse.name = tiHorseName.getText().toString();

                // In the business version the category id is the spinner position itself, e.g. the
                // third entry gives category_id 2; otherwise it is always the tournament category.
                if(appManager.isAppVersionBusiness())
                    horse.category_id = spinnerCategory.getSelectedItemPosition();
                else
                    horse.category_id = HorseCategoryID.TOURNAMENT;

                horse.owner.name = tiHorseOwner.getText().toString();
                horse.type = spinnerHorseType.getSelectedItem().toString();
                horse.gender = spinnerHorseGender.getSelectedItem().toString();

                // With "other" selected the free text becomes the breed, otherwise the spinner
                // label does; e.g. "other" plus "X" sends breed "X".
                if(spinnerHorseBreed.getSelectedItem().toString().equals(getString(R.string.other)))
                    horse.breed = tiHorseBreedOther.getText().toString();
                else
                    horse.breed = spinnerHorseBreed.getSelectedItem().toString();

                if(spinnerHorseColor.getSelectedItem().toString().equals(getString(R.string.other)))
                    horse.color = tiHorseColorOther.getText().toString();
                else
                    horse.color = spinnerHorseColor.getSelectedItem().toString();

                // The birthday text is converted from the local display pattern to yyyy-MM-dd
                // before sending.
                horse.birth = DateUtils.convertDateString(
                        getString(R.string.local_date_format),
                        "yyyy-MM-dd",
                        tiHorseBirthday.getText().toString());

                horse.height = tiHorseHeight.getText().toString();
                horse.life_number = tiHorseLifeNumber.getText().toString();
                horse.fei_id = tiHorseFeiId.getText().toString();

                horse.pedigree.father = tiHorseFather.getText().toString();
                horse.pedigree.fatherLN = tiHorseFatherLn.getText().toString();
                horse.pedigree.motherFather = tiHorseMotherFather.getText().toString();
                horse.pedigree.motherFatherLN = tiHorseMotherFatherLn.getText().toString();

                Gson gson = new GsonBuilder().create();
                ZeyHorsesRestService service = new ZeyHorsesRestService();
                service.setJsonParam(gson.toJson(horse));

                // Edit updates the record with PUT horse/{id}; New creates one with POST horse.
                // Any other action sets no method or route here.
                if(getIntentAction().equals(GsdIntentAction.Edit))
                    service.setReqPUT().setRequestRoute("horse/" + editorHorse.id);
                else if(getIntentAction().equals(GsdIntentAction.New))
                    service.setReqPOST().setRequestRoute("horse");

                restService = service.create();

                // read the response
                if(isServiceConnected()) {
                    // The reply is parsed only when the connection succeeded, and isDataSaved
                    // turns true only on a success flag, so a connected but rejected request still
                    // counts as failed.
                    setRestServiceResponse(restService, HorseRestResponse.class);
                    if(getRestResponse().success)
                        isDataSaved = true;
                }

                restService.disconnect();
            }
            catch (Exception e) {
                // An exception marks the service as failed; the UI callback below still runs, so
                // the progress dialog always closes.
                e.printStackTrace();
                setServiceHadErrors(true);
            }

            // The result is handled on the UI thread, where the dialog, the alert and the view
            // model list are touched; isSavingData is cleared on success and failure alike.
            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                if(!isServiceSuccess(true) || !isDataSaved) {
                    showSimpleAlert(getString(R.string.error_save_msg));
                    return;
                }

                HorseRestResponse response = (HorseRestResponse) getRestResponse();
                Horse horse = response.horse;

                // The server's horse replaces the selected horse's values for Edit, or goes to the
                // top of the list and becomes selected for New. The selected category then follows
                // the saved horse.
                if(getIntentAction().equals(GsdIntentAction.Edit))
                    horsesVModel.getSelectedHorse().setProperties(horse);
                else if(getIntentAction().equals(GsdIntentAction.New)) {
                    horsesVModel.getHorses().add(0, horse);
                    horsesVModel.setSelectedHorse(horse);
                }

                horsesVModel.setSelectedCategoryId(horse.category_id);
                finish();
            });
        });
        thread.start();
    }

    //-------------------------------------------------------------------------------------------------
    protected void deleteHorse() {
        // Same pattern as saveHorse: guard, flags set on the UI thread, DELETE horse/{id} on a
        // worker thread, then the result handled on the UI thread.
        showProgressDialog(getString(R.string.deleting_file_msg));

        if(isDeletingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isDeletingData = true;
        isDataDeleted = false;

        Thread thread = new Thread(() -> {
            try {
                // Only the route carries the id; no JSON body is set for this request.
                restService = new ZeyHorsesRestService().setReqDELETE().create("horse/" + editorHorse.id);

                // read the response
                if(isServiceConnected()) {
                    setRestServiceResponse(restService, RestResponseBase.class);
                    if(getRestResponse().success)
                        isDataDeleted = true;
                }

                restService.disconnect();
            }
            catch (Exception e) {
                // Unlike saveHorse this path does not call setServiceHadErrors; isDataDeleted
                // simply stays false.
                Log.e("ERROR", "on deleteHorse");
                e.printStackTrace();
            }

            runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;

                // When the service reports failure, this method returns without showing an alert
                // of its own.
                if(!isServiceSuccess(true))
                    return;

                // On success the horse is removed from the shared list with List.remove, which
                // matches by equals, and the app goes back to the main screen with no follow-up
                // action.
                if(isDataDeleted) {
                    horsesVModel.getHorses().remove(editorHorse);
                    finishAndStartMain(GsdIntentAction.NO_ACTION);
                }
                else
                    showSimpleAlert(getString(R.string.error_deleted_msg));
            });
        });
        thread.start();
    }
}
