/*
 * Shows the logged-in user's horses as a list and reloads them from the REST service on a
 * background thread each time the screen resumes. The standard and business app versions differ
 * here: they read different lists from the shared horsesVModel, and they use different menus,
 * titles and request URLs. The normal load and the sold-horses load follow the same sequence:
 * check isLoadingData, show a progress dialog, fetch on a worker thread, then on the UI thread
 * hide the dialog, toggle the empty-list text and invalidate horseAdapter. A row click stores the
 * chosen horse in horsesVModel before opening the details screen, so that screen reads its horse
 * from the shared model.
 */
package de.norbenor.smarthorses.modules.horses;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.AccountOverviewActivity;
import de.norbenor.smarthorses.modules.drugs.DrugInfosActivity;
import de.norbenor.smarthorses.modules.drugs.HorseDrugsPlanActivity;
import de.norbenor.smarthorses.modules.food.FoodPlanActivity;
import de.norbenor.smarthorses.modules.food.OrderFoodActivity;
import de.norbenor.smarthorses.modules.horses.adapter.HorseAdapter;
import de.norbenor.smarthorses.modules.horses.api.HorseCategoryID;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorsesRestResponse;
import de.norbenor.smarthorses.modules.login.LoginActivity;
import de.norbenor.smarthorses.modules.management.ManagementActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;

public class HorsesActivity extends ZeyHorsesActivityBase {
    ListView lvHorses;
    HorseAdapter horseAdapter;
    /**
     * Set true before a worker thread starts and back to false only inside its UI-thread callback,
     * so a reload or sold-horses request made while one is running does nothing.
     */
    private boolean isLoadingData = false;
    private TextView tvNoData;
    private View viewNewVersionDownload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitleByGroup();

        tvNoData = findViewById(R.id.tv_no_data);

        this.lvHorses = findViewById(R.id.lv_horses);
        // The adapter is built over the same list that the click handler indexes for this version,
        // so a row position maps to the horse that was drawn.
        if (appManager.isAppVersionStandard()) {
            horseAdapter = new HorseAdapter(this, horsesVModel.getHorses());
            // The standard version shows no Up arrow, which matches onBackPressed ignoring Back in
            // that version.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else if (appManager.isAppVersionBusiness()) {
            horseAdapter = new HorseAdapter(this, horsesVModel.getHorsesByCategory());
        }
        lvHorses.setAdapter(horseAdapter);

        // Implement item-clicks (open activity detail view)
        lvHorses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Horse selectedHorse;
                // The position is looked up in the same list that was passed to the adapter for
                // this version.
                if (appManager.isAppVersionStandard())
                    selectedHorse = horsesVModel.getHorses().get(position);
                else
                    selectedHorse = horsesVModel.getHorsesByCategory().get(position);

