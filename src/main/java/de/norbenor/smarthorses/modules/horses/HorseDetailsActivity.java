/*
 * Shows the horse selected in the shared horses view model and acts as a hub that opens that
 * horse's editors and sub-screens. onCreate only binds views. onStart fills them through
 * refreshView and, for a Refresh launch, reloads the horse from the server with getHorse, whose
 * result is merged into the selected horse before redrawing. Editors receive their horse through
 * the view model's editorHorse field, not through intent extras. Loading, selling and sharing each
 * run on a background thread, use busy flags against overlap, and return to the UI thread to hide
 * the progress dialog and report the result.
 */
package de.norbenor.smarthorses.modules.horses;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.achievements.AchievementsActivity;
import de.norbenor.smarthorses.modules.attachments.AttachmentGroupActivity;
import de.norbenor.smarthorses.modules.attachments.ImageEditorActivity;
import de.norbenor.smarthorses.modules.attachments.api.AttachmentGroupID;
import de.norbenor.smarthorses.modules.attachments.model.AttachmentsViewModel;
import de.norbenor.smarthorses.modules.drugs.HorseDrugsActivity;
import de.norbenor.smarthorses.modules.events.HorseEventsActivity;
import de.norbenor.smarthorses.modules.events.model.HorseEventsViewModel;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.food.FoodEditorActivity;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorseRestResponse;
import de.norbenor.smarthorses.modules.horses.vo.ShareHorseRestResponse;
import de.norbenor.smarthorses.modules.insemination.InseminationsActivity;
import de.norbenor.smarthorses.modules.notes.NotesActivity;
import de.norbenor.smarthorses.modules.postbirth.PostbirthsActivity;
import de.norbenor.smarthorses.modules.prebirth.PrebirthsActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;
import de.norbenor.smarthorses.modules.rosse.RosseActivity;
import de.norbenor.smarthorses.modules.vaccines.VaccinesActivity;

import org.json.JSONObject;

public class HorseDetailsActivity extends ZeyHorsesActivityBase {
    private TextView tvHorseName, tvHorseColor, tvHorseBreed, tvHorseFeiId, tvHorseLifeNumber, tvHorseGender,
            tvHorseType, tvHorseHeight, tvHorseBirthAge,
            tvHorseFather, tvHorseMotherFather, tvCategory, tvRanch, tvOwner;
    private ImageView ivMainImage;
    /**
     * Cached from the view model by refreshView. Menu handlers and network calls read it, so
     * refreshView must have run before any of them.
     */
    private Horse selectedHorse;
    private View viewBroodmare, viewRanch, viewCategory, viewOwner;
    private Button btnShowMareRosseNotes;

