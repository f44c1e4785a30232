/*
 * Gives activities shared helpers for REST calls, dialogs, navigation intents, keyboard control
 * and filling form widgets. The error flag connects the service helpers: isServiceConnected and
 * setRestServiceResponse set it, and showServiceHadErrors reads it, together with the parsed
 * response, to build one HTML alert. Dialog helpers reuse one alert builder and keep the last
 * progress dialog so it can be dismissed before an alert appears. The widget setters swallow
 * exceptions and fall back to an empty, unchecked or first-item state.
 */
package de.norbenor.core.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.vo.RestResponseBase;
import de.smarthorses.R;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Base activity with helpers for REST service responses, dialogs, keyboard handling and form inputs.
 */
public abstract class GsdActivityBase extends AppCompatActivity {

    /**
     * Read from the "action" intent extra in onCreate; null until then or when the extra is
     * absent.
     */
    private GsdIntentAction obtainedIntentAction;
    /**
     * Shared error state: set by isServiceConnected and setRestServiceResponse, reset on each
     * onCreate, and read by showServiceHadErrors.
     */
    private boolean isServiceHadErrors = false;
    public GsdServiceBase restService;
    private RestResponseBase restResponse;
    private ProgressDialog progressDialog;
    private AlertDialog.Builder alertDialog;
    /**
     * Zero means the density has not been read yet; dpToPx fills it on first use.
     */
    private float displayDensity = 0;
    public StringBuilder validateErrorMsg;
    public boolean isValid = true;

