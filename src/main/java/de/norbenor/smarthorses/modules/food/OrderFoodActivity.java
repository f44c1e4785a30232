/*
 * Sends a feed order request. The user ticks feed types and enters an email and a note, and Send
 * posts them as JSON to the "food/request" route. validate must pass first: it requires at least
 * one ticked box and a non-empty email and note, and the collected validateErrorMsg appears in a
 * single alert. onResume prefills the email from shared preferences, and a successful send stores
 * the typed email there for the next visit. The request runs on a background thread, after which
 * the UI thread either closes the screen or shows an error.
 */
package de.norbenor.smarthorses.modules.food;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.norbenor.core.utils.Base64Util;
import de.norbenor.core.utils.Validate;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderFoodActivity extends ZeyHorsesActivityBase {

    TextView tvVersion;
    TextView tvAppMode;

    private CheckBox cbOats;
    private CheckBox cbHay;
    private CheckBox cbStraw;
    private CheckBox cbCereal;
    private CheckBox cbOthers;
    private EditText tiEmail;
    private EditText etNotes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_food);

        cbOats = findViewById(R.id.cb_oats);
        cbHay = findViewById(R.id.cb_hay);
        cbStraw = findViewById(R.id.cb_straw);
        cbCereal = findViewById(R.id.cb_cereal);
        cbOthers = findViewById(R.id.cb_others);
        tiEmail = findViewById(R.id.ti_email);
        etNotes = findViewById(R.id.et_note);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // read email from shared prefs if available
        try {
            SharedPreferences prefs = getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE);
            // The key and the stored value both pass through Base64Util, matching how sendData
            // writes them. A missing entry yields the empty default, and any exception is only
            // logged, leaving the field unchanged.
            String tmpEmail = prefs.getString(Base64Util.encrypt("food_order_email"), "");
            tiEmail.setText(Base64Util.decrypt(tmpEmail));
        } catch (Exception e) {
            Log.e("ERROR:", "Email Read from Prefs");
        }
    }

    public void onBtnBackClick(View v) {
        finish();
    }

    @Override
    public boolean validate() {
        // Each check below can only clear isValid, never set it. Every check therefore runs, and a
        // single failure makes the whole form invalid.
        super.validate();

        ArrayList<CheckBox> al = new ArrayList<CheckBox>();
        al.add(cbOats);
        al.add(cbHay);
        al.add(cbStraw);
        al.add(cbCereal);
        al.add(cbOthers);

        if (!Validate.minOneSelected(al, getString(R.string.select_min_one))) {
            isValid = false;
        }

        if (Validate.isEmpty(tiEmail, getString(R.string.missing_value))) {
            isValid = false;
        }
        if (Validate.isEmpty(etNotes, getString(R.string.missing_value))) {
            isValid = false;
        }

        return isValid;
    }

    public void onBtnSendClick(View v) {
        if (validate()) {
            sendData();
        } else {
            showSimpleAlert(validateErrorMsg.toString());
        }
    }

    /**
     * Joins the labels of ticked boxes in box order with commas and no spaces. For example,
     * ticking oats and straw gives the oats label, a comma, then the straw label; ticking nothing
     * gives an empty string.
     */
    private String getCheckedFoodAsString() {
        List<String> selectedFood = new ArrayList<>();

        // add selected values
        if (cbOats.isChecked()) selectedFood.add(getString(R.string.oats));
        if (cbHay.isChecked()) selectedFood.add(getString(R.string.hay));
        if (cbStraw.isChecked()) selectedFood.add(getString(R.string.straw));
        if (cbCereal.isChecked()) selectedFood.add(getString(R.string.cereal));
        if (cbOthers.isChecked()) selectedFood.add(getString(R.string.others));

        return TextUtils.join(",", selectedFood);
    }

    private void sendData() {
        showProgressDialog(getString(R.string.data_saving_msg));
        // The dialog is shown before the guard, so the else branch hides it when a send is already
        // running or the service is unavailable.
        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            isSavingData = true;
            isDataSaved = false;

            new Thread(() -> {
                try {
                    // send food request to server
                    ZeyHorsesRestService service = new ZeyHorsesRestService();
                    //--- define JSON to send --------------------------------------
                    JSONObject postData = new JSONObject();
                    // Field values are read when the send runs. The food entry is the comma-joined
                    // label string, not a JSON array.
                    postData.put("email", tiEmail.getText().toString());
                    postData.put("food", getCheckedFoodAsString());
                    postData.put("note", etNotes.getText().toString());

                    service.setJsonParam(postData);
                    service.setReqPOST().setRequestRoute("food/request");
                    restService = service.create();

                    // isDataSaved becomes true only for a connected call whose response reports
                    // success. Exceptions also mark the service as having errors.
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, RestResponseBase.class);
                        if (getRestResponse().success) {
                            isDataSaved = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    setServiceHadErrors(true);
                }

                //-----------------------------------------------
                // finish sending
                //-----------------------------------------------
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;
                    if (isServiceSuccess(true) && isDataSaved) {

                        // save email in shared prefs
                        SharedPreferences.Editor editor = getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE).edit();
                        // The email is stored only after a successful send, under the same encoded
                        // key that onResume reads.
                        editor.putString(Base64Util.encrypt("food_order_email"), Base64Util.encrypt(tiEmail.getText().toString()));
                        editor.apply();

                        finish();
                    } else {
                        showSimpleAlert(getString(R.string.error_save_msg));
                    }
                });
            }).start();
        } else {
            hideProgressDialog();
        }
    }

}
