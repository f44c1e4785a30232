/*
 * Shows one drug info record read-only. onCreate reads the integer extra "drug_info_id". A zero
 * value brings up an alert whose OK button finishes the activity; any other value starts
 * readDrugInfo, which fetches the record on a background thread. Back on the UI thread, the
 * returned drug is stored as the selected drug info of the shared DrugsViewModel singleton, and
 * refreshView reads it from there, so the view model must be set before refreshView runs. Up, home
 * and the back button all lead to onBackPressed.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfoRestResponse;

import java.util.Objects;

public class DrugInfoDetailsActivity extends ZeyHorsesActivityBase
{
    /**
     * Read-only fields filled by refreshView; every one except tvNote is given "---" as fallback
     * text.
     */
    private TextView tvDrugName, tvApplicationAt, tvDosage, tvMaxDuration, tvGracePeriod, tvNote;
    /**
     * The same singleton instance is used by the list and editor screens; the record fetched here
     * is stored in it and read back by refreshView.
     */
    private DrugsViewModel drugsViewModel = DrugsViewModel.getInstance();
    /**
     * Id taken from the launching intent and placed in the request route drug/<id>; 0 means no
     * record was chosen.
     */
    private int selectedDrugInfoId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_info_details);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tvDrugName        = findViewById(R.id.tv_drug_name);
        this.tvApplicationAt    = findViewById(R.id.tv_application_at);
        this.tvDosage          = findViewById(R.id.tv_dosage );
        this.tvMaxDuration     = findViewById(R.id.tv_max_duration );
        this.tvGracePeriod     = findViewById(R.id.tv_grace_period );
        this.tvNote             = findViewById(R.id.tv_note);

        // getIntExtra returns the default 0 when the extra is absent, so a missing id and an
        // explicit 0 both end in the error dialog.
        selectedDrugInfoId = getIntent().getIntExtra("drug_info_id",0);
        if (selectedDrugInfoId == 0)
        {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };

            new AlertDialog.Builder(this).setMessage(R.string.error_no_drug_info_selected_msg)
                    .setPositiveButton(getText(R.string.ok), okListener).show();
        }
        else
        {
            readDrugInfo();
        }
    }

    private void refreshView()
    {
        // Reads the view model rather than the response, so it shows whatever setSelectedDrugInfo
        // last stored.
        DrugInfo drug = drugsViewModel.getSelectedDrugInfo();

        setTextViewValue(drug.drug, "---", tvDrugName);
        setTextViewValue(drug.subject, "---", tvApplicationAt);
        setTextViewValue(drug.dosage, "---", tvDosage);

        setTextViewValue(drug.max_duration, "---", tvMaxDuration);
        setTextViewValue(drug.grace_period, "---", tvGracePeriod);

        // The note is the only field passed without the "---" fallback.
        setTextViewValue(drug.note, tvNote);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Every item, home or not, makes this method return true, so no menu item ever reaches the
        // superclass handler.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    //--- rest service methods
    //----------------------------------------------------------------------------------------------

    protected void readDrugInfo()
    {
        // The dialog is shown before the guard, so the early return has to hide it again. A load
        // already in progress or an unavailable API domain ends here without sending a request.
        showProgressDialog(getString(R.string.data_loading_msg));
        if (isLoadingData || !isServiceAvailable(appManager.getApiDomainName()))
        {
            hideProgressDialog();
            return;
        }

        // These flags are inherited and shared with the other service calls; isLoadingData blocks
        // re-entry until the UI-thread callback clears it.
        isLoadingData = true;
        isDataLoaded = false;

        // The network request runs off the main thread, and all view work is posted back through
        // runOnUiThread.
        new Thread(() -> {
            try
            {
                // GET request on the route drug/<id>; for example, id 42 gives drug/42.
                restService = new ZeyHorsesRestService()
                        .setReqGET()
                        .create("drug/" + selectedDrugInfoId);

                if (isServiceConnected())
                {
                    // The body is parsed as a DrugInfoRestResponse, which the UI block later casts
                    // getRestResponse() to.
                    setRestServiceResponse(restService, DrugInfoRestResponse.class);
                    if (getRestResponse().success)
                    {
                        isDataLoaded = true;
                    }
                }

                restService.disconnect();
            }
            catch (Exception ex)
            {
                Log.e("ERROR", "on readDrugInfo");
                ex.printStackTrace();
            }

            // UI Thread
            this.runOnUiThread(() -> {
                // This block also runs after a caught exception, so the dialog and isLoadingData
                // are reset on that path as well.
                hideProgressDialog();
                isLoadingData = false;

                // When isServiceSuccess(true) fails, this block shows nothing of its own. When it
                // passes but the response was not successful, the generic loading error appears
                // instead.
                if (isServiceSuccess(true))
                {
                    if (isDataLoaded)
                    {
                        // The record is stored before refreshView, because refreshView reads only
                        // from the view model.
                        drugsViewModel.setSelectedDrugInfo(((DrugInfoRestResponse) getRestResponse()).drug);
                        refreshView();
                    }
                    else
                    {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                }
            });
        }).start();
    }
    //----------------------------------------------------------------------------------------------
}
