/*
 * Runs the sign-in screen: it fills the username and password fields from shared preferences,
 * checks that they are not empty, then posts them to auth/login on a background thread and acts on
 * the reply on the UI thread. A successful login stores the credentials and then routes the user
 * by licence and customer type: to licence renewal, to an alert that resets the app state, to an
 * update prompt, or to the start screen. onCreate also handles logout, invalid-token and
 * expired-licence intents by resetting the app manager. The isLoggingIn flag keeps a second tap
 * from starting a parallel request.
 */
package de.norbenor.smarthorses.modules.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.DashboardActivity;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.AccountLicenceSelectorActivity;
import de.norbenor.smarthorses.modules.account.AccountRenewActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.horses.api.HorseCategoryID;
import de.norbenor.smarthorses.modules.login.vo.LoginRestResponse;

import java.util.ArrayList;

import org.json.JSONObject;

//------------------------------------------------------------------------------------------------------------------------------------------------------
//  Activity-Klasse [Login]
//------------------------------------------------------------------------------------------------------------------------------------------------------
public class LoginActivity extends ZeyHorsesActivityBase implements View.OnClickListener {
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Parameters
    //--------------------------------------------------------------------------------------------------------------------------------------------------------

    EditText etPassword;
    EditText etUsername;
    TextView tvAppMode;

    private ImageView ivLogo;
    Boolean logoutSuccess = false;

    /**
     * Set before the login thread starts and cleared on the UI thread when it ends; login ignores
     * taps while it is true.
     */
    private boolean isLoggingIn=false;
    private boolean isLoggingOut=false;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Events
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Button btn=findViewById(R.id.btn_login);
        btn.setOnClickListener(this);

        ivLogo=findViewById(R.id.iv_logo);

        etUsername=findViewById(R.id.et_username);
        etPassword=findViewById(R.id.et_password);

        TextView tvVersion=findViewById(R.id.tv_version);
        // Joins the localized version label, a colon and AppManager.APP_VERSION_NAME.
        tvVersion.setText(getText(R.string.version)+": "+AppManager.APP_VERSION_NAME);

        tvAppMode=findViewById(R.id.tv_app_mode);
        tvAppMode.setText(appManager.getBuildTypeLabel());

        // The intent action says why this screen was opened; each named case clears the app
        // manager's state, the two error cases also show an alert, and any other action leaves the
        // state as it is.
        switch(getIntentAction()){
            case Logout:{
                logout();
                break;
            }
            case TokenInvalid:{
                tokenInvalidLogout();
                break;
            }
            case LicenceExpired:{
                licenceExpiredLogout();
                break;
            }
            default:{
                break;
            }
        }

        // Business builds show the pro logo, all others the standard one.
        if(appManager.isAppVersionBusiness()){
            ivLogo.setImageResource(R.drawable.smart_horses_pro_logo);
        }else{
            ivLogo.setImageResource(R.drawable.smart_horses_logo);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> ZeyHorsesActivityBase
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean validate() {
        // super.validate runs first; this method can only set isValid to false, so the result is
        // false when Validate.isEmpty finds either field empty, and otherwise whatever isValid
        // already holds.
        super.validate();

        ArrayList<EditText> ti_list = new ArrayList<EditText>();

        ti_list.add(etUsername);
        ti_list.add(etPassword);

        if (Validate.isEmpty(ti_list, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Asks whether to update: Yes dismisses the dialog and opens the app's Play Store address in a
     * browser without starting the dashboard, while Abort dismisses it and continues to the start
     * screen.
     */
    protected void showUpdateMessage() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                openInBrowser(appManager.getAppPlayStoreURL());

            }
        };

        DialogInterface.OnClickListener dialogClickListenerNoClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                startDashboard();

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.update_app_confirm_msg)
                .setPositiveButton(getText(R.string.yes), dialogClickListener)
                .setNegativeButton(getText(R.string.abort), dialogClickListenerNoClick)
                .show();

    }
    /**
     * Used for the TokenInvalid intent action: shows the reason and clears the app manager's
     * state.
     */
    private void tokenInvalidLogout() {
        showSimpleAlert(getString(R.string.error_msg_token_invalid));
        appManager.reset();
    }