                horsesVModel.setSelectedHorse(selectedHorse);
                Intent detailActivityIntent = new Intent(HorsesActivity.this, HorseDetailsActivity.class);
                // Passes GsdIntentAction.Refresh under the "action" key; the details activity
                // reads the horse from horsesVModel, not from the intent.
                detailActivityIntent.putExtra("action", GsdIntentAction.Refresh);
                startActivity(detailActivityIntent);
            }
        });

        viewNewVersionDownload = findViewById(R.id.view_new_version_download);
        // Uses the cached flag at creation; each successful load later recomputes it from the
        // response.
        setupNewVersionAvailable(appManager.isNewVersionAvailable());
    }


    private void setTitleByGroup() {
        String activityTitle = "";
        if (appManager.isAppVersionBusiness()) {
            int viewedHorseCategoryId = horsesVModel.getSelectedCategoryId();
            // Example: category id 3 gives the foals_young_horses title. Any id outside 1 to 5,
            // including 0, falls back to the generic horses title.
            activityTitle = viewedHorseCategoryId == HorseCategoryID.TOURNAMENT ? getString(R.string.tournament_horses)
                          : viewedHorseCategoryId == HorseCategoryID.BROODMARES ? getString(R.string.broodmares)
                          : viewedHorseCategoryId == HorseCategoryID.FOALS ? getString(R.string.foals_young_horses)
                          : viewedHorseCategoryId == HorseCategoryID.PENSIONER ? getString(R.string.pensioner)
                          : viewedHorseCategoryId == HorseCategoryID.RIDING ? getString(R.string.adjuster_riding)
                          : getString(R.string.horses);
        }
        else {
            activityTitle = getString(R.string.horses);
        }
        setTitle(activityTitle);
    }


    /**
     * Back is consumed without effect in the standard version, so this screen stays open. The Up
     * item in onOptionsItemSelected also routes here.
     */
    @Override
    public void onBackPressed() {
        if (appManager.isAppVersionBusiness())
            super.onBackPressed();
    }

    private void setupNewVersionAvailable(boolean isNewVersionAvailable) {
        if (isNewVersionAvailable)
            viewNewVersionDownload.setVisibility(View.VISIBLE);
        else
            viewNewVersionDownload.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();

        // Each version gets its own menu resource. An item id absent from the inflated menu simply
        // never reaches onOptionsItemSelected.
        if (appManager.isAppVersionStandard())
            menuInflater.inflate(R.menu.activity_horses_menu, menu);
        else
            menuInflater.inflate(R.menu.activity_horses_menu_business, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Each handled id returns true to consume the click. Any other id falls through to the
        // base class.
        switch (id) {
            case R.id.add:
                onMenuAddHorseSelected();
                return(true);
            case R.id.reload:
                onMenuReloadSelected();
                return(true);
            case R.id.logout:
                onMenuLogoutSelected();
                return(true);
            case R.id.show_sold_horses:
                onMenuShowSoldHorsesSelected();
                return(true);
            case R.id.management:
                onMenuShowManagementSelected();
                return(true);

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onMenuShowManagementSelected() {
        Intent activityIntent = new Intent(this, ManagementActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuShowFoodPlanSelected() {
        Intent activityIntent = new Intent(this, FoodPlanActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuShowOrderFoodSelected() {
        Intent activityIntent = new Intent(this, OrderFoodActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuShowDrugPlanSelected() {
        Intent activityIntent = new Intent(this, HorseDrugsPlanActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuShowDrugInfosSelected() {
        Intent activityIntent = new Intent(this, DrugInfosActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuShowEditAccountSelected() {
        Intent activityIntent = new Intent(this, AccountOverviewActivity.class);
        startActivity(activityIntent);
    }

    private void onMenuAddHorseSelected() {
        // When the licence limit is reached, nothing happens here.
        if (!isMaxHorsesLicenceLimitReached()) {
            // A blank Horse is placed in the shared view model as the editor's target and is
            // preset to the category currently being viewed.
            horsesVModel.editorHorse = new Horse();
            horsesVModel.editorHorse.category_id = horsesVModel.getSelectedCategoryId();
            Intent addEditHorseActivityIntent = new Intent(this, HorseEditorActivity.class);
            addEditHorseActivityIntent.putExtra("action", GsdIntentAction.New);
            startActivity(addEditHorseActivityIntent);
        }
    }

    public void onMenuLogoutSelected() {
        final Intent loginActivityIntent = new Intent(this, LoginActivity.class);
        loginActivityIntent.putExtra("action", GsdIntentAction.Logout);
        startActivity(loginActivityIntent);
        // Finishing removes this list from the back stack, so Back on the login screen cannot
        // return to it.
        finish();
    }

    public void onMenuReloadSelected() {
        // Resets the view model first, then runs the same load as onResume.
        horsesVModel.reset();
        horseAdapter.notifyDataSetChanged();
        refreshHorseData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The title depends on the view model's selected category, so it is recomputed on every
        // resume, as is the horse list.
        setTitleByGroup();

        refreshHorseData();
    }


    private void refreshHorseData() {
        // If a load is already running or the service is unreachable, no thread starts and only
        // the progress dialog is hidden.
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            showProgressDialog(getString(R.string.data_loading_msg));

            isLoadingData = true;
            // isDataLoaded is reset so that only a successful response from this run can set it
            // back to true.
            isDataLoaded = false;

            /*
             * Enables a service whose connection, timeout and execution
             * must occurring in a separate thread.
             */
            new Thread( () -> {
                try {
                    // Leaves sold-horses mode, because this path loads the normal list.
                    horsesVModel.viewSoldHorses = false;

                    // The previous timestamp is read before setNewDataTstamp replaces it. In the
                    // business version, user 7 with category 2 and a last timestamp of 1500 gives
                    // "horse/7/2/1500". The standard version overwrites this with the first
                    // ranch's horse URL.
                    String lastUpdateTstamp = String.valueOf(horsesVModel.getLastDataTstamp());
                    horsesVModel.setNewDataTstamp();
                    String getURL = "horse/" + appManager.getLoggedInUser().id + "/" + horsesVModel.getSelectedCategoryId() + "/" + lastUpdateTstamp;
                    if (appManager.isAppVersionStandard())
                        getURL = "horse/ranch/" + RanchViewModel.getInstance().getFirstRanch().id;

                    // The service object is stored in the shared restService field.
                    // setRestServiceResponse parses its reply into the object later returned by
                    // getRestResponse.
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create(getURL);
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, HorsesRestResponse.class);
                        if (getRestResponse().success)
                            isDataLoaded = true;
                    }
                    restService.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // List, adapter and view changes are made on the UI thread.
                runOnUiThread( () -> {
                    hideProgressDialog();
                    isLoadingData = false;

                    // When isServiceSuccess(true) returns false, this callback does nothing more.
                    if (isServiceSuccess(true)) {
                        if (isDataLoaded) {
                            // The response is applied to the view model on the UI thread, as in
                            // the sold-horses path.
                            horsesVModel.refreshHorses(((HorsesRestResponse) getRestResponse()).horses);
                            if (appManager.isAppVersionStandard())
                                ViewHelper.showTextOnEmptyList(tvNoData, horsesVModel.getHorses());
                            else if (appManager.isAppVersionBusiness())
                                ViewHelper.showTextOnEmptyList(tvNoData, horsesVModel.getHorsesByCategory());
                            // Makes the ListView rebuild all its rows from the adapter.
                            horseAdapter.notifyDataSetInvalidated();
                            // The new-version banner is recomputed from the latest response.
                            setupNewVersionAvailable(appManager.isNewVersionAvailable(getRestResponse()));
                        }
                        else {
                            showSimpleAlert(getString(R.string.error_loading_data_msg));
                        }
                    }
                });
            }).start();
        }
        else {
            hideProgressDialog();
        }
    }


    /**
     * Loads sold horses with the same guard and threading as refreshHorseData. It first resets the
     * view model and the list view, marks viewSoldHorses, and sends no timestamp: user 7 with
     * category 2 requests "horse/sold/7/2".
     */
    private void onMenuShowSoldHorsesSelected() {
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName())) {
            showProgressDialog(getString(R.string.data_loading_msg));

            isLoadingData = true;
            isDataLoaded = false;
            // The reset and flag change run on the UI thread, before the request is sent.
            horsesVModel.reset();
            horseAdapter.notifyDataSetChanged();
            horsesVModel.viewSoldHorses = true;

            /*
             * Enables a service whose connection, timeout and execution
             * must occurring in a separate thread.
             */
            new Thread( () -> {
                try {
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("horse/sold/" + appManager.getLoggedInUser().id + "/" + horsesVModel.getSelectedCategoryId());
                    if (isServiceConnected()) {
                        setRestServiceResponse(restService, HorsesRestResponse.class);
                        if (getRestResponse().success) {
                            isDataLoaded = true;
                        }
                    }
                    restService.disconnect();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread( () -> {
                    hideProgressDialog();
                    isLoadingData = false;

                    if (isServiceSuccess(true)) {
                        if (isDataLoaded) {
                            horsesVModel.refreshHorses(((HorsesRestResponse) getRestResponse()).horses);
                            if (appManager.isAppVersionStandard())
                                ViewHelper.showTextOnEmptyList(tvNoData, horsesVModel.getHorses());
                            else if (appManager.isAppVersionBusiness())
                                ViewHelper.showTextOnEmptyList(tvNoData, horsesVModel.getHorsesByCategory());
                            horseAdapter.notifyDataSetInvalidated();
                            setupNewVersionAvailable(appManager.isNewVersionAvailable(getRestResponse()));
                        }
                        else {
                            showSimpleAlert(getString(R.string.error_loading_data_msg));
                        }
                    }
                });
            }).start();
        }
        else {
            hideProgressDialog();
        }
    }


    /**
     * Opens appManager's store URL in a browser; the view argument is not used.
     */
    public void onAppDownloadClick(View view) {
        openInBrowser(appManager.getAppPlayStoreURL());
    }
}