    protected boolean isLoadingData = false;
    public boolean isDataLoaded = false;
    protected boolean isUpdatingData = false;
    protected boolean isDataUpdated = false;
    protected boolean isSavingData = false;
    protected boolean isDataSaved = false;
    protected boolean isDeletingData = false;
    protected boolean isDataDeleted = false;
    protected boolean isUploadingData = false;
    protected boolean isDataUploaded = false;
    protected boolean isDownloadingData = false;
    protected boolean isDataDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra gives null when no "action" extra was sent, which getIntentAction
        // later replaces with NO_ACTION.
        obtainedIntentAction = (GsdIntentAction) getIntent().getSerializableExtra("action");
        isServiceHadErrors = false;
    }

    protected GsdIntentAction getIntentAction() {
        // Falls back lazily, so callers never receive null even if onCreate found no extra.
        if(obtainedIntentAction == null) {
            obtainedIntentAction = GsdIntentAction.NO_ACTION;
        }
        return obtainedIntentAction;
    }

    protected void showSimpleAlert(String message) {
        // The builder is created once and reused, so each call overwrites the message and button
        // set by the previous call before show() builds a new dialog.
        if(alertDialog == null)
            alertDialog = new AlertDialog.Builder(this);
        // A null or empty message shows nothing at all.
        if(message != null && message.length() > 0) {
            // The message is parsed as HTML, which is why callers join parts with "<br />" tags.
            alertDialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            alertDialog.setPositiveButton(
                    "OK",
                    (dialog, id) -> dialog.cancel());
            alertDialog.show();
        }
        return;
    }

    protected void showProgressDialog(String message) {
        // The dialog is indeterminate, and "..." is appended to the message; the reference is kept
        // so hideProgressDialog can dismiss it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), message + "...", true);
    }

    protected void hideProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean isServiceConnected() {
        // The flag is set first and cleared only on success, so a missing service or an
        // unreachable server leaves it true for showServiceHadErrors.
        isServiceHadErrors = true;
        if(restService != null && restService.isServerConnected()) {
            isServiceHadErrors = false;
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isServiceHadErrors() { return isServiceHadErrors; }

    public void setServiceHadErrors(boolean value) { isServiceHadErrors = value; }

    public void showServiceHadErrors() {
        showServiceHadErrors(true);
    }

    public void showServiceHadErrors(boolean showLastRestMessage) {
        // The progress dialog is dismissed first so the alert is not hidden behind it.
        hideProgressDialog();
        if(isServiceHadErrors) {
            String alertMessage = getString(R.string.error_http_connection_msg);
            // Status and server message are added only when a response was parsed; for example,
            // status 500 with msg "timeout" adds two extra lines under the generic connection
            // error.
            if(showLastRestMessage && getRestResponse() != null) {
                alertMessage += "<br />Response Status: " + getRestResponse().status;
                if(getRestResponse().msg != null && getRestResponse().msg.length() > 0) {
                    alertMessage += "<br /><b>--ERROR MESSAGE--</b><br />" + getRestResponse().msg;
                }
            }
            showSimpleAlert(alertMessage);
        }
        return;
    }

    public int dpToPx(int dp) {
        // Reads the display density once and caches it for later calls.
        if(displayDensity == 0) {
            displayDensity = getResources().getDisplayMetrics().density;
        }
        // Rounds half up: with density 1.5, 3 dp gives 4.5 and returns 5; with density 2.75, 16 dp
        // returns 44.
        return Math.round(dp * displayDensity);
    }

    protected void openInBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            /** Let the user choose the app that opens the url **/
            startActivity(Intent.createChooser(intent, getString(R.string.browser_chooser_title)));
        }
        catch (Exception ex){
            Log.e("ERROR_RAPID","openInBrowser");
            return;
        }
    }

    protected void openInPlayStore(String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Restricting the intent to this package means startActivity throws when that app is
            // absent; the exception is only logged, with no browser fallback.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
        catch (Exception ex){
            Log.e("ERROR","openInPlayStore");
            return;
        }
    }

    private void setRestResponse(RestResponseBase restResponse) { this.restResponse = restResponse; }

    public <T> void setRestServiceResponse(GsdServiceBase service, Class<T> clazz) {
        Gson gson = new GsonBuilder().create();
        /** Map the service result to the given response class **/
        RestResponseBase obj = (RestResponseBase)gson.fromJson(service.getJsonString(), clazz);
        if(obj != null) {
            /** Server sent a response object **/
            setRestResponse(obj);
        }
        else {
            /** No response object: mark the error and map the error string instead **/
            setServiceHadErrors(true);
            // The error body is parsed into the same class, so the stored response may still be
            // null when both strings are empty.
            String msg = service.getErrorString();
            obj = (RestResponseBase)gson.fromJson(msg, clazz);
            setRestResponse(obj);
        }
    }

    public RestResponseBase getRestResponse() { return restResponse; }

    public void setSpinnerValue(String value, Spinner spinner) {
        try {
            if(value != null && value.length() > 0) {
                Adapter adapter = spinner.getAdapter();
                // The loop does not stop at a match, so when several items equal the value the
                // last one stays selected; with no match the selection is left unchanged.
                for(int i = 0, l = adapter.getCount(); i < l; i++) {
                    // Items are compared with equals against the String, so adapters holding
                    // non-String items never match.
                    if(adapter.getItem(i).equals(value)) {
                        spinner.setSelection(i);
                    }
                }
            }
            else {
                spinner.setSelection(0);
            }
        }
        catch (Exception e) {
            spinner.setSelection(0);
        }
    }

    public void setSpinnerValue(int selectionIndex, Spinner spinner) {
        try {
            spinner.setSelection(selectionIndex);
        }
        catch (Exception e) {
            spinner.setSelection(0);
        }
    }

    public void setSpinnerValue(String value, String defaultValue, Spinner spinner) {
        if(value != null && value.length() > 0) {
            setSpinnerValue(value, spinner);
        }
        else {
            setSpinnerValue(defaultValue, spinner);
        }
    }

    public void setTextInputValue(String value, EditText input) {
        try {
            input.setText(value);
        }
        catch (Exception e) {
            input.setText("");
        }
    }

    public void setTextInputValue(String value, String defaultValue, EditText input) {
        if(value != null && value.length() > 0) {
            setTextInputValue(value, input);
        }
        else {
            setTextInputValue(defaultValue, input);
        }
    }

    public void setTextInputValue(int value, EditText input) {
        try {
            input.setText(String.valueOf(value));
        }
        catch (Exception e) {
            input.setText("");
        }
    }

    public void setTextInputValue(int value, EditText input, boolean nullValueRepresentIntegerDefaultValue) {
        // With the flag set, zero is treated as "no value" and shown as an empty field.
        if(value == 0 && nullValueRepresentIntegerDefaultValue) {
            input.setText("");
        }
        else {
            setTextInputValue(value, input);
        }
    }

    public void setTextInputValue(int value, int integerDefaultValue, EditText input) {
        // Only positive values are shown; zero and negatives use the default, so -3 with default 1
        // displays "1".
        if(value > 0) {
            setTextInputValue(value, input);
        }
        else {
            setTextInputValue(integerDefaultValue, input);
        }
    }

    public void setTextViewValue(String value, TextView textView) {
        try {
            // A null or empty value leaves the current text untouched rather than clearing it.
            if(value != null && value.length() > 0) {
                textView.setText(value);
            }
        }
        catch (Exception e) {
            textView.setText("");
        }
    }

    public void setTextViewValue(String value, String defaultValue, TextView textView) {
        // When both value and default are empty the view keeps its existing text.
        if(value != null && value.length() > 0) {
            setTextViewValue(value, textView);
        }
        else {
            setTextViewValue(defaultValue, textView);
        }
    }

    public void setTextViewValue(int value, TextView textView) {
        try {
            textView.setText(String.valueOf(value));
        }
        catch (Exception e) {
            textView.setText("");
        }
    }

    public void setTextViewValue(CharSequence value, TextView textView) {
        try {
            textView.setText(value);
        }
        catch (Exception e) {
            textView.setText("");
        }
    }

    public void setCheckBoxValue(boolean isChecked, CheckBox checkbox) {
        try {
            checkbox.setChecked(isChecked);
        }
        catch (Exception e) {
            checkbox.setChecked(false);
        }
    }

    public void setRadioButtonValue(boolean isChecked, RadioButton radioButton) {
        try {
            radioButton.setChecked(isChecked);
        }
        catch (Exception e) {
            radioButton.setChecked(false);
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Runs a single ping as a system process and blocks until it ends; only exit code 0 counts as
     * reachable. The process and its streams are released afterwards.
     */
    private boolean isConnected(String url) {
        // Runtime.exec splits this string on whitespace, so url must be a single host token; the
        // call blocks the calling thread until ping ends.
        String cmd = "ping -c 1 " + url;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            return (process.waitFor() == 0);
        } catch (InterruptedException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public boolean isServiceAvailable(String url) {
        // Short-circuits, so the blocking ping runs only when the system reports an active
        // connected network.
        if(isNetworkConnected() && isConnected(url)) {
            return true;
        }
        // On failure the progress dialog is dismissed before the alert, so callers can simply
        // return after a false result.
        hideProgressDialog();
        showSimpleAlert(getString(R.string.error_service_not_available_msg));
        return false;
    }

    private boolean isInternetAvailable(String url)
    {
        boolean flag = false;
        try
        {
            flag = !InetAddress.getByName(url).equals("");

        }
        catch (Exception e)
        {
            flag = false;
        }

        return flag;

    }

    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null) {
            // Hiding is attempted only while the input method is accepting text and some view
            // holds focus; otherwise the call does nothing.
            boolean isKeyboardUp = inputManager.isAcceptingText();
            View focusView = getCurrentFocus();//Checking for any focused view
            if (focusView != null && isKeyboardUp) {
                inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        return;
    }

    public void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null) {
            inputManager.isAcceptingText();
            View focusView = getCurrentFocus();//Checking for any focused view
            // Needs a focused view; with no focus the keyboard is not requested.
            if (focusView != null) {
                inputManager.showSoftInput(focusView, 0);
            }
        }
        return;
    }

    public boolean validate() {
        // Resets validity and starts the error text with the generic invalid-data message, so
        // later checks can append reasons; this version always returns true.
        isValid = true;
        validateErrorMsg = new StringBuilder();
        validateErrorMsg.append(getText(R.string.save_data_invalid_msg));
        return isValid;
    }

    public void shareText(String text, String subject, String dialogTitle) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick the target app; if no app can handle plain text, the
            // exception is logged and a share error alert is shown.
            startActivity(Intent.createChooser(intent, dialogTitle));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("ERROR", "on shareText()");
            showSimpleAlert(getString(R.string.error_share_msg));
        }

    }

}
