/*
 * Edits one horse's feed plan. onCreate binds five text inputs, and refreshView sets editorHorse
 * from the view model and fills the inputs from its food; saveHorse later needs editorHorse for
 * both the copy and the route id. Saving copies editorHorse into a new Horse, replaces its food
 * with the typed values, and sends it as JSON in a PUT on a background thread. The UI thread then
 * hides the progress dialog and either copies the server's returned horse into the selected horse
 * and closes the screen, or shows an error alert.
 */
package de.norbenor.smarthorses.modules.food;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.food.vo.Food;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorseRestResponse;

public class FoodEditorActivity extends ZeyHorsesActivityBase {

    private EditText tiOats;
    private EditText tiHay;
    private EditText tiStraw;
    private EditText tiCereal;
    private EditText tiOthers;

    private Horse editorHorse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_editor);

        tiOats = findViewById(R.id.ti_oats);
        tiHay = findViewById(R.id.ti_hay);
        tiStraw = findViewById(R.id.ti_straw);
        tiCereal = findViewById(R.id.ti_cereal);
        tiOthers = findViewById(R.id.ti_others);

        refreshView();
    }

    private void refreshView() {
        editorHorse = horsesVModel.editorHorse;
        Food hFood = editorHorse.food;
        setTextInputValue(hFood.oats, tiOats);
        setTextInputValue(hFood.hay, tiHay);
        setTextInputValue(hFood.straw, tiStraw);
        setTextInputValue(hFood.cereal, tiCereal);
        setTextInputValue(hFood.others, tiOthers);
    }

    public void onBtnBackClick(View v) {
        onBackPressed();
    }

    public void onBtnSaveClick(View v) {
        saveHorse();
    }

    /**
     * isSavingData blocks a second save while one is running. The progress dialog is shown before
     * that check, so the else branch must hide it again when the save is skipped.
     */
    private void saveHorse() {
        showProgressDialog(getString(R.string.data_saving_msg));
        if (!isSavingData && isServiceAvailable(appManager.getApiDomainName())) {
            isSavingData = true;
            isDataSaved = false;

            new Thread(() -> {
                try {
                    Food horseFood = new Food();
                    Horse saveHorse = new Horse();

                    saveHorse.setProperties(editorHorse);
                    // Typed text is stored as plain strings with no parsing, so an empty input
                    // saves an empty string.
                    horseFood.oats = tiOats.getText().toString();
                    horseFood.hay = tiHay.getText().toString();
                    horseFood.straw = tiStraw.getText().toString();
                    horseFood.cereal = tiCereal.getText().toString();
                    horseFood.others = tiOthers.getText().toString();
                    saveHorse.food.setProperties(horseFood);

                    // push horse to server
                    Gson gson = new GsonBuilder().create();
                    ZeyHorsesRestService service = new ZeyHorsesRestService();
                    service.setJsonParam(gson.toJson(saveHorse));
                    // The route carries the horse id; for example, id 42 gives "horse/42".
                    service.setReqPUT().setRequestRoute("horse/" + editorHorse.id);
                    restService = service.create();

                    // isDataSaved turns true only when the connection succeeds and the parsed
                    // response reports success. Any exception leaves it false and marks the
                    // service as having errors.
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, HorseRestResponse.class);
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
                // finish saving
                //-----------------------------------------------
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isSavingData = false;
                    if (isServiceSuccess(true) && isDataSaved) {
                        Horse updatedHorse = ((HorseRestResponse) getRestResponse()).horse;
                        // The selected horse takes its values from the server's returned horse,
                        // not from the locally built copy.
                        horsesVModel.getSelectedHorse().setProperties(updatedHorse);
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
