/*
 * Lets the user request a password reset by email: the save button checks the email field, then
 * posts it to auth/forgot on a background thread and reports the outcome on the UI thread.
 * isSavingData blocks a second request while one runs. isDataSaved, set only when the reply
 * reports success, decides between a confirmation dialog and an error alert. Confirming the dialog
 * hands off to finishAndStartLoginActivity.
 */
package de.norbenor.smarthorses.modules.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

//------------------------------------------------------------------------------------------------------------------------------------------------------
//  Activity-Klasse [Passwort vergessen]
//------------------------------------------------------------------------------------------------------------------------------------------------------
public class LoginForgotPasswordEditorActivity extends ZeyHorsesActivityBase {
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Parameters
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    private EditText tiEmail;

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Konstruktoren
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_forgot_password_editor);

        // Enables the up arrow in the action bar, which onOptionsItemSelected handles;
        // requireNonNull throws if the activity has no support action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tiEmail=findViewById(R.id.ti_email);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> OnClick
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    /**
     * A failed check shows the collected text of validateErrorMsg instead of sending anything.
     */
    public void onBtnSaveClick(View view) {
        if(validate()) {
            resetPassword();
        }else{
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> ZeyHorsesActivityBase
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean validate() {
        // super.validate runs first; this method can only set isValid to false, which it does when
        // Validate.isEmpty reports the email field empty.
        super.validate();

        ArrayList<EditText> ti_list = new ArrayList<>();

        ti_list.add(tiEmail);

        if (Validate.isEmpty(ti_list, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling; both the up arrow and the back button in
        // the layout end here.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes back; every item, including ones not matched here, is reported as
        // handled by returning true.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return true;
    }


    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //  Functions -> Online
    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    private void resetPassword() {
        // The progress dialog is shown before the guard, so the else branch must hide it again
        // when a save is already running or the service is unavailable.
        showProgressDialog(getString(R.string.data_creating_account_msg));

        if(!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            isSavingData = true;
            // isDataSaved is cleared for each attempt so a result from an earlier request cannot
            // count as success.
            isDataSaved = false;

            new Thread(() -> {
                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("email", tiEmail.getText().toString());

                    restService = new ZeyHorsesRestService()
                            .setReqPOST()
                            .create("auth/forgot", jsonRequest);

                    // Only a connected request is parsed; isDataSaved stays false for an
                    // unconnected service or for a reply whose success flag is false.
                    if (isServiceConnected()) {

                        setRestServiceResponse(restService, RestResponseBase.class);

                        if(getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception ex) {
                    // An exception marks the service as failed, and because isDataSaved stays
                    // false, the error alert follows.
                    ex.printStackTrace();
                    setServiceHadErrors(true);
                }

                runOnUiThread(() -> {

                    // Back on the UI thread, the dialog is hidden and isSavingData is cleared
                    // before the outcome is shown, which allows another attempt.
                    hideProgressDialog();

                    isSavingData = false;

                    // Success shows a confirmation whose OK button dismisses it and calls
                    // finishAndStartLoginActivity; any other outcome shows the generic save error.
                    if (isDataSaved) {
                        DialogInterface.OnClickListener dialogClickListenerOKClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                finishAndStartLoginActivity();
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.password_reset_executed_msg)
                                .setPositiveButton(getText(R.string.ok), dialogClickListenerOKClick)
                                .show();
                    } else {
                        showSimpleAlert(getString(R.string.error_save_msg));
                    }

                });
            }).start();
        }else {
            hideProgressDialog();
        }
    }
}
