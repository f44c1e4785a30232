/*
 * Lists the horses of the selected ranch with their feed plans, and opens FoodEditorActivity for a
 * tapped horse. onCreate wires the adapter, makes sure a ranch is selected and shows the ranch
 * selector unless the app runs as the standard version. Each onResume attempts a reload: it clears
 * the view model, sends a GET to the ranch's food route on a background thread, and then fills,
 * sorts and redisplays the list on the UI thread. Picking another ranch through
 * RanchSelectorActivity updates the label, and the onResume that follows loads that ranch's
 * horses.
 */
package de.norbenor.smarthorses.modules.food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.food.adapter.FoodAdapter;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorsesRestResponse;
import de.norbenor.smarthorses.modules.ranches.RanchSelectorActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;

import java.util.ArrayList;

public class FoodPlanActivity extends ZeyHorsesActivityBase {

    //-----------------------------------------------------------------------
    // static content
    //-----------------------------------------------------------------------
    private final static int RC_RANCH_SELECT = 10001;

    //-----------------------------------------------------------------------
    // internal content
    //-----------------------------------------------------------------------
    RanchViewModel ranchVM;

    //-----------------------------------------------------------------------
    // UI elements
    //-----------------------------------------------------------------------
    FoodAdapter foodAdapter;
    /**
     * The click listener treats a row position as an index into horsesVModel.getHorses().
     */
    ListView lvFoodPlan;
    private TextView tvNoData;
    private View viewRanchSelector;
    private TextView tvRanch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_plan);
        ranchVM = RanchViewModel.getInstance();

        tvNoData = findViewById(R.id.tv_no_data);
        viewRanchSelector = findViewById(R.id.view_ranch_selector);
        tvRanch = findViewById(R.id.tv_ranch);

        //---------------------------------------------------------------------
        // setup the horse list
        //---------------------------------------------------------------------
        lvFoodPlan = findViewById(R.id.lv_food_plan);
        foodAdapter = new FoodAdapter(this);
        lvFoodPlan.setAdapter(foodAdapter);

        // select the first ranch if none is selected
        if (ranchVM.getSelectedRanch() == null) {
            // Falls back to the first ranch so that the name lookup below and the food route in
            // refreshHorseData have a ranch to read.
            ranchVM.setSelectedRanch(ranchVM.getFirstRanch());
        }
        tvRanch.setText(ranchVM.getSelectedRanch().name);
        // Standard-version apps hide the selector, so they stay on the ranch chosen above.
        if (appManager.isAppVersionStandard()) {
            viewRanchSelector.setVisibility(View.GONE);
        } else {
            viewRanchSelector.setVisibility(View.VISIBLE);
        }

        // add item click listener
        lvFoodPlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // The tapped horse becomes both editorHorse and the selected horse.
                // FoodEditorActivity edits the first and writes its saved result into the second.
                horsesVModel.editorHorse = horsesVModel.getHorses().get(position);
                horsesVModel.setSelectedHorse(horsesVModel.editorHorse);
                Intent intentNext = new Intent(FoodPlanActivity.this, FoodEditorActivity.class);
                intentNext.putExtra("action", GsdIntentAction.Edit);
                startActivity(intentNext);
            }
        });
    }

    public void onBtnRanchSelectClick(View v) {
        startActivityForResult(new Intent(this, RanchSelectorActivity.class), RC_RANCH_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ranch has been selected
        if (requestCode == RC_RANCH_SELECT) {
            // Only a confirmed selection updates the label. The name is read from RanchViewModel,
            // not from the result Intent, whose data goes unused.
            if (resultCode == Activity.RESULT_OK) {
                tvRanch.setText(ranchVM.getSelectedRanch().name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here covers the first start, the return from the editor after a save, and the
        // return from the ranch selector.
        refreshHorseData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared view model's horse data once this screen is left.
        horsesVModel.reset();
    }

    //--------------------------------------------------------
    // load horse data into view model
    //--------------------------------------------------------
    private void refreshHorseData() {
        // Skips the load while one is already running. The view model is cleared and the adapter
        // notified before the request thread starts.
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            showProgressDialog(getString(R.string.data_loading_msg));
            horsesVModel.reset();
            foodAdapter.notifyDataSetChanged();
            isLoadingData = true;
            isDataLoaded = false;

            new Thread(() -> {
                try {
                    horsesVModel.viewSoldHorses = false;

                    // The route uses the selected ranch id; for example, ranch 7 requests
                    // "food/ranch/7".
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("food/ranch/" + ranchVM.getSelectedRanch().id);

                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, HorsesRestResponse.class);
                        if (getRestResponse().success) {
                            isDataLoaded = true;
                        }
                    }
                    restService.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(() -> {
                    hideProgressDialog();
                    isLoadingData = false;
                    // When isServiceSuccess(true) returns false, this block shows nothing itself.
                    // A reachable service whose response lacks success gets the loading-data alert
                    // instead.
                    if (isServiceSuccess(true)) {
                        if (isDataLoaded) {
                            // update view model
                            ArrayList<Horse> horses = ((HorsesRestResponse) getRestResponse()).horses;
                            // The list is replaced and sorted by name, the empty-list label is
                            // toggled, and then the adapter is invalidated so the rows are rebuilt
                            // in sorted order.
                            horsesVModel.refreshHorses(horses);
                            horsesVModel.sortHorsesByName();
                            ViewHelper.showTextOnEmptyList(tvNoData, horsesVModel.getHorses());
                            foodAdapter.notifyDataSetInvalidated();
                        } else {
                            showSimpleAlert(getString(R.string.error_loading_data_msg));
                        }
                    }
                });
            }).start();
        } else {
            hideProgressDialog();
        }
    }
}
