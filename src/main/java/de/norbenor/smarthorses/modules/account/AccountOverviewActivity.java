/*
 * Shows a breeder's licence, personal data, bank data and, in the business variant of the app,
 * company data, in one of two modes chosen by appManager.isCheckoutProcessActive(). During
 * checkout it shows the conditions checkbox and a register button, and that button builds an
 * AccountCreateDTO from the shared checkout and licence view models and posts it to
 * "auth/register". Outside checkout it seeds those view models from the logged-in user, fetches
 * the bank ledger from the server, and lets the user toggle licence auto-extension. Each network
 * call runs on its own thread and then switches back to the UI thread to hide the progress dialog
 * and react to the result. The view models are singletons shared with the editor activities opened
 * from the edit buttons, so edits made there show up here when onResume calls refreshView.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.AccountCreateDTO;
import de.norbenor.smarthorses.modules.account.vo.AccountCreatedRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederLicence;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Licence;
import de.norbenor.smarthorses.modules.account.vo.PayOptionLedger;
import de.norbenor.smarthorses.modules.account.vo.User;
import de.norbenor.smarthorses.modules.login.vo.LoggedInUser;
import de.norbenor.smarthorses.vo.Address;

import java.util.ArrayList;
import java.util.Objects;

public class AccountOverviewActivity extends ZeyHorsesActivityBase {

    private Button btnSave;

    private TextView tvLicenceName;
    private TextView tvPrice;
    private TextView tvMaxHorses;

    private TextView tvPersonalData;
    private TextView tvBankData;
    private View viewRegisterNewBreeder;
    private View viewConditions;

    private CheckBox cbConditions;

    private View viewBreederLicence;
    private TextView tvLicenceStart;
    private TextView tvLicenceEnd;
    private Switch switchAutoExtend;

    private View viewCompanyData;
    private TextView tvCompanyData;

    /**
     * Singleton instances shared with the other account activities; the editor screens write into
     * the same objects that refreshView reads here.
     */
    private AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();
    private AccountLicenceViewModel licenceViewModel = AccountLicenceViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_overview);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tvLicenceName = findViewById(R.id.tv_licence_name);
        this.tvPrice = findViewById(R.id.tv_price);
        this.tvMaxHorses = findViewById(R.id.tv_max_horses);

        this.tvPersonalData = findViewById(R.id.tv_personal_data);
        this.tvBankData = findViewById(R.id.tv_bank_data);

        this.tvLicenceStart = findViewById(R.id.tv_licence_start);
        this.tvLicenceEnd = findViewById(R.id.tv_licence_end);

        this.cbConditions = findViewById(R.id.cb_conditions);
        this.viewConditions = findViewById(R.id.view_conditions);
        this.viewRegisterNewBreeder = findViewById(R.id.view_register_new_breeder);

        this.viewBreederLicence = findViewById(R.id.view_breeder_licence);
        this.switchAutoExtend = findViewById(R.id.switch_auto_extend);

        this.viewCompanyData = findViewById(R.id.view_company_data);
        this.tvCompanyData = findViewById(R.id.tv_company_data);
        this.btnSave = findViewById(R.id.btn_save);

        // The listener is attached before any state is loaded; refreshView later sets the switch
        // through setAutoExtendFlagSilent, so showing the stored flag neither opens the confirm
        // dialog nor sends a request.
        iniSwitchAutoExtendChangeListener();

        // Outside checkout the view models are seeded from the logged-in user so refreshView has a
        // breeder, user and licence to show. The bank ledger is fetched from the server by
        // readLedgerData, which calls refreshView again once it arrives.
        if (!appManager.isCheckoutProcessActive()) {
            Breeder breeder = appManager.getLoggedInUser().breeder;
            Licence licence = breeder.breeder_licence.licence;
            LoggedInUser user = appManager.getLoggedInUser();
            checkoutViewModel.setBreeder(breeder);
            checkoutViewModel.setUser(user);
            licenceViewModel.setSelectedLicence(licence);

            // This runs only in onCreate, so the ledger is read once per activity instance, not on
            // every resume.
            readLedgerData();
        }
    }

    private void iniSwitchAutoExtendChangeListener() {
        // Routes every change of the auto-extend switch to showAlertExtendFlag; the only
        // programmatic change, in setAutoExtendFlagSilent, detaches this listener first.
        this.switchAutoExtend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showAlertExtendFlag(isChecked);
            }
        });
    }

    /**
     * Turning the flag off needs confirmation. "Yes" sends the change to the server. "Abort"
     * silently flips the switch back on, so no second dialog or request follows. Turning the flag
     * on sends the request at once, without a dialog.
     */
    protected void showAlertExtendFlag(boolean isChecked) {
        if (!isChecked) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setLicenceAutoExtendFlag(false);
                }
            };

            DialogInterface.OnClickListener abortClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setAutoExtendFlagSilent(true);
                    dialog.dismiss();
                }
            };

            new AlertDialog.Builder(this).setMessage(R.string.licence_auto_extend_deactivated_confirm_msg)
                    .setPositiveButton(getText(R.string.yes), dialogClickListener)
                    .setNegativeButton(getText(R.string.abort), abortClickListener)
                    .show();
        } else {
            setLicenceAutoExtendFlag(true);
        }
    }

    // Changes the switch state without triggering the change listener
    protected void setAutoExtendFlagSilent(boolean make_activated) {
        // Detaching before setChecked and reattaching afterwards is what keeps this change silent.
        // Without it, setChecked(false) called from refreshView would open the deactivation
        // dialog.
        this.switchAutoExtend.setOnCheckedChangeListener(null);
        this.switchAutoExtend.setChecked(make_activated);
        iniSwitchAutoExtendChangeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen outside checkout replaces the view models' breeder, user and
        // licence with the logged-in ones. During checkout the view models keep whatever the
        // checkout steps filled in.
        if (!appManager.isCheckoutProcessActive()) {
            Breeder breeder = appManager.getLoggedInUser().breeder;
            Licence licence = breeder.breeder_licence.licence;
            LoggedInUser user = appManager.getLoggedInUser();
            checkoutViewModel.setBreeder(breeder);
            checkoutViewModel.setUser(user);
            licenceViewModel.setSelectedLicence(licence);
        }

        refreshView();
    }

    /**
     * getBreeder() must never return null, because breeder_licence is read in both modes. The
     * selected licence is dereferenced in both modes as well. breederLicence itself is only used
     * outside checkout.
     */
    private void refreshView() {
        BreederLicence breederLicence = checkoutViewModel.getBreeder().breeder_licence;
        Licence licence = licenceViewModel.getSelectedLicence();

        // In checkout mode the conditions and registration blocks are shown and the
        // current-licence block is hidden. The button label depends on the price, and exactly 0
        // selects the "free" wording.
        if (appManager.isCheckoutProcessActive()) {
            this.viewConditions.setVisibility(View.VISIBLE);
            this.viewRegisterNewBreeder.setVisibility(View.VISIBLE);

            this.viewBreederLicence.setVisibility(View.GONE);

            if (licence.price == 0) {
                this.btnSave.setText(R.string.btn_register_new_breeder_free);
            } else {
                this.btnSave.setText(R.string.btn_register_new_breeder);
            }
        } else {
            this.viewConditions.setVisibility(View.GONE);
            this.viewRegisterNewBreeder.setVisibility(View.GONE);

            this.viewBreederLicence.setVisibility(View.VISIBLE);

            this.tvLicenceStart.setText(breederLicence.getFormattedStartDate());
            this.tvLicenceEnd.setText(breederLicence.getFormattedEndDate());
            // Setting the switch silently keeps the stored server value from triggering
            // showAlertExtendFlag.
            setAutoExtendFlagSilent(breederLicence.isAutoExtended());
        }

        this.tvLicenceName.setText(licence.label);

        // NumberUtil formats the number, and the euro sign is appended literally, so the currency
        // shown is the same in every locale.
        String formattedPrice = NumberUtil.getNumberToString(licence.price) + " €";
        this.tvPrice.setText(formattedPrice);

        this.tvMaxHorses.setText(String.valueOf(licence.max_horses));

        // The view model supplies HTML strings. FROM_HTML_MODE_COMPACT renders them as styled
        // text, with block elements separated by single line breaks.
        Spanned personalDataHTML = Html.fromHtml(checkoutViewModel.getPersonalDataAsHTML(), Html.FROM_HTML_MODE_COMPACT);
        setTextViewValue(personalDataHTML, this.tvPersonalData);

        Spanned bankDataHTML = Html.fromHtml(checkoutViewModel.getBankDataAsHTML(), Html.FROM_HTML_MODE_COMPACT);
        setTextViewValue(bankDataHTML, this.tvBankData);

        // The company block is shown only in the business variant; otherwise it is hidden
        // entirely.
        if (appManager.isAppVersionBusiness()) {
            this.viewCompanyData.setVisibility(View.VISIBLE);

            Spanned companyDataHTML = Html.fromHtml(checkoutViewModel.getCompanyDataAsHTML(), Html.FROM_HTML_MODE_COMPACT);
            setTextViewValue(companyDataHTML, this.tvCompanyData);
        } else {
            this.viewCompanyData.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean validate() {
        // The base class fills isValid and validateErrorMsg. This override can only turn isValid
        // to false.
        super.validate();

        // The conditions rule applies only in checkout mode. Passing a one-element list to
        // minOneSelected means that single checkbox must be ticked.
        if (appManager.isCheckoutProcessActive()) {
            ArrayList<CheckBox> checkboxes = new ArrayList<>();
            checkboxes.add(this.cbConditions);
            if (!Validate.minOneSelected(checkboxes, getString(R.string.select_min_one))) {
                this.isValid = false;
            }
        }

        return this.isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The password-change menu is offered only for existing accounts, that is, outside
        // checkout.
        if (!appManager.isCheckoutProcessActive()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.activity_account_overview_edit_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.change_password:
                onMenuChangePasswordSelected();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Any other item id also returns true, which marks it as handled without doing anything.
        return true;
    }

    public void onMenuChangePasswordSelected() {
        Intent changePasswordEditor = new Intent(this, AccountChangePasswordEditorActivity.class);
        startActivity(changePasswordEditor);
    }

    public void onBtnEditLicenceClick(View view) {
        Intent licenceSelector = new Intent(this, AccountLicenceSelectorActivity.class);
        // The Edit action tells the editor it was opened from this overview;
        // AccountPayOptionLedgerEditorActivity uses it to go back here instead of starting a new
        // overview.
        licenceSelector.putExtra("action", GsdIntentAction.Edit);
        startActivity(licenceSelector);
    }

    public void onBtnEditPersonalDataClick(View view) {
        Intent breederEditor = new Intent(this, AccountBreederEditorActivity.class);
        breederEditor.putExtra("action", GsdIntentAction.Edit);
        startActivity(breederEditor);
    }

    public void onBtnEditBankDataClick(View view) {
        Intent payOptionLedgerEditor = new Intent(this, AccountPayOptionLedgerEditorActivity.class);
        payOptionLedgerEditor.putExtra("action", GsdIntentAction.Edit);
        startActivity(payOptionLedgerEditor);
    }

    public void onBtnReadConditionsClick(View view) {
        Intent conditionsViewer = new Intent(this, AccountConditionsViewerActivity.class);
        startActivity(conditionsViewer);
    }

    /**
     * The same button registers the account during checkout, and otherwise just leaves the screen
     * after validation. If validation fails, the message collected in validateErrorMsg is shown.
     */
    public void onBtnCreateNewBreederClick(View view) {
        if (validate()) {
            if (appManager.isCheckoutProcessActive()) {
                createNewBreeder();
            } else {
                onBackPressed();
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * The progress dialog is shown first and hidden on every path: right away when a save is
     * already running or the API host is unavailable, otherwise in the UI-thread block after the
     * request. isSavingData stops repeated taps from starting a second registration.
     */
    private void createNewBreeder() {
        showProgressDialog(getString(R.string.data_creating_account_msg));

        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isSavingData = true;
            this.isDataSaved = false;

            Thread createBreeder = new Thread(() -> {

                try {

                    Licence licence = licenceViewModel.getSelectedLicence();
                    User user = checkoutViewModel.getUser();
                    Breeder breeder = checkoutViewModel.getBreeder();
                    Address address = checkoutViewModel.getBreeder().address;
                    PayOptionLedger payOptionLedger = checkoutViewModel.getPayOptionLedger();

                    AccountCreateDTO createDTO = new AccountCreateDTO();
                    // The customer type comes from the app variant: the standard variant sends
                    // "private" and any other sends "business". pay_type is always "ledger", the
                    // only payment option these screens collect.
                    if (appManager.isAppVersionStandard()) {
                        createDTO.customer_type = "private";
                    } else {
                        createDTO.customer_type = "business";
                    }
                    createDTO.pay_type = "ledger";

                    createDTO.salutation = user.salutation;
                    createDTO.forename = user.name;
                    createDTO.surname = user.surname;
                    createDTO.email = user.email;
                    createDTO.phone = user.phone;

                    createDTO.licence_id = licence.id;

                    createDTO.street = address.street;
                    createDTO.hsnr = address.hsnr;
                    createDTO.city = address.city;
                    createDTO.zip = address.zip;
                    createDTO.state = address.state;
                    createDTO.country = address.country;

                    // Business fields are copied from breeder.customer_business in both variants,
                    // so customer_business must be non-null even for private customers, or the
                    // catch block records a service error.
                    createDTO.vatID = breeder.customer_business.vatID;
                    createDTO.company_name = breeder.customer_business.company_name;
                    createDTO.legal_form = breeder.customer_business.legal_form;
                    createDTO.web = breeder.customer_business.web;

                    createDTO.note = breeder.note;

                    createDTO.institution = payOptionLedger.institution;
                    createDTO.iban = payOptionLedger.iban;
                    createDTO.bic = payOptionLedger.bic;
                    createDTO.holder = payOptionLedger.holder;

                    // The DTO is serialized with default Gson settings, so the JSON keys are the
                    // Java field names, such as licence_id and vatID. It is sent as the body of a
                    // POST to auth/register.
                    Gson gson = new GsonBuilder().create();
                    ZeyHorsesRestService zeyHorsesRestService = new ZeyHorsesRestService();
                    zeyHorsesRestService.setJsonParam(gson.toJson(createDTO));
                    zeyHorsesRestService.setReqPOST().setRequestRoute("auth/register");
                    this.restService = zeyHorsesRestService.create();
                    // isDataSaved becomes true only when the connection was made and the parsed
                    // response reports success. Any exception marks the service as having errors
                    // and leaves it false.
                    if (this.isServiceConnected()) {
                        this.setRestServiceResponse(restService, AccountCreatedRestResponse.class);

                        if (getRestResponse().success) {
                            this.isDataSaved = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    setServiceHadErrors(true);
                }

                // Views may only be touched on the main thread, so result handling is posted
                // there. isSavingData is reset before the result is checked, so a failed attempt
                // can be retried.
                this.runOnUiThread(() -> {
                    hideProgressDialog();
                    this.isSavingData = false;

                    if (this.isDataSaved) {
                        AccountCreatedRestResponse response = (AccountCreatedRestResponse) getRestResponse();

                        // On success, the returned username and password are stored in private
                        // shared preferences named "gsd_mobile_app", with both keys and values
                        // passed through Base64Util.encrypt.
                        final String MY_PREFS_NAME = "gsd_mobile_app";
                        SharedPreferences.Editor prefsEditor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();

                        if (response != null) {
                            prefsEditor.putString(Base64Util.encrypt("username"), Base64Util.encrypt(response.username));
                            prefsEditor.putString(Base64Util.encrypt("password"), Base64Util.encrypt(response.password));
                            prefsEditor.apply();
                        }

                        Intent accountCreated = new Intent(this, AccountCreatedActivity.class);
                        startActivity(accountCreated);
                        // Finishing removes this overview from the back stack, so pressing back
                        // from AccountCreatedActivity does not return to the registration form.
                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_account_create_msg));
                    }
                });
            });
            createBreeder.start();
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Follows the same guard pattern as createNewBreeder, using isUpdatingData. The request is a
     * GET to breeder/licence/extend/{licence id}/{0 or 1}; for example, activating licence 42
     * calls "breeder/licence/extend/42/1".
     */
    private void setLicenceAutoExtendFlag(boolean make_activated) {
        showProgressDialog(getString(R.string.data_updating_msg));

        if (!isUpdatingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isUpdatingData = true;
            this.isDataUpdated = false;

            Thread licenceExtendThread = new Thread(() -> {

                try {
                    BreederLicence breederLicence = appManager.getLoggedInUser().breeder.breeder_licence;
                    String isExtend = "0";
                    if (make_activated) isExtend = "1";

                    final String REST_PATH = "breeder/licence/extend/" + breederLicence.id + "/" + isExtend;

                    this.restService = new ZeyHorsesRestService().setReqGET().create(REST_PATH);
                    if (this.isServiceConnected()) {
                        this.setRestServiceResponse(restService, RestResponseBase.class);

                        if (getRestResponse().success) {
                            this.isDataUpdated = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception e) {
                    Log.e("ERROR", "on setLicenceAutoExtendFlag");
                    e.printStackTrace();
                }

                this.runOnUiThread(() -> {
                    hideProgressDialog();

                    this.isUpdatingData = false;

                    // The local licence copy changes only when the server reports success. Its
                    // auto_extend value is taken from the switch, which already shows the state
                    // the user chose, and stored as 1 or 0.
                    if (this.isServiceSuccess(true)) {
                        if (this.isDataUpdated) {
                            BreederLicence breederLicence = appManager.getLoggedInUser().breeder.breeder_licence;

                            // Only activation gets a confirmation message, because deactivation
                            // was already confirmed in the dialog.
                            if (make_activated) {
                                showSimpleAlert(getString(R.string.licence_auto_extend_activated_msg));
                            }

                            breederLicence.auto_extend = (this.switchAutoExtend.isChecked() ? 1 : 0);
                        } else {
                            showSimpleAlert(getString(R.string.error_save_msg));
                        }
                    }
                });
            });
            licenceExtendThread.start();
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Sends a GET to breeder/{breeder id}/payoption/ledger and parses the reply as
     * BreederRestResponse. On success its ledger replaces the one in the checkout view model, and
     * refreshView redraws the bank data.
     */
    private void readLedgerData() {
        showProgressDialog(getString(R.string.data_updating_msg));

        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            this.isLoadingData = true;
            this.isDataLoaded = false;

            Thread readLedgerThread = new Thread(() -> {

                try {
                    Breeder breeder = appManager.getLoggedInUser().breeder;

                    final String REST_PATH = "breeder/" + breeder.id + "/payoption/ledger";

                    this.restService = new ZeyHorsesRestService().setReqGET().create(REST_PATH);
                    if (this.isServiceConnected()) {
                        this.setRestServiceResponse(restService, BreederRestResponse.class);

                        if (getRestResponse().success) {
                            this.isDataLoaded = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception e) {
                    Log.e("ERROR", "on readLedgerData");
                    e.printStackTrace();
                }

                this.runOnUiThread(() -> {
                    hideProgressDialog();

                    this.isLoadingData = false;

                    if (this.isServiceSuccess(true)) {
                        if (this.isDataLoaded) {
                            BreederRestResponse breederRestResponse = (BreederRestResponse) this.getRestResponse();

                            checkoutViewModel.setPayOptionLedger(breederRestResponse.ledger);

                            refreshView();

                        } else {
                            showSimpleAlert(getString(R.string.error_save_msg));
                        }
                    }
                });
            });
            readLedgerThread.start();
        } else {
            hideProgressDialog();
        }
    }

}
