/*
 * Edits or creates one medication record for the horse selected in horsesVModel. The record comes
 * from the shared DrugsViewModel singleton, which the list screen fills before it starts this
 * activity with an "action" extra of New or Edit. That action later decides between POST and PUT,
 * and whether delete is offered at all. The drug can be replaced through a selector activity, and
 * its choice is read back from the same view model. Saving and deleting run the REST call on a
 * worker thread, then update the horse's in-memory drug list on the UI thread and finish, so the
 * list screen shows the change without reloading from the server.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrugRestResponse;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class HorseDrugEditorActivity extends ZeyHorsesActivityBase
{
    /**
     * Request code for the drug selector; onActivityResult only reacts to results that carry this
     * code.
     */
    private static final int RC_DRUG_SELECT = 10001;

    private EditText tiDrug;
    private EditText tiStartDate;
    private EditText tiEndDate;
    private EditText tiDosage;
    private EditText etNote;

    private DrugsViewModel drugsViewModel;
    /**
     * Working calendars for the two date pickers, taken from selectedHorseDrug in refreshView;
     * each picker opens on its calendar's current day and writes the picked day back into it.
     */
    Calendar startDateCalendar;
    Calendar endDateCalendar;

    /**
     * Drug chosen in the selector during this session; it is null until a choice is made, and once
     * set it wins over the stored drug of selectedHorseDrug for both the shown name and the saved
     * drug_id.
     */
    DrugInfo selectedDrugInfo;
    HorseDrug selectedHorseDrug;

    public HorseDrugEditorActivity()
    {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_drug_editor);

        tiDrug = findViewById(R.id.ti_drug);
        tiStartDate = findViewById(R.id.ti_start_date);
        tiEndDate = findViewById(R.id.ti_end_date);
        tiDosage = findViewById(R.id.ti_dosage);
        etNote = findViewById(R.id.et_note);

        drugsViewModel = DrugsViewModel.getInstance();

        refreshView();
    }

    /**
     * Copies the selected record into the inputs. Dates are shown in the local_date_format string
     * resource, the same format saveData later parses back.
     */
    private void refreshView()
    {
        selectedHorseDrug = drugsViewModel.getSelectedHorseDrug();
        startDateCalendar = selectedHorseDrug.getStartDateCalendar();
        endDateCalendar = selectedHorseDrug.getEndDateCalendar();

        // A newly picked drug overrides the stored one, so a refresh after a selection keeps the
        // user's choice.
        if (selectedDrugInfo != null)
        {
            setTextInputValue(selectedDrugInfo.drug, tiDrug);
        }
        else
        {
            setTextInputValue(selectedHorseDrug.drug, tiDrug);
        }

        setTextInputValue(selectedHorseDrug.getFormattedStartDate(getString(R.string.local_date_format)), tiStartDate);
        setTextInputValue(selectedHorseDrug.getFormattedEndDate(getString(R.string.local_date_format)), tiEndDate);
        setTextInputValue(selectedHorseDrug.dosage, tiDosage);
        setTextInputValue(selectedHorseDrug.note, etNote);
    }

    public void onBtnStartDatePickerClick(View v)
    {
        DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // straight through: picking March gives month 2 in both.
                startDateCalendar.set(year, month, dayOfMonth);
                String strDate = DateUtils
                        .formatDateTimeFromDate(getString(R.string.local_date_format), startDateCalendar.getTime());
                tiStartDate.setText(strDate);
            }
        };

        // The picker opens on the calendar's current day, which is the stored start date or the
        // day picked last.
        int year = startDateCalendar.get(Calendar.YEAR);
        int month = startDateCalendar.get(Calendar.MONTH);
        int day = startDateCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, onDate, year, month, day);
        datePicker.show();
    }

    public void onBtnEndDatePickerClick(View v)
    {
        DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // Same handling as the start date, applied to the end calendar and the end field.
                endDateCalendar.set(year, month, dayOfMonth);
                String strDate = DateUtils
                        .formatDateTimeFromDate(getString(R.string.local_date_format), endDateCalendar.getTime());
                tiEndDate.setText(strDate);
            }
        };

        int year = endDateCalendar.get(Calendar.YEAR);
        int month = endDateCalendar.get(Calendar.MONTH);
        int day = endDateCalendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker = new DatePickerDialog(this, onDate, year, month, day);
        datePicker.show();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // The delete item exists only when editing, because deleting needs the id of an existing
        // record; in New mode there is nothing to delete.
        if (getIntentAction().equals(GsdIntentAction.Edit))
        {
            getMenuInflater().inflate(R.menu.activity_horse_drug_editor_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch (item.getItemId())
        {
            case R.id.delete:
                onMenuDeleteSelected();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for confirmation first; only the positive button reaches deleteItem, and the abort
     * button just closes the dialog.
     */
    protected void onMenuDeleteSelected()
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
                deleteItem();
            }
        };

        DialogInterface.OnClickListener dialogNegativeClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.data_delete_confirm_msg)
                                     .setPositiveButton(getText(R.string.yes), dialogClickListener)
                                     .setNegativeButton(getText(R.string.abort), dialogNegativeClickListener)
                                     .show();
    }

    public void onBtnBackClick( View view )
    {
        finish();
    }

    public void onBtnSaveClick( View v )
    {
        // On failure the alert shows the text collected in validateErrorMsg during validate.
        if (validate())
        {
            saveData();
        }
        else
        {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate()
    {
        // The checks below can only switch isValid to false, so its starting value comes from the
        // base call.
        super.validate();

        ArrayList<EditText> editTexts = new ArrayList<>();
        editTexts.add(tiDrug);
        editTexts.add(tiStartDate);
        editTexts.add(tiEndDate);
        editTexts.add(tiDosage);

        // Drug, both dates and dosage are required; the note is optional and is left out of this
        // list.
        if (Validate.isEmpty(editTexts, getString(R.string.missing_value)))
        {
            isValid = false;
        }

        // A typed drug name alone is not enough: the record must also link to a drug info entry,
        // so an id of 0 fails validation.
        if (getSelectedDrugInfoId() == 0)
        {
            isValid = false;
        }

        return isValid;
    }

    public void onBtnSelectDrugClick( View v )
    {
        Intent intent = new Intent(this, DrugInfosSelectorActivity.class);
        startActivityForResult(intent, RC_DRUG_SELECT);
    }

    /**
     * Resolves the drug info id to send and to open. A drug picked in this session comes first,
     * then the stored drug_id of the record, and otherwise 0, which validate and
     * onBtnShowDrugInfoClick treat as no drug.
     */
    private int getSelectedDrugInfoId()
    {
        int hDrugInfoId = 0;

        if (selectedDrugInfo != null)
        {
            hDrugInfoId = selectedDrugInfo.id;
        }
        else if (selectedHorseDrug != null)
        {
            hDrugInfoId = selectedHorseDrug.drug_id;
        }

        return hDrugInfoId;
    }

    public void onBtnShowDrugInfoClick( View v )
    {
        Intent intent = new Intent(this, DrugInfoDetailsActivity.class);

        // Only positive ids are opened; 0 means no drug has been linked yet.
        if (getSelectedDrugInfoId() > 0)
        {
            intent.putExtra("drug_info_id", getSelectedDrugInfoId());
            startActivity(intent);
        }
        else
        {
            showSimpleAlert(getString(R.string.error_no_drug_info_selected_msg));
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The selector's choice is read from the shared view model rather than from the returned
        // Intent; cancelling leaves the current drug unchanged.
        if (requestCode == RC_DRUG_SELECT && resultCode == Activity.RESULT_OK)
        {
            selectedDrugInfo = drugsViewModel.getSelectedDrugInfo();
            tiDrug.setText(selectedDrugInfo.drug);
        }
    }

    private void saveData()
    {
        // The progress dialog is shown before the guard, so the else branch has to hide it again.
        showProgressDialog(getString(R.string.data_saving_msg));

        // isSavingData blocks a second save while one is running, for example after a double tap
        // on the save button.
        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName()))
        {
            isSavingData = true;
            isDataSaved = false;

            new Thread(() ->
            {
                try
                {
                    ZeyHorsesRestService service = new ZeyHorsesRestService();

                    JSONObject jsonParam = new JSONObject();
                    // The body is built from the current field texts. Dates are converted from the
                    // displayed local format to yyyy-MM-dd before sending.
                    jsonParam.put("horse_id", horsesVModel.getSelectedHorse().id);
                    jsonParam.put("drug_id", getSelectedDrugInfoId());
                    jsonParam.put("drug", tiDrug.getText().toString());
                    jsonParam.put("dosage", tiDosage.getText().toString());
                    jsonParam.put("note", etNote.getText().toString());
                    jsonParam.put("start_date", DateUtils
                            .convertDateString(getString(R.string.local_date_format), "yyyy-MM-dd",
                                               tiStartDate.getText().toString()));
                    jsonParam.put("end_date", DateUtils
                            .convertDateString(getString(R.string.local_date_format), "yyyy-MM-dd",
                                               tiEndDate.getText().toString()));
                    service.setJsonParam(jsonParam);

                    // Edit updates the existing record with PUT on its id; New creates a record
                    // with POST.
                    if (getIntentAction().equals(GsdIntentAction.Edit))
                    {
                        service.setReqPUT().setRequestRoute("horse/drug/" + selectedHorseDrug.id);
                    }
                    else if (getIntentAction().equals(GsdIntentAction.New))
                    {
                        service.setReqPOST().setRequestRoute("horse/drug");
                    }

                    restService = service.create();

                    if (isServiceConnected())
                    {
                        setRestServiceResponse(restService, HorseDrugRestResponse.class);

                        if (getRestResponse().success)
                        {
                            // isDataSaved turns true only when the server answered with success,
                            // and the UI step below needs it as well as isServiceSuccess.
                            isDataSaved = true;
                        }
                    }

                    restService.disconnect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Marks the service as failed before the UI step runs.
                    setServiceHadErrors(true);
                }

                // Results are applied on the UI thread because they touch views and the shared
                // lists.
                runOnUiThread(() ->
                              {
                                  hideProgressDialog();
                                  isSavingData = false;

                                  if (isServiceSuccess(true) && isDataSaved)
                                  {
                                      HorseDrug horse_drug = ((HorseDrugRestResponse) getRestResponse()).horse_drug;

                                      if (getIntentAction().equals(GsdIntentAction.Edit))
                                      {
                                          // Edit copies the server's version into the record the
                                          // list is showing, so no reload is needed.
                                          drugsViewModel.getSelectedHorseDrug().setProperties(horse_drug);
                                      }
                                      else if (getIntentAction().equals(GsdIntentAction.New))
                                      {
                                          // New records go to the front of the selected horse's
                                          // drug list, which HorseDrugsActivity copies into its
                                          // actual view in onStart.
                                          horsesVModel.getSelectedHorse().drugs.add(0, horse_drug);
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
        else
        {
            hideProgressDialog();
        }
    }

    /**
     * Runs only after the confirmation dialog and only in Edit mode, where selectedHorseDrug has a
     * server id for the DELETE route.
     */
    protected void deleteItem()
    {
        showProgressDialog(getString(R.string.deleting_file_msg));

        // Same guard pattern as saveData: a running delete is not started twice, and the progress
        // dialog is hidden again when the guard fails.
        if (!isDeletingData && isServiceAvailable(appManager.getApiDomainName()))
        {
            isDeletingData = true;
            isDataDeleted = false;

            new Thread(() ->
            {
                try
                {
                    restService = new ZeyHorsesRestService().setReqDELETE().create(
                            "horse/drug/" + selectedHorseDrug.id);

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
                catch (Exception e)
                {
                    Log.e("ERROR", "on deleteItem");
                    e.printStackTrace();
                }

                runOnUiThread(() ->
                              {
                                  hideProgressDialog();
                                  isDeletingData = false;

                                  if (isServiceSuccess(true))
                                  {
                                      if (isDataDeleted)
                                      {
                                          // Removes the record from the horse's in-memory list, so
                                          // the list screen no longer shows it after finish.
                                          horsesVModel.getSelectedHorse().drugs.remove(selectedHorseDrug);
                                          finish();
                                      }
                                      else
                                      {
                                          // The request went through but the server did not
                                          // confirm the delete, so the screen stays open.
                                          showSimpleAlert(getString(R.string.error_deleted_msg));
                                      }
                                  }
                              });
            }).start();
        }
        else
        {
            hideProgressDialog();
        }
    }
}