    private void licenceExpiredLogout() {
        showSimpleAlert(getString(R.string.error_msg_licence_expired));
        appManager.reset();

    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Resets the app manager every time the screen comes to the front, not only on first
        // creation, so returning here discards whatever the app manager held.
        appManager.reset();

        try{
            // Reads the same private preference file that saveCredentialsToSharedPreferences
            // writes; keys are looked up in their Base64Util.encrypt form, missing keys yield an
            // empty string, and stored values pass through Base64Util.decrypt before they fill the
            // fields.
            SharedPreferences sharedPreferences=getSharedPreferences("gsd_mobile_app",MODE_PRIVATE);

            String username=sharedPreferences.getString(Base64Util.encrypt("username"), "");
            String password=sharedPreferences.getString(Base64Util.encrypt("password"), "");

            etUsername.setText(Base64Util.decrypt(username));
            etPassword.setText(Base64Util.decrypt(password));

        }catch (Exception ex){
            // Any failure while reading or decoding is only logged, and the fields keep whatever
            // they held before.
            Log.e("ERROR:","Credentials Read from Prefs");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled, and it calls login only when validate passes.
        switch (v.getId()){
            case R.id.btn_login:{
                if (validate()) {
                    login();
                }
                break;
            }

        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> OnClick
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    private void startDashboard() {
        // Business builds open DashboardActivity; other builds first clear the horses view model
        // and select the ALL category, then open HorsesActivity. finish removes the login screen
        // from the back stack.
        Intent i;

        if(appManager.isAppVersionBusiness()) {
            i = new Intent(this, DashboardActivity.class);
        }else{
            horsesVModel.reset();
            horsesVModel.setSelectedCategoryId(HorseCategoryID.ALL);

            i = new Intent(this, HorsesActivity.class);
        }

        startActivity(i);
        finish();
    }

    /**
     * Used for the Logout intent action; unlike the two error cases, it shows no alert.
     */
    private void logout(){
        appManager.reset();
    }

    public void onBtnNewCustomerClick(View v) {
        // Flags a checkout as in progress before opening the licence selector for a new account.
        appManager.setCheckoutProcessActive(true);

        Intent i = new Intent(this, AccountLicenceSelectorActivity.class);
        startActivity(i);
    }

    public void onBtnPasswordForgotClick(View v){
        Intent i = new Intent(this, LoginForgotPasswordEditorActivity.class);
        startActivity(i);
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> Online-Commands
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    private void login() {
        // The request starts only when no login is running and isServiceAvailable reports the API
        // domain reachable; otherwise the progress dialog is hidden, though this call never showed
        // it in that branch.
        if(!isLoggingIn && isServiceAvailable(appManager.getApiDomainName())){
            showProgressDialog(getString(R.string.login_msg));

            isLoggingIn=true;

            // Network work runs on a new thread; the request body is a JSON object holding the
            // username and password from the fields, posted to auth/login.
            new Thread(() -> {
                try{
                    JSONObject jsonRequest=new JSONObject();
                    jsonRequest.put("username", etUsername.getText().toString());
                    jsonRequest.put("password", etPassword.getText().toString());

                    restService = new ZeyHorsesRestService()
                            .setReqPOST()
                            .create("auth/login", jsonRequest);

                    // The response is parsed into LoginRestResponse only when connected; success
                    // true hands the data to appManager.setupLoginData, while success false marks
                    // the service as failed.
                    if(isServiceConnected()) {

                        setRestServiceResponse(restService, LoginRestResponse.class);

                        if(getRestResponse().success){
                            appManager.setupLoginData((LoginRestResponse) getRestResponse());
                        }else {
                            setServiceHadErrors(true);
                        }
                    }
                    restService.disconnect();
                }catch (Exception ex){
                    // Any exception, such as a JSON or network failure, marks the service as
                    // failed so the UI step shows an error.
                    ex.printStackTrace();
                    setServiceHadErrors(true);
                }

                // Results are handled on the UI thread, where the progress dialog is hidden and
                // isLoggingIn is cleared before any branch runs, so a new attempt is possible
                // afterwards.
                runOnUiThread(() -> {

                    hideProgressDialog();

                    isLoggingIn=false;

                    if(isServiceHadErrors()){

                        try{
                            // Chooses the error text: a non-empty server error is appended after a
                            // line break to the login-failed message; otherwise a status strictly
                            // between 400 and 500 (for example 401) gives the plain login-failed
                            // message, and anything else, such as 400, 500 or a missing response,
                            // falls back to showServiceHadErrors.
                            if(getRestResponse()!=null){
                                if(getRestResponse().error!=null && getRestResponse().error.length()>0){
                                    showSimpleAlert(getString(R.string.error_login_faild_msg)+"<br>"+getRestResponse().error);
                                }else if(getRestResponse().status>400 && getRestResponse().status<500) {
                                    showSimpleAlert(getString(R.string.error_login_faild_msg));
                                }else{
                                    showServiceHadErrors();
                                }
                            }else{
                                showServiceHadErrors();
                            }
                        }catch (Exception e){
                            // Any exception while reading the response also falls back to the
                            // generic service error.
                            showServiceHadErrors();
                        }

                    }else {
                        // Credentials are saved as soon as the login succeeds, before the licence
                        // and customer checks, so they are stored even if a later check rejects
                        // the user.
                        if(appManager.isLoggedIn()) {

                            saveCredentialsToSharedPreferences();

                            // A missing breeder licence starts the checkout and opens licence
                            // renewal instead of the start screen.
                            if(appManager.getBreederLicence()==null){
                                appManager.setCheckoutProcessActive(true);

                                Intent i = new Intent(this, AccountRenewActivity.class);
                                startActivity(i);

                            }else if (appManager.isAppVersionBusiness()&&appManager.getLoggedInUser().breeder.isPrivateCustomer()) {
                                // A private customer in the business build, or a business customer
                                // in the standard build, is rejected: the app manager is reset and
                                // an alert names the mismatch.
                                appManager.reset();
                                showSimpleAlert(getString(R.string.error_login_wrong_customer_app_version_private_msg));

                            } else if (appManager.isAppVersionStandard()&&appManager.getLoggedInUser().breeder.isBusinessCustomer()) {
                                appManager.reset();
                                showSimpleAlert(getString(R.string.error_login_wrong_customer_app_version_business_msg));

                            } else {

                                // Only a user who passes every check above reaches this point;
                                // when a newer version exists, the prompt comes first, and the
                                // dashboard opens only from its Abort button.
                                if (appManager.isNewVersionAvailable()) {
                                    showUpdateMessage();
                                } else {
                                    startDashboard();
                                }
                            }
                        }else{
                            // A request without service errors that still leaves the app manager
                            // logged out is reported through showServiceHadErrors(true).
                            showServiceHadErrors(true);
                        }
                    }
                });
            }).start();
        }else {
            hideProgressDialog();
        }
    }

    /**
     * Writes to the same private preference file that onResume reads, with both keys and values
     * passed through Base64Util.encrypt; apply commits the change asynchronously.
     */
    private void saveCredentialsToSharedPreferences(){
        SharedPreferences sharedPreferences = getSharedPreferences("gsd_mobile_app", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(Base64Util.encrypt("username"), Base64Util.encrypt(etUsername.getText().toString()));
        editor.putString(Base64Util.encrypt("password"), Base64Util.encrypt(etPassword.getText().toString()));
        editor.apply();

    }

    @Override
    public void onBackPressed() {
        //nothing to do, back navigation is disabled
    }
}
