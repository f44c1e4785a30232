/*
 * Screen for changing the account password. It prefills the username and current password from
 * stored credentials, checks that every field is filled and that both new entries match, then
 * posts username, old and new password to the auth change route on a worker thread. On success the
 * credentials from the server's reply replace the stored ones and the user is sent to login;
 * otherwise an error alert is shown.
 */
package de.norbenor.smarthorses.modules.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.vo.AccountCreatedRestResponse;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class AccountChangePasswordEditorActivity extends ZeyHorsesActivityBase {

    private EditText tiUsername, tiOldPassword;
    private EditText tiNewPassword;
    private EditText tiNewPasswordRepeat;

    private AccountCheckoutViewModel checkoutViewModel = AccountCheckoutViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_password_editor);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tiUsername = findViewById(R.id.ti_username);
        tiOldPassword = findViewById(R.id.ti_old_password);
        tiNewPassword = findViewById(R.id.ti_new_password);
        tiNewPasswordRepeat = findViewById(R.id.ti_new_password_repeat);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Credentials live in private shared preferences, with both key and value passed through
        // Base64Util. Reading applies the same transform to the key and the reverse one to the
        // value. Any exception is logged and the fields keep their contents.
        try {
            SharedPreferences prefs = getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE);
            String usernameEncrypted = prefs.getString(Base64Util.encrypt("username"), "");
            String passwordEncrypted = prefs.getString(Base64Util.encrypt("password"), "");
            tiUsername.setText(Base64Util.decrypt(usernameEncrypted));
            tiOldPassword.setText(Base64Util.decrypt(passwordEncrypted));
        } catch (Exception e) {
            Log.e("ERROR:", "Credentials Read from Prefs");
        }


    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    public void onBtnSaveClick(View view) {
        if (validate()) {
            updatePassword();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    @Override
    public boolean validate() {
        super.validate();

        ArrayList<EditText> list = new ArrayList<>();
        list.add(tiUsername);
        list.add(tiOldPassword);
        list.add(tiNewPassword);
        list.add(tiNewPasswordRepeat);

        if (Validate.isEmpty(list, getString(R.string.missing_value))) {
            isValid = false;
        }

        // Adds a mismatch message when the new password and its repeat differ; the br tag
        // separates it from any messages already collected.
        if (!tiNewPassword.getText().toString().equals(tiNewPasswordRepeat.getText().toString())) {
            isValid = false;
            validateErrorMsg.append("<br>");
            validateErrorMsg.append(getString(R.string.error_password_change_not_equal_msg));
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


    private void updatePassword() {
        // The progress dialog is shown, then closed at once if a save is already running or the
        // API domain is unreachable.
        showProgressDialog(getString(R.string.data_creating_account_msg));

        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {

            isSavingData = true;
            isDataSaved = false;

            new Thread(() -> {
                try {
                    // The request body carries the typed username, the current password under
                    // password, and the new one under new_password.
                    JSONObject jso = new JSONObject();
                    jso.put("username", tiUsername.getText().toString());
                    jso.put("password", tiOldPassword.getText().toString());
                    jso.put("new_password", tiNewPassword.getText().toString());

                    // Send data to API
                    restService = new ZeyHorsesRestService()
                            .setReqPOST()
                            .create("auth/change", jso);

                    // The change counts only with a connected service and a reply whose success
                    // flag is set.
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, AccountCreatedRestResponse.class);
                        if (getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }

                    // Close connection
                    restService.disconnect();
                } catch (Exception e) {
                    // Errors are flagged on the service; isDataSaved stays false, so the error
                    // alert follows.
                    e.printStackTrace();
                    setServiceHadErrors(true);
                }

                // The result is handled on the UI thread once the request is done.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;

                    if (isDataSaved) {
                        final AccountCreatedRestResponse resp = (AccountCreatedRestResponse) getRestResponse();
                        SharedPreferences prefs = getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();

                        // Stored credentials are replaced by the reply's username and password,
                        // written under the same transformed keys that onResume reads. With a null
                        // reply the old entries stay.
                        if (resp != null) {
                            editor.putString(Base64Util.encrypt("username"), Base64Util.encrypt(resp.username));
                            editor.putString(Base64Util.encrypt("password"), Base64Util.encrypt(resp.password));
                            editor.apply();
                        }

                        // Goes to the login screen whether or not new credentials were stored.
                        finishAndStartLoginActivity();
                    } else {
                        showSimpleAlert(getString(R.string.error_save_msg));
                    }
                });

            }).start();

        } else {
            // No request was started, so only the dialog needs closing.
            hideProgressDialog();
        }

    }
}
