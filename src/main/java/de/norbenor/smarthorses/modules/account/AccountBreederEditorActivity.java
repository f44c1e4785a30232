/*
 * Form screen for a breeder's personal, address and business details, backed by the shared
 * checkout view model. On create it fills the fields from that model. On save it validates them,
 * then either writes them back into the model and moves on in the checkout flow, or, outside
 * checkout, sends them to the API as a PUT on the breeder and copies the reply into the logged-in
 * user. The business block is shown, and its company name required, only in the business edition.
 * The network call runs on a worker thread and its result is handled back on the UI thread.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.AccountCreateDTO;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.account.vo.Licence;
import de.norbenor.smarthorses.modules.account.vo.User;
import de.norbenor.smarthorses.vo.Address;

import java.util.ArrayList;
import java.util.Objects;

public class AccountBreederEditorActivity extends ZeyHorsesActivityBase {

    private Spinner spinnerSalutation;
    private EditText tiCompanyName, tiLegalForm, tiVatId, tiWeb;
    private EditText tiFirstname, tiSurname, tiPhone;
    private EditText tiStreet, tiHsnr, tiZip, tiCity, tiState, tiCountry;
    private EditText tiEmail;
    private EditText etNote;
    private View viewBusiness;

    /**
     * Singleton shared with the other checkout screens; this activity reads its user and breeder
     * and writes form values back into those same objects.
     */
    private AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_breeder_editor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        spinnerSalutation = findViewById(R.id.spinner_salutation);
        tiCompanyName = findViewById(R.id.ti_company_name);
        tiLegalForm = findViewById(R.id.ti_legal_form);
        tiVatId = findViewById(R.id.ti_vat_id);
        tiWeb = findViewById(R.id.ti_web);
        tiFirstname = findViewById(R.id.ti_firstname);
        tiSurname = findViewById(R.id.ti_surname);
        tiStreet = findViewById(R.id.ti_street);
        tiHsnr = findViewById(R.id.ti_hsnr);
        tiZip = findViewById(R.id.ti_zip);
        tiCity = findViewById(R.id.ti_city);
        tiState = findViewById(R.id.ti_state);
        tiCountry = findViewById(R.id.ti_country);
        tiEmail = findViewById(R.id.ti_email);
        tiPhone = findViewById(R.id.ti_phone);
        etNote = findViewById(R.id.et_note);
        viewBusiness = findViewById(R.id.view_business);

        // Business fields are hidden outside the business edition; validate checks the same
        // edition flag before requiring the company name.
        if (appManager.isAppVersionBusiness()) {
            viewBusiness.setVisibility(View.VISIBLE);
        } else {
            viewBusiness.setVisibility(View.GONE);
        }

        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Email is editable only during checkout sign-up and locked for an existing account. This
        // runs in onResume, so the state is set again whenever the screen returns.
        if (appManager.isCheckoutProcessActive()) {
            tiEmail.setEnabled(true);
        } else {
            tiEmail.setEnabled(false);
        }
    }

    /**
     * Copies model values into the widgets. It needs the view model to already hold a user and a
     * breeder with their address and business parts set.
     */
    private void refreshView() {
        User user = checkoutViewModel.getUser();
        Breeder breeder = checkoutViewModel.getBreeder();
        Address address = breeder.address;

        setSpinnerValue(user.salutation, spinnerSalutation);
        setTextInputValue(user.name, tiFirstname);
        setTextInputValue(user.surname, tiSurname);
        setTextInputValue(user.phone, tiPhone);
        setTextInputValue(user.email, tiEmail);

        setTextInputValue(address.street, tiStreet);
        setTextInputValue(address.hsnr, tiHsnr);
        setTextInputValue(address.zip, tiZip);
        setTextInputValue(address.city, tiCity);
        setTextInputValue(address.state, tiState);
        setTextInputValue(address.country, tiCountry);

        setTextInputValue(breeder.note, etNote);

        setTextInputValue(breeder.customer_business.company_name, tiCompanyName);
        setTextInputValue(breeder.customer_business.legal_form, tiLegalForm);
        setTextInputValue(breeder.customer_business.vatID, tiVatId);
        setTextInputValue(breeder.customer_business.web, tiWeb);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * When validation fails, only the collected messages are shown. Otherwise the checkout flag
     * picks the path: in checkout the data only goes into the view model; outside it, update sends
     * it to the server.
     */
    public void onBtnSaveClick(View view) {
        if (validate()) {
            if (appManager.isCheckoutProcessActive()) {
                goToNextCheckoutProcess();
            } else {
                update();
            }
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * Stores the form in the view model first. When the screen was opened for editing, it just
     * goes back. Otherwise the selected licence's price picks the next screen: price 0 opens the
     * overview, price 9.90 opens payment options. With no licence selected it stays here.
     */
    private void goToNextCheckoutProcess() {
        setDataFromForm();
        if (getIntentAction() == GsdIntentAction.Edit) {
            onBackPressed();
        } else {
            Licence selectedLicence = AccountLicenceViewModel.getInstance().getSelectedLicence();
            if (selectedLicence != null) {
                if (selectedLicence.price > 0) {
                    startActivity(new Intent(this, AccountPayOptionLedgerEditorActivity.class));
                } else {
                    startActivity(new Intent(this, AccountOverviewActivity.class));
                }
            }
        }
    }

    /**
     * Reverse of refreshView: overwrites the model's user, address, business and note fields with
     * the current text, so later checkout screens and update see what was typed. The salutation is
     * the selected spinner item's text.
     */
    private void setDataFromForm() {
        User user = checkoutViewModel.getUser();
        Breeder breeder = checkoutViewModel.getBreeder();
        Address address = breeder.address;

        user.salutation = spinnerSalutation.getSelectedItem().toString();
        user.name = tiFirstname.getText().toString();
        user.surname = tiSurname.getText().toString();
        user.phone = tiPhone.getText().toString();
        user.email = tiEmail.getText().toString();

        address.street = tiStreet.getText().toString();
        address.hsnr = tiHsnr.getText().toString();
        address.zip = tiZip.getText().toString();
        address.city = tiCity.getText().toString();
        address.state = tiState.getText().toString();
        address.country = tiCountry.getText().toString();

        breeder.customer_business.company_name = tiCompanyName.getText().toString();
        breeder.customer_business.legal_form = tiLegalForm.getText().toString();
        breeder.customer_business.vatID = tiVatId.getText().toString();
        breeder.customer_business.web = tiWeb.getText().toString();

        breeder.note = etNote.getText().toString();
    }

    @Override
    public boolean validate() {
        // Each failing check below only sets isValid to false, never back to true, so every check
        // runs and adds its message, and a single failure keeps the result false.
        super.validate();

        ArrayList<EditText> list = new ArrayList<>();
        list.add(tiFirstname);
        list.add(tiSurname);
        list.add(tiStreet);
        list.add(tiHsnr);
        list.add(tiZip);
        list.add(tiCity);
        list.add(tiState);
        list.add(tiCountry);
        list.add(tiEmail);

        // Company name becomes required only in the business edition, matching the visible
        // business block.
        if (appManager.isAppVersionBusiness()) {
            list.add(tiCompanyName);
        }

        if (Validate.isEmpty(list, getString(R.string.missing_value))) {
            isValid = false;
        }

        if (Validate.isZero(spinnerSalutation, getString(R.string.no_selection))) {
            isValid = false;
        }

        if (!Validate.isEmailValid(tiEmail, getString(R.string.invalid_email_address))) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toolbar up arrow acts like back; every menu item is reported as handled by returning
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


    private void update() {
        // The progress dialog is shown first and closed again at once if a save is already running
        // or the API domain is unreachable, so a second tap during a save sends nothing.
        showProgressDialog(getString(R.string.data_creating_account_msg));

        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {

            // Flags are set before the thread starts, so the guard above sees a save in flight.
            // isDataSaved starts false, so any early failure ends in the error alert.
            isSavingData = true;
            isDataSaved = false;

            new Thread(() -> {
                try {
                    // The form is read into the view model again on the worker thread, then copied
                    // field by field into the request body.
                    setDataFromForm();
                    User user = checkoutViewModel.getUser();
                    Breeder breeder = checkoutViewModel.getBreeder();
                    Address address = checkoutViewModel.getBreeder().address;

                    AccountCreateDTO accountCreateDTO = new AccountCreateDTO();
                    accountCreateDTO.salutation = user.salutation;
                    accountCreateDTO.forename = user.name;
                    accountCreateDTO.surname = user.surname;
                    accountCreateDTO.phone = user.phone;
                    accountCreateDTO.street = address.street;
                    accountCreateDTO.hsnr = address.hsnr;
                    accountCreateDTO.city = address.city;
                    accountCreateDTO.zip = address.zip;
                    accountCreateDTO.state = address.state;
                    accountCreateDTO.country = address.country;
                    accountCreateDTO.vatID = breeder.customer_business.vatID;
                    accountCreateDTO.company_name = breeder.customer_business.company_name;
                    accountCreateDTO.legal_form = breeder.customer_business.legal_form;
                    accountCreateDTO.web = breeder.customer_business.web;
                    accountCreateDTO.note = breeder.note;

                    Gson gson = new GsonBuilder().create();

                    // Send data to API
                    ZeyHorsesRestService factory = new ZeyHorsesRestService();
                    factory.setJsonParam(gson.toJson(accountCreateDTO));
                    // Sends a PUT to breeder/ plus the breeder id, e.g. breeder/42 for id 42, with
                    // the JSON body set above.
                    factory.setReqPUT().setRequestRoute("breeder/" + breeder.id);
                    restService = factory.create();

                    // It counts as saved only when the service is connected and the reply's
                    // success flag is set; anything else leaves isDataSaved false.
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, BreederRestResponse.class);
                        if (getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }

                    // Close connection
                    restService.disconnect();

                } catch (Exception e) {
                    // Any failure while building or sending marks the service as having had
                    // errors, and the alert branch below then runs.
                    e.printStackTrace();
                    setServiceHadErrors(true);
                }

                // Closing the dialog, resetting the flag and handling the result touch the UI, so
                // they run on the main thread after the request ends.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    if (isDataSaved) {
                        final BreederRestResponse resp = (BreederRestResponse) getRestResponse();
                        // The reply's user and breeder are copied into the logged-in user before
                        // this screen closes, so other screens show the new data.
                        appManager.getLoggedInUser().setProperties(resp.user);
                        appManager.getLoggedInUser().breeder.setProperties(resp.breeder);

                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_account_create_msg));
                    }
                });

            }).start();

        } else {
            // No request was started, so only the dialog opened above needs closing.
            hideProgressDialog();
        }

    }
}
