/*
 * Edits the breeder's bank ledger (institution, IBAN, BIC, holder), which is held in the shared
 * AccountCheckoutViewModel. refreshView fills the form from that ledger and shows a note when the
 * selected licence costs nothing. On save, validate checks all four fields and the IBAN. During
 * checkout the form values are written into the view model and the user moves back or on to
 * AccountOverviewActivity. Outside checkout, update() writes them, sends the ledger to the server
 * with a PUT on a background thread, and replaces the view model's ledger with the one the server
 * returns.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Licence;
import de.norbenor.smarthorses.modules.account.vo.PayOptionLedger;

import java.util.ArrayList;
import java.util.Objects;

public class AccountPayOptionLedgerEditorActivity extends ZeyHorsesActivityBase {

    private EditText tiBank;
    private EditText tiIban;
    private EditText tiBic;
    private EditText tiHolder;
    private TextView tvFreeVersion;

    /**
     * The same singleton instances that AccountOverviewActivity reads, so values written here
     * appear there without being passed in an Intent.
     */
    private AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();
    private AccountLicenceViewModel licenceViewModel = AccountLicenceViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay_option_ledger_editor);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tiBank = findViewById(R.id.ti_bank);
        this.tiIban = findViewById(R.id.ti_iban);
        this.tiBic = findViewById(R.id.ti_bic);
        this.tiHolder = findViewById(R.id.ti_holder);
        this.tvFreeVersion = findViewById(R.id.tv_free_version);

        refreshView();
    }

    private void refreshView() {
        Licence selectedLicence = licenceViewModel.getSelectedLicence();
        // The price must be exactly 0 to show the free-version note; a null licence hides it.
        if (selectedLicence != null && selectedLicence.price == 0d) {
            this.tvFreeVersion.setVisibility(View.VISIBLE);
        } else {
            this.tvFreeVersion.setVisibility(View.GONE);
        }

        // The checkout view model must already hold a ledger, because its fields are read without
        // a null check.
        PayOptionLedger payOptionLedger = checkoutViewModel.getPayOptionLedger();
        setTextInputValue(payOptionLedger.institution, this.tiBank);
        setTextInputValue(payOptionLedger.iban, this.tiIban);
        setTextInputValue(payOptionLedger.bic, this.tiBic);
        setTextInputValue(payOptionLedger.holder, this.tiHolder);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    public void onBtnSaveClick(View view) {
        if (validate()) {
            if(appManager.isCheckoutProcessActive()) {
                goToNextCheckoutProcess();
            } else {
                update();
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * Overwrites the shared ledger object in place, so the overview sees the new values even
     * before any server call.
     */
    private void setDataFromForm() {
        PayOptionLedger payOptionLedger = checkoutViewModel.getPayOptionLedger();

        payOptionLedger.institution = this.tiBank.getText().toString();
        payOptionLedger.iban = this.tiIban.getText().toString();
        payOptionLedger.bic = this.tiBic.getText().toString();
        payOptionLedger.holder = this.tiHolder.getText().toString();
    }

    private void goToNextCheckoutProcess() {
        setDataFromForm();

        // The Edit action means this editor was opened from the overview, so going back returns
        // there and its onResume refreshes the view. Otherwise this is a forward checkout step
        // that starts the overview.
        if (getIntentAction() == GsdIntentAction.Edit) {
            onBackPressed();
        } else {
            Intent accountOverviewActivity = new Intent(this, AccountOverviewActivity.class);
            startActivity(accountOverviewActivity);
        }
    }

    @Override
    public boolean validate() {
        super.validate();

        ArrayList<EditText> mandatoryFields = new ArrayList<>();
        mandatoryFields.add(this.tiBank);
        mandatoryFields.add(this.tiIban);
        mandatoryFields.add(this.tiBic);
        mandatoryFields.add(this.tiHolder);

        // Both checks always run, even after the first one fails. Either failure alone makes the
        // form invalid.
        if (Validate.isEmpty(mandatoryFields, getString(R.string.missing_value))) {
            this.isValid = false;
        }

        if (!Validate.isIbanValid(this.tiIban, getString(R.string.invalid_iban))) {
            this.isValid = false;
        }

        return this.isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * isSavingData stops a second concurrent update. The progress dialog is hidden on every path,
     * either right away or in the UI-thread block.
     */
    private void update() {
        showProgressDialog(getString(R.string.data_creating_account_msg));

        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isSavingData = true;
            this.isDataSaved = false;

            Thread updateLedgerThread = new Thread(() -> {

                try {

                    // The form is copied into the shared ledger, and that ledger is serialized
                    // with default Gson field names and sent with a PUT to
                    // breeder/payoption/ledger/{ledger id}.
                    setDataFromForm();
                    PayOptionLedger payOptionLedger = checkoutViewModel.getPayOptionLedger();

                    Gson gson = new GsonBuilder().create();
                    ZeyHorsesRestService zeyHorsesRestService = new ZeyHorsesRestService();
                    zeyHorsesRestService.setJsonParam(gson.toJson(payOptionLedger));
                    zeyHorsesRestService.setReqPUT().setRequestRoute("breeder/payoption/ledger/" + payOptionLedger.id);
                    this.restService = zeyHorsesRestService.create();
                    if (this.isServiceConnected()) {
                        this.setRestServiceResponse(restService, BreederRestResponse.class);

                        if (getRestResponse().success) {
                            this.isDataSaved = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    setServiceHadErrors(true);
                }

                this.runOnUiThread(() -> {
                    hideProgressDialog();
                    this.isSavingData = false;

                    // On success, the ledger returned by the server replaces the local one and the
                    // editor closes, which returns to the screen that opened it.
                    if (isDataSaved) {
                        BreederRestResponse breederRestResponse = (BreederRestResponse) getRestResponse();

                        checkoutViewModel.setPayOptionLedger(breederRestResponse.ledger);

                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_account_create_msg));
                    }
                });
            });
            updateLedgerThread.start();
        } else {
            hideProgressDialog();
        }
    }

}