    /**
     * Only looks up views; filling them waits for onStart, so that returning from an editor
     * redraws with the latest data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_details);
        tvHorseName = findViewById(R.id.tv_horse_name);
        tvRanch = findViewById(R.id.tv_ranch);

        tvCategory = findViewById(R.id.tv_category);
        tvOwner = findViewById(R.id.tv_owner);
        tvHorseType = findViewById(R.id.tv_horse_type);
        tvHorseGender = findViewById(R.id.tv_horse_gender);
        tvHorseHeight = findViewById(R.id.tv_horse_height);
        tvHorseBirthAge = findViewById(R.id.tv_horse_birth_age);
        tvHorseColor = findViewById(R.id.tv_horse_color);
        tvHorseBreed = findViewById(R.id.tv_horse_breed);
        tvHorseLifeNumber = findViewById(R.id.tv_horse_life_number);
        tvHorseFeiId = findViewById(R.id.tv_horse_feiid);

        tvHorseFather = findViewById(R.id.tv_horse_father);
        tvHorseMotherFather = findViewById(R.id.tv_horse_mother_father);

        ivMainImage = findViewById(R.id.iv_main_image);

        viewBroodmare = findViewById(R.id.view_broodmare);
        viewRanch = findViewById(R.id.view_ranch);
        viewCategory = findViewById(R.id.view_category);
        viewOwner = findViewById(R.id.view_owner);
        btnShowMareRosseNotes = findViewById(R.id.btn_show_mare_rosse_notes);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Draws the cached horse first so the screen fills at once. This also sets selectedHorse,
        // whose id getHorse needs for its request.
        refreshView();

        // Only a Refresh launch triggers a server reload; any other action just shows the cached
        // data.
        switch (getIntentAction()) {
            case Refresh: {
                getHorse();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The standard and business versions inflate different menus. Ids that are not handled
        // below fall through to the base class.
        if (appManager.isAppVersionStandard()) {
            inflater.inflate(R.menu.activity_horse_details_menu, menu);
        } else {
            inflater.inflate(R.menu.activity_horse_details_menu_business, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to mark the selection as consumed.
        switch (item.getItemId()) {
            case R.id.add:
                onMenuAddHorseSelected();
                return true;
            case R.id.drugs:
                onMenuDrugsSelected();
                return true;
            case R.id.food:
                onMenuFoodSelected();
                return true;
            case R.id.sold:
                onMenuSoldHorseSelected();
                return true;
            case R.id.share:
                onMenuShareHorseSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onMenuShareHorseSelected() {
        shareHorse();
    }

    private void onMenuSoldHorseSelected() {
        sellHorse();
    }

    private void onMenuFoodSelected() {
        // Hands the selected horse object itself to the food editor. Java assigns the reference,
        // so the editor works on that same object.
        horsesVModel.editorHorse = selectedHorse;
        Intent intent = new Intent(this, FoodEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.Edit);
        startActivity(intent);
    }

    private void onMenuDrugsSelected() {
        Intent intent = new Intent(this, HorseDrugsActivity.class);
        startActivity(intent);
    }

    private void onMenuAddHorseSelected() {
        // Does nothing once the horse licence limit is reached. Otherwise it opens the editor with
        // a fresh horse preset to the view model's selected category.
        if (!isMaxHorsesLicenceLimitReached()) {
            horsesVModel.editorHorse = new Horse();
            horsesVModel.editorHorse.category_id = horsesVModel.getSelectedCategoryId();

            Intent intent = new Intent(this, HorseEditorActivity.class);
            intent.putExtra("action", GsdIntentAction.New);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds every field from the view model's selected horse. It runs on every start and again
     * after a successful reload.
     */
    void refreshView() {
        // Ranch, category and owner rows apply only to the business version and are hidden in the
        // standard one.
        if (appManager.isAppVersionStandard()) {
            viewRanch.setVisibility(View.GONE);
            viewCategory.setVisibility(View.GONE);
            viewOwner.setVisibility(View.GONE);
        } else {
            viewRanch.setVisibility(View.VISIBLE);
            viewCategory.setVisibility(View.VISIBLE);
            viewOwner.setVisibility(View.VISIBLE);
        }

        selectedHorse = horsesVModel.getSelectedHorse();

        // The broodmare section appears for broodmares, and in the standard version for any mare.
        // The rosse button appears only for a mare that doesn't get the section. Example: in the
        // business version, a mare that isn't a broodmare gets the button but not the section.
        if (horsesVModel.isSelectedHorseBroodmare() || (appManager.isAppVersionStandard() && horsesVModel.isSelectedHorseMare(this))) {
            viewBroodmare.setVisibility(View.VISIBLE);
            btnShowMareRosseNotes.setVisibility(View.GONE);
        } else {
            viewBroodmare.setVisibility(View.GONE);
            if (horsesVModel.isSelectedHorseMare(this)) {
                btnShowMareRosseNotes.setVisibility(View.VISIBLE);
            } else {
                btnShowMareRosseNotes.setVisibility(View.GONE);
            }
        }


        String naString = "---";
        setTextViewValue(selectedHorse.name, tvHorseName);
        // category_id is used directly as an index into the horse_categories string array, so it
        // must lie within that array's bounds or this line throws.
        setTextViewValue(getResources().getStringArray(R.array.horse_categories)[selectedHorse.category_id], tvCategory);
        // A horse with no owner object shows the placeholder "---" instead.
        if (selectedHorse.owner != null) {
            setTextViewValue(selectedHorse.owner.name, naString, tvOwner);
        } else {
            setTextViewValue(naString, tvOwner);
        }

        setTextViewValue(RanchViewModel.getInstance().getRanchById(selectedHorse.ranch_id).name, tvRanch);

        setTextViewValue(selectedHorse.type, tvHorseType);
        setTextViewValue(selectedHorse.gender, tvHorseGender);
        setTextViewValue(selectedHorse.height, tvHorseHeight);
        // Joins the formatted birth date with the age in brackets. For a seven-year-old this gives
        // the date followed by " (7)".
        String ageString = selectedHorse.getFormattedBirth(getString(R.string.local_date_format)) + " (" + selectedHorse.getAge() + ")";
        setTextViewValue(ageString, tvHorseBirthAge);
        setTextViewValue(selectedHorse.color, tvHorseColor);
        setTextViewValue(selectedHorse.breed, tvHorseBreed);

        setTextViewValue(selectedHorse.life_number, naString, tvHorseLifeNumber);
        setTextViewValue(selectedHorse.fei_id, naString, tvHorseFeiId);

        setTextViewValue(selectedHorse.pedigree.father, naString, tvHorseFather);
        setTextViewValue(selectedHorse.pedigree.motherFather, naString, tvHorseMotherFather);

        // main_image holds Base64 image data. Null, or a value of ten characters or fewer, counts
        // as no image, and the logo for the current app version is shown instead.
        if (selectedHorse.main_image != null && selectedHorse.main_image.length() > 10) {
            byte[] decodedString = Base64.decode(selectedHorse.main_image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ivMainImage.setImageBitmap(bitmap);
        } else {
            if (appManager.isAppVersionBusiness()) {
                ivMainImage.setImageResource(R.drawable.smart_horses_pro_logo);
            } else {
                ivMainImage.setImageResource(R.drawable.smart_horses_logo);
            }
        }
    }

    /**
     * Closes this screen after starting the image editor, so the details screen is not left on the
     * back stack behind it.
     */
    public void onBtnEditMainImgClick(View view) {
        Intent intent = new Intent(this, ImageEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.MainImage);
        intent.putExtra("action_open", GsdIntentAction.Selector);
        intent.putExtra("isPdfAccepted", false);
        startActivity(intent);
        finish();
    }

    public void onBtnEditHorseClick(View view) {
        // Shares the selected horse object with the editor through editorHorse, as the food menu
        // item does.
        horsesVModel.editorHorse = selectedHorse;

        Intent intent = new Intent(this, HorseEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.Edit);
        startActivity(intent);
    }

    public void onBtnEditPedigreeClick(View view) {
        // The pedigree editor gets the same horse object through editorHorse.
        horsesVModel.editorHorse = selectedHorse;

        Intent intent = new Intent(this, HorsePedigreeEditorActivity.class);
        intent.putExtra("action", GsdIntentAction.Edit);
        startActivity(intent);
    }

    /**
     * Selects one of the horse's attachment groups in the shared attachments view model before the
     * group screen opens. Only the documents group accepts PDFs, and only the videos group is
     * flagged as a video group.
     */
    public void onBtnShowAttachmentGroupClick(View view) {
        Intent intent = new Intent(this, AttachmentGroupActivity.class);

        // The group is handed over through this shared view model, not through the intent.
        AttachmentsViewModel attViewModel = AttachmentsViewModel.getInstance();

        boolean isPdfAccepted = false;
        boolean isVideoGroup = false;

        switch (view.getId()) {
            case R.id.btn_show_images:
                attViewModel.setSelectedAttachmentGroup(horsesVModel.getSelectedHorse().getDocsGroupedById(AttachmentGroupID.IMAGES));
                break;
            case R.id.btn_show_xrays:
                attViewModel.setSelectedAttachmentGroup(horsesVModel.getSelectedHorse().getDocsGroupedById(AttachmentGroupID.XRAYS));
                break;
            case R.id.btn_show_docs:
                attViewModel.setSelectedAttachmentGroup(horsesVModel.getSelectedHorse().getDocsGroupedById(AttachmentGroupID.DOCS));
                isPdfAccepted = true;
                break;
            case R.id.btn_show_videos:
                attViewModel.setSelectedAttachmentGroup(horsesVModel.getSelectedHorse().getDocsGroupedById(AttachmentGroupID.VIDEOS));
                isVideoGroup = true;
                break;
        }

        // Every group button opens the same screen as "custom" content; only the two flags tell
        // the groups apart.
        intent.putExtra("groupContentType", "custom");
        intent.putExtra("isPdfAccepted", isPdfAccepted);
        intent.putExtra("isVideoGroup", isVideoGroup);
        startActivity(intent);
    }

    public void onBtnAchievementsClick(View view) {
        Intent intent = new Intent(this, AchievementsActivity.class);
        startActivity(intent);
    }

    public void onBtnNotesClick(View view) {
        Intent intent = new Intent(this, NotesActivity.class);
        startActivity(intent);
    }

    public void onBtnShowVaccinesClick(View view) {
        Intent intent = new Intent(this, VaccinesActivity.class);
        startActivity(intent);
    }

    public void onBtnShowRosseNotesClick(View view) {
        Intent intent = new Intent(this, RosseActivity.class);
        startActivity(intent);
    }

    public void onBtnShowInseminationNotesClick(View view) {
        Intent intent = new Intent(this, InseminationsActivity.class);
        startActivity(intent);
    }

    public void onBtnShowPreBirthNotesClick(View view) {
        Intent intent = new Intent(this, PrebirthsActivity.class);
        startActivity(intent);
    }

    public void onBtnShowPostBirthNotesClick(View view) {
        Intent intent = new Intent(this, PostbirthsActivity.class);
        startActivity(intent);
    }

    /**
     * The category id picks which events HorseEventsActivity shows; it is passed through its
     * shared view model.
     */
    public void onBtnShowVetEventsClick(View view) {
        HorseEventsViewModel.getInstance().setSelectedCategory(HorseEvent.CAT_VET);

        Intent intent = new Intent(this, HorseEventsActivity.class);
        startActivity(intent);
    }

    public void onBtnShowSmithEventsClick(View view) {
        HorseEventsViewModel.getInstance().setSelectedCategory(HorseEvent.CAT_SMITH);

        Intent intent = new Intent(this, HorseEventsActivity.class);
        startActivity(intent);
    }

    //- get horse -//
    protected void getHorse() {
        // The progress dialog is shown before the checks, and every path, including the skipped
        // one, hides it again.
        showProgressDialog(getString(R.string.data_loading_msg));

        //network check
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            // The busy flag blocks a second load until the UI thread clears it. isDataLoaded
            // becomes true only when the server reports success.
            isLoadingData = true;
            isDataLoaded = false;

            // Network work runs off the UI thread. restService and the parsed response are shared
            // fields that the UI-thread block below reads again.
            Thread thread = new Thread(() -> {
                try {
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("horse/" + selectedHorse.id);

                    if (isServiceConnected()) {
                        // Parses the reply as a HorseRestResponse, so the later cast of
                        // getRestResponse holds whenever isDataLoaded is true.
                        setRestServiceResponse(restService, HorseRestResponse.class);

                        if (getRestResponse().success) {
                            isDataLoaded = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception ex) {
                    Log.e("ERROR", "on getHorse");
                    ex.printStackTrace();
                }

                // Views may only be touched on the UI thread, so hiding the dialog, clearing the
                // busy flag and redrawing all happen here.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;
                    if (isDataLoaded) {
                        Horse loadedHorse = ((HorseRestResponse) getRestResponse()).horse;
                        // Merges the loaded horse into the view model's selected horse through
                        // setProperties; refreshView then reads it back from the view model.
                        horsesVModel.getSelectedHorse().setProperties(loadedHorse);

                        refreshView();
                    } else {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                });
            });

            thread.start();
        } else {
            hideProgressDialog();
        }
    }

    //- sold horse -//
    protected void sellHorse() {
        // Uses the same pattern as getHorse, but with the delete flags and the horse/sell
        // endpoint.
        showProgressDialog(getString(R.string.data_updating_msg));

        //network check
        if (!isDeletingData && isServiceAvailable(appManager.getApiDomainName())) {
            isDeletingData = true;
            // isDataDeleted becomes true only when the server confirms the sale.
            isDataDeleted = false;

            Thread thread = new Thread(() -> {
                try {
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("horse/sell/" + selectedHorse.id);

                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, RestResponseBase.class);

                        if (getRestResponse().success) {
                            isDataDeleted = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception ex) {
                    Log.e("ERROR", "on sellHorse");
                    ex.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isDeletingData = false;
                    // A confirmed sale removes the horse from the in-memory list by object and
                    // returns to the main screen. If isServiceSuccess passes but the sale wasn't
                    // confirmed, the save error alert is shown.
                    if (isServiceSuccess(true)) {
                        if (isDataDeleted) {
                            //remove
                            horsesVModel.getHorses().remove(selectedHorse);

                            //finish and load all
                            finishAndStartMain(GsdIntentAction.NO_ACTION);
                        } else {
                            showSimpleAlert(getString(R.string.error_save_msg));
                        }
                    }
                });
            });

            thread.start();
        } else {
            hideProgressDialog();
        }
    }

