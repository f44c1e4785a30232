/*
 * Shows the breeder's latest licence (name, price, horse limit, start and end dates) each time the
 * screen resumes, and lets the user ask the server to activate a renewal. refreshView reads the
 * licence from AccountServiceManager; when there is none, the screen closes and goes to login with
 * the licence-expired action. The renew button runs validate, which requires the conditions
 * checkbox only while a checkout process is active. Then renewAccount calls
 * "breeder/licence/activate" on a background thread and posts the outcome back to the UI thread,
 * closing the screen on success. The inherited isLoadingData and isDataLoaded flags block
 * duplicate requests and carry the result across the two threads.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.service.AccountServiceManager;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederLicence;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Licence;

import java.util.ArrayList;
import java.util.Objects;

public class AccountRenewActivity extends ZeyHorsesActivityBase {
    private AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();
    private AccountLicenceViewModel licenceViewModel = AccountLicenceViewModel.getInstance();

    private TextView tvLicenceName;
    private TextView tvLicenceStart;
    private TextView tvLicenceEnd;
    private TextView tvPrice;
    private TextView tvMaxHorses;
    private CheckBox cbConditions;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_renew);
        // requireNonNull throws at once if the activity's theme supplies no action bar, so this
        // layout must run under a theme that has one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Views are looked up once here; refreshView, called from onResume, depends on them
        // already being set.
        this.tvLicenceName = this.findViewById(R.id.tv_licence_name);
        this.tvPrice = this.findViewById(R.id.tv_price);
        this.tvMaxHorses = this.findViewById(R.id.tv_max_horses);
        this.tvLicenceStart = this.findViewById(R.id.tv_licence_start);
        this.tvLicenceEnd = this.findViewById(R.id.tv_licence_end);
        this.cbConditions = this.findViewById(R.id.cb_conditions);
        this.btnSave = this.findViewById(R.id.btn_save);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing in onResume rather than onCreate means that returning from another screen,
        // such as the conditions viewer, shows the latest licence again.
        refreshView();
    }

    private void refreshView() {

        BreederLicence selectedBreederLicence = new BreederLicence();

        BreederRestResponse latestLicence = AccountServiceManager.getInstance().getLatestLicence();

        // Both the response and its breeder_licence must be present; if either is missing, that
        // counts as no licence and the screen is closed.
        if (latestLicence != null && latestLicence.breeder_licence != null) {
            selectedBreederLicence = latestLicence.breeder_licence;


            this.tvLicenceStart.setText(selectedBreederLicence.getFormattedStartDate());
            this.tvLicenceEnd.setText(selectedBreederLicence.getFormattedEndDate());

            // The dates are shown even when the licence details are null; in that case the name,
            // price and horse fields keep whatever text the layout gives them.
            if (selectedBreederLicence.licence != null) {
                Licence selectedLicence = selectedBreederLicence.licence;
				
				this.tvLicenceName.setText(selectedLicence.label);
				this.tvPrice.setText(NumberUtil.getNumberToString(selectedLicence.price) + " €");
				this.tvMaxHorses.setText(String.valueOf(selectedLicence.max_horses));
					
				// Only a price of exactly 0 selects the free-registration label; any other value
				// gets the normal label.
				if (selectedLicence.price == 0) {
					btnSave.setText(R.string.btn_register_new_breeder_free);
				} else {
					btnSave.setText(R.string.btn_register_new_breeder);
				}
			}
			
        } else {
			
			// Keine Lizenz vorhanden: zum Login mit "Lizenz abgelaufen"
			finishAndStartLoginActivity(GsdIntentAction.LicenceExpired);
			
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back navigation
     *
     * @param item Menu item
     * @return True if done
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow is handled like the back key, and the method returns true for every item,
        // so no item reaches the superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return true;
    }

    /**
     * Validate form
     *
     * @return boolean return true if form is valid, otherwise return false
     */
    @Override
    public boolean validate() {
        // Superclass validation runs first; this override can only lower the inherited isValid
        // flag, never raise it.
        super.validate();

        // Outside a checkout the conditions checkbox is not checked, so the result is whatever the
        // superclass validation left.
        if (appManager.isCheckoutProcessActive()) {

            ArrayList<CheckBox> aryCheckBox = new ArrayList<>();

            aryCheckBox.add(this.cbConditions);

            // The list holds just this one checkbox, so the check applies to it alone.
            if (!Validate.minOneSelected(aryCheckBox, getString(R.string.select_min_one))) {
                isValid = false;
            }

        }

        return isValid;
    }

    /**
     * Button "read the conditions"
     */
    public void onBtnReadConditionsClick(View v) {
        Intent conIntent = new Intent(this, AccountConditionsViewerActivity.class);
        startActivity(conIntent);
    }

    /**
     * Button "renew licence"
     */
    public void onBtnRenewLicenceClick(View v) {

        if (validate()) {
            renewAccount();
        } else {
            // validateErrorMsg is inherited state that the validation calls fill with their
            // messages.
            showSimpleAlert(this.validateErrorMsg.toString());
        }

    }

    /**
     * @brief: Lizenz verlängern
     */
    private void renewAccount() {
        // The dialog is shown before the guard below, which is why the else branch has to hide it
        // again.
        showProgressDialog(getString(R.string.data_updating_msg));

        // isLoadingData stops a second request while one is still running; the service check is
        // made against the configured API domain.
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            // Both flags are set on the UI thread before the worker starts, so a second tap sees
            // isLoadingData as true straight away.
            isLoadingData = true;
            isDataLoaded = false;

            new Thread(() -> {

                try {
                    Breeder breeder = appManager.getLoggedInUser().breeder;

                    // The inherited restService field is assigned so that the superclass helpers,
                    // isServiceConnected and setRestServiceResponse, work on this request.
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("breeder/licence/activate");

                    if (isServiceConnected()) {
                        super.setRestServiceResponse(restService, BreederRestResponse.class);

                        // Only a parsed response whose success is true marks the data as loaded;
                        // every other outcome leaves isDataLoaded false.
                        if (super.getRestResponse().success) {
                            isDataLoaded = true;
                        }
                    }

                    restService.disconnect();

                } catch (Exception e) {
                    Log.e("ERROR", "on renewAccount");
                    e.printStackTrace();
                }

                // isLoadingData is cleared only here, on the main thread, so a new renewal can
                // start only after this result has been handled.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;

                    // The screen closes or shows the save error only when isServiceSuccess(true)
                    // passes; otherwise nothing more is done here.
                    if (isServiceSuccess(true)) {
                        if (isDataLoaded) {
                            finish();
                        } else {
                            showSimpleAlert(getString(R.string.error_save_msg));
                        }
                    }
                });
            }).start();

        } else {
            // The guard failed and no request was started, so the dialog shown above is removed.
            hideProgressDialog();
        }
    }
}
