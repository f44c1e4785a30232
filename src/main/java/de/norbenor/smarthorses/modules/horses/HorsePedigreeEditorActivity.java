/*
 * Edits the parents' and grandparents' names, each paired with its Ln value, for the horse in
 * horsesVModel.editorHorse and saves them with a PUT to that existing horse. onCreate binds twelve
 * fields and refreshView fills them from editorHorse.pedigree. saveHorse, guarded by isSavingData
 * and a check that the API host is available, builds and sends the request on a worker thread and
 * handles the reply on the UI thread. There it copies the returned horse into the view model's
 * selected horse and finishes.
 */
package de.norbenor.smarthorses.modules.horses;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorseRestResponse;
import de.norbenor.smarthorses.modules.horses.vo.Pedigree;

public class HorsePedigreeEditorActivity extends ZeyHorsesActivityBase
{
    // Layout Widgets
    private EditText tiHorseFather;
    /**
     * Each ancestor has a name field and a matching Ln field, twelve widgets in all, bound in
     * onCreate.
     */
    private EditText tiHorseFatherLn;
    private EditText tiHorseMother;
    private EditText tiHorseMotherLn;
    private EditText tiHorseFatherMother;
    private EditText tiHorseFatherMotherLn;
    private EditText tiHorseFatherFather;
    private EditText tiHorseFatherFatherLn;
    private EditText tiHorseMotherMother;
    private EditText tiHorseMotherMotherLn;
    private EditText tiHorseMotherFather;
    private EditText tiHorseMotherFatherLn;

    // Horse being edited
    private Horse editorHorse;

    //_________________________________________________________________________________________________
    //  Activity - Events
    //-------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_pedigree_editor);

        // Widgets ini
        tiHorseFather = findViewById(R.id.ti_horse_father);
        tiHorseFatherLn = findViewById(R.id.ti_horse_father_ln);
        tiHorseMother = findViewById(R.id.ti_horse_mother);
        tiHorseMotherLn = findViewById(R.id.ti_horse_mother_ln);
        tiHorseFatherMother = findViewById(R.id.ti_horse_father_mother);
        tiHorseFatherMotherLn = findViewById(R.id.ti_horse_father_mother_ln);
        tiHorseFatherFather = findViewById(R.id.ti_horse_father_father);
        tiHorseFatherFatherLn = findViewById(R.id.ti_horse_father_father_ln);
        tiHorseMotherMother = findViewById(R.id.ti_horse_mother_mother);
        tiHorseMotherMotherLn = findViewById(R.id.ti_horse_mother_mother_ln);
        tiHorseMotherFather = findViewById(R.id.ti_horse_mother_father);
        tiHorseMotherFatherLn = findViewById(R.id.ti_horse_mother_father_ln);

        refreshView();
    }

    //-------------------------------------------------------------------------------------------------
    private void refreshView() {
        // The horse comes from the shared view model; its pedigree is read directly, so it has to
        // be present.
        editorHorse = horsesVModel.editorHorse;
        Pedigree p = editorHorse.pedigree;

        setTextInputValue(p.father, tiHorseFather);
        setTextInputValue(p.fatherLN, tiHorseFatherLn);
        setTextInputValue(p.mother, tiHorseMother);
        setTextInputValue(p.motherLN, tiHorseMotherLn);
        setTextInputValue(p.fatherMother, tiHorseFatherMother);
        setTextInputValue(p.fatherMotherLN, tiHorseFatherMotherLn);
        setTextInputValue(p.fatherFather, tiHorseFatherFather);
        setTextInputValue(p.fatherFatherLN, tiHorseFatherFatherLn);
        setTextInputValue(p.motherMother, tiHorseMotherMother);
        setTextInputValue(p.motherMotherLN, tiHorseMotherMotherLn);
        setTextInputValue(p.motherFather, tiHorseMotherFather);
        setTextInputValue(p.motherFatherLN, tiHorseMotherFatherLn);
    }

    //_________________________________________________________________________________________________
    //  On Click - Events
    //-------------------------------------------------------------------------------------------------
    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    //_________________________________________________________________________________________________
    //  On Click - Events
    //-------------------------------------------------------------------------------------------------
    public void onBtnSaveClick (View view) {
        // No validation runs here, so empty fields are sent as empty strings.
        saveHorse();
    }

    //_________________________________________________________________________________________________
    //  private
    //-------------------------------------------------------------------------------------------------
    private void saveHorse() {
        // The progress dialog is shown before the guard, so the early return hides it again; the
        // guard blocks a second save while one runs and any request when the API host is not
        // available.
        showProgressDialog(getString(R.string.data_saving_msg));

        if(isSavingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        isSavingData = true;
        isDataSaved = false;

        Thread thread = new Thread(() -> {
            try
            {
                // All twelve fields are read into a new Pedigree, which is then applied onto the
                // pedigree of a Horse filled from editorHorse. This includes father and
                // motherFather, which the main editor also edits.
                Pedigree pedigree = new Pedigree();
                Horse horse = new Horse();
                horse.setProperties(editorHorse);

                pedigree.father = tiHorseFather.getText().toString();
                pedigree.fatherLN = tiHorseFatherLn.getText().toString();
                pedigree.mother = tiHorseMother.getText().toString();
                pedigree.motherLN = tiHorseMotherLn.getText().toString();

                pedigree.fatherMother = tiHorseFatherMother.getText().toString();
                pedigree.fatherMotherLN = tiHorseFatherMotherLn.getText().toString();
                pedigree.fatherFather = tiHorseFatherFather.getText().toString();
                pedigree.fatherFatherLN = tiHorseFatherFatherLn.getText().toString();

                pedigree.motherMother = tiHorseMotherMother.getText().toString();
                pedigree.motherMotherLN = tiHorseMotherMotherLn.getText().toString();
                pedigree.motherFather = tiHorseMotherFather.getText().toString();
                pedigree.motherFatherLN = tiHorseMotherFatherLn.getText().toString();

                horse.pedigree.setProperties(pedigree);

                Gson gson = new GsonBuilder().create();
                ZeyHorsesRestService service = new ZeyHorsesRestService();
                service.setJsonParam(gson.toJson(horse));
                // Always PUT horse/{id}: this screen only updates an existing horse and has no New
                // branch.
                service.setReqPUT().setRequestRoute("horse/" + editorHorse.id);

                restService = service.create();

                // read the response
                if(isServiceConnected()) {
                    // isDataSaved turns true only when the connection succeeded and the reply
                    // carries a success flag.
                    setRestServiceResponse(restService, HorseRestResponse.class);
                    if(getRestResponse().success)
                        isDataSaved = true;
                }

                restService.disconnect();
            }
            catch (Exception e) {
                // An exception marks the service as failed, and the UI callback below still runs,
                // so the progress dialog closes.
                e.printStackTrace();
                setServiceHadErrors(true);
            }

            // Back on the UI thread isSavingData is cleared either way; only a successful save
            // copies the server's horse into the selected horse and closes the screen.
            runOnUiThread(() -> {
                hideProgressDialog();
                isSavingData = false;

                if(!isServiceSuccess(true) || !isDataSaved) {
                    showSimpleAlert(getString(R.string.error_save_msg));
                    return;
                }

                HorseRestResponse response = (HorseRestResponse) getRestResponse();
                Horse horse = response.horse;
                horsesVModel.getSelectedHorse().setProperties(horse);
                finish();
            });
        });
        thread.start();
    }
}
