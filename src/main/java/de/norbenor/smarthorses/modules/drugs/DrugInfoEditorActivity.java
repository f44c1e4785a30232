/*
 * Edits or creates a drug info record and can delete it. The form is filled from the
 * DrugsViewModel's selected drug info, which the list screen sets before opening the editor (an
 * empty DrugInfo for new entries). Save first validates five required fields. It then builds a new
 * DrugInfo from the form on a background thread and sends it as JSON: PUT drug/<id> for the Edit
 * action, or POST drug with the logged-in user's id for New. On success the UI thread merges the
 * reply into the selected record or appends it to the shared list, then finishes. Delete is
 * offered only in Edit mode; it asks for confirmation, sends DELETE and removes the selected
 * record from the list.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfoRestResponse;

import java.util.ArrayList;

public class DrugInfoEditorActivity extends ZeyHorsesActivityBase
{
    /**
     * Form inputs; validate requires all of them except etNote.
     */
    private EditText tiApplicationAt, tiDosage, tiMaxDuration, tiGracePeriod, etNote;
    private EditText tiDrugName;
    /**
     * Shared singleton that holds the selected record and the list; save and delete update both in
     * place.
     */
    private DrugsViewModel drugsViewModel = DrugsViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_info_editor);

        this.tiDrugName        = findViewById(R.id.ti_drug_name);
        this.tiApplicationAt    = findViewById(R.id.ti_application_at);
        this.tiDosage          = findViewById(R.id.ti_dosage);
        this.tiMaxDuration     = findViewById(R.id.ti_max_duration );
        this.tiGracePeriod     = findViewById(R.id.ti_grace_period);
        this.etNote             = findViewById(R.id.et_note);

        // Called only in onCreate, so the form shows the selected record as it was when the editor
        // opened.
        refreshView();
    }

    private void refreshView()
    {
        DrugInfo drug = drugsViewModel.getSelectedDrugInfo();

        setTextInputValue(drug.drug, this.tiDrugName);
        setTextInputValue(drug.subject, this.tiApplicationAt);
        setTextInputValue(drug.dosage, this.tiDosage);
        setTextInputValue(drug.max_duration, this.tiMaxDuration);
        setTextInputValue(drug.grace_period, this.tiGracePeriod);
        setTextInputValue(drug.note, this.etNote);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    public void onBtnSaveClick(View view) {

        // On failure the alert shows validateErrorMsg, an inherited buffer that the validation
        // steps write into.
        if (validate())
        {
            save();
        }
        else
        {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate()
    {
        // The base check runs first. This override only ever sets the inherited isValid to false,
        // so a failure from the base check is kept.
        super.validate();

        ArrayList<EditText> inputFields = new ArrayList<>();
        inputFields.add(tiDrugName);
        inputFields.add(tiApplicationAt);
        inputFields.add(tiDosage);
        inputFields.add(tiMaxDuration);
        inputFields.add(tiGracePeriod);

        // The note is left out of this list, so an empty note passes. The missing_value text is
        // handed to Validate.isEmpty for the empty fields.
        if (Validate.isEmpty(inputFields, getString(R.string.missing_value)))
        {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu)
    {
        // The delete menu is inflated only for the Edit action, so a New record offers no delete
        // item.
        if (getIntentAction().equals(GsdIntentAction.Edit))
        {
            getMenuInflater().inflate(R.menu.activity_drug_info_editor_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Only the delete item is handled here; home and all other items fall through to the base
        // class.
        if (item.getItemId() == R.id.delete)
        {
            onMenuDeleteSelected();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onMenuDeleteSelected()
    {
        // Deletion starts only from the positive button, after the dialog has been dismissed.
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteDrugInfo();
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.data_delete_confirm_msg)
                .setPositiveButton(getText(R.string.yes), deleteListener)
                .setNegativeButton(getText(R.string.abort), cancelListener).show();
    }

    //--- rest service methods
    //----------------------------------------------------------------------------------------------

    private void save()
    {
        // Same guard as the other service calls: the dialog is shown, then hidden again when a
        // save is already running or the API domain is unavailable.
        showProgressDialog(getString(R.string.data_saving_msg));
        if (isSavingData || !isServiceAvailable(appManager.getApiDomainName()))
        {
            hideProgressDialog();
            return;
        }

        isSavingData = true;
        isDataSaved = false;

        // The form is read into a fresh DrugInfo on the worker thread. The selected record itself
        // changes only after the server reports success.
        new Thread(() -> {
            try
            {
                DrugInfo drug = new DrugInfo();
                drug.drug = tiDrugName.getText().toString();
                drug.subject = tiApplicationAt.getText().toString();
                drug.dosage = tiDosage.getText().toString();
                drug.max_duration = tiMaxDuration.getText().toString();
                drug.grace_period = tiGracePeriod.getText().toString();
                drug.note = etNote.getText().toString();

                Gson gson = new GsonBuilder().create();
                ZeyHorsesRestService service = new ZeyHorsesRestService();
                service.setJsonParam(gson.toJson(drug));

                // The intent action picks the method and route: Edit sends PUT drug/<selected id>,
                // and New sends POST drug.
                if (getIntentAction().equals(GsdIntentAction.Edit))
                {
                    service.setReqPUT().setRequestRoute("drug/" + drugsViewModel.getSelectedDrugInfo().id);
                }
                else if (getIntentAction().equals(GsdIntentAction.New))
                {
                    // Only new records receive the logged-in user's id; an edit identifies its
                    // record through the route.
                    drug.user_id = appManager.getLoggedInUser().id;
                    // serialize again so the request contains the user id
                    service.setJsonParam(gson.toJson(drug));
                    service.setReqPOST().setRequestRoute("drug");
                }

                // create() gets no route argument here because setRequestRoute has already
                // supplied it.
                restService = service.create();

                if(isServiceConnected())
                {
                    // The reply is read as a DrugInfoRestResponse; the UI block copies its drug
                    // field into the view model.
                    setRestServiceResponse(restService, DrugInfoRestResponse.class);
                    if (getRestResponse().success)
                    {
                        isDataSaved = true;
                    }
                }

                restService.disconnect();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // Unlike the load and delete calls, an exception here sets the inherited error
                // flag before the UI callback runs.
                setServiceHadErrors(true);
            }

            // UI Thread
            this.runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                // Any failure, whether from the service check or from an unsuccessful response,
                // leads to the save error alert and keeps the editor open.
                if (isServiceSuccess(true) && isDataSaved)
                {
                    DrugInfo drug = ((DrugInfoRestResponse)getRestResponse()).drug;

                    if (getIntentAction().equals(GsdIntentAction.Edit))
                    {
                        // Edit copies the returned fields onto the existing selected object, so
                        // the list entry that is the same instance shows the change without a
                        // reload.
                        drugsViewModel.getSelectedDrugInfo().setProperties(drug);
                    }
                    else if (getIntentAction().equals(GsdIntentAction.New))
                    {
                        // New appends the returned record to the shared list; the list screen also
                        // reloads in its onResume.
                        drugsViewModel.getDrugInfos().add(drug);
                    }

                    finish();
                }
                else
                {
                    showSimpleAlert(getString(R.string.error_save_msg));
                }
            });
        }).start();
    }

    protected void deleteDrugInfo()
    {
        // Same guard pattern as save, keyed on isDeletingData.
        showProgressDialog(getString(R.string.deleting_file_msg));
        if (isDeletingData || !isServiceAvailable(appManager.getApiDomainName()))
        {
            hideProgressDialog();
            return;
        }

        isDeletingData = true;
        isDataDeleted = false;

        new Thread(() -> {
            try
            {
                // DELETE drug/<selected id>. The reply is parsed only as RestResponseBase, and
                // only its success flag is used.
                restService = new ZeyHorsesRestService()
                        .setReqDELETE()
                        .create("drug/" + drugsViewModel.getSelectedDrugInfo().id);

                if (isServiceConnected())
                {
                    setRestServiceResponse(restService, RestResponseBase.class);
                    if (getRestResponse().success)
                    {
                        isDataDeleted = true;
                    }
                }

                restService.disconnect();
            }
            catch (Exception ex)
            {
                Log.e("ERROR", "on deleteDrugInfo");
                ex.printStackTrace();
            }

            // UI Thread
            this.runOnUiThread(() -> {
                hideProgressDialog();
                isDeletingData = false;

                if (isServiceSuccess(true))
                {
                    if (isDataDeleted)
                    {
                        // The selected record is removed from the shared list before finishing, so
                        // the list screen no longer shows it even before its own reload.
                        drugsViewModel.getDrugInfos().remove(drugsViewModel.getSelectedDrugInfo());
                        finish();
                    }
                    else
                    {
                        showSimpleAlert(getString(R.string.error_deleted_msg));
                    }
                }
            });
        }).start();
    }
    //----------------------------------------------------------------------------------------------
}