    //- share horse -//
    private void shareHorse() {
        // Asks the server for a share link for the selected horse. On success, it passes a text
        // naming the horse, followed by the link, to shareText.
        showProgressDialog(getString(R.string.data_loading_msg));

        //network check
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            isLoadingData = true;
            isDataLoaded = false;

            Thread thread = new Thread(() -> {
                try {
                    JSONObject json = new JSONObject();
                    // The POST body carries the horse id, the logged-in user's id and a duration.
                    json.put("horse_id", horsesVModel.getSelectedHorse().id);
                    json.put("user_id", appManager.getLoggedInUser().id);
                    json.put("duration", 60 * 24 * 7);  // 1 week

                    restService = new ZeyHorsesRestService()
                            .setReqPOST()
                            .setJsonParam(json)
                            .create("horse/share");

                    if (isServiceConnected()) {
                        // Parses the reply as a ShareHorseRestResponse, whose link field is read
                        // on the UI thread below.
                        setRestServiceResponse(restService, ShareHorseRestResponse.class);

                        if (getRestResponse().success) {
                            isDataLoaded = true;
                        }
                    }

                    restService.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Records the failure with setServiceHadErrors. isDataLoaded stays false in
                    // this case, so the alert branch below runs either way.
                    setServiceHadErrors(true);
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;
                    // A link is shared only when both the service check passes and the server
                    // confirmed success; anything else shows the loading error.
                    if (isServiceSuccess(true) && isDataLoaded) {
                        // The resource's ###HORSE### marker is replaced by the horse's name, and
                        // the returned link goes on its own line after it.
                        String sTxt = getString(R.string.share_horse_text).replace("###HORSE###", selectedHorse.name) + "\n";
                        sTxt += ((ShareHorseRestResponse) getRestResponse()).link + "\n";
                        String title = getString(R.string.share_horse_title);

                        String subject = getString(R.string.app_name);
                        shareText(sTxt, subject, title);
                    } else {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                });
            });

            thread.start();
        } else {
            hideProgressDialog();
        }
    }
}
