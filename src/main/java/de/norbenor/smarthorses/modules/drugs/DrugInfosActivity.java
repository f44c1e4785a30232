/*
 * Lists the logged-in user's drug infos and opens the editor for them. On each onResume,
 * getListData posts the user id to drug/list on a background thread. The UI thread then refills
 * the shared DrugsViewModel list in place, sorts it by name, toggles the empty-list text and
 * invalidates the adapter. Tapping a row makes that list entry the view model's selected
 * drug info and calls onListViewClick, which opens the editor in Edit mode. The add item selects a
 * new empty DrugInfo and opens the editor in New mode. Subclasses override onListViewClick to
 * change what a tap does.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.adapter.DrugInfoAdapter;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfosRestResponse;

import java.util.Objects;

import org.json.JSONObject;

public class DrugInfosActivity extends ZeyHorsesActivityBase
{
    /**
     * Package-private, like the adapter and view model fields, so subclasses in this package can
     * reach them.
     */
    ListView lvDrugInfos;
    private TextView tvNoData;
    DrugInfoAdapter drugInfoAdapter;
    DrugsViewModel drugsViewModel = DrugsViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_infos);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tvNoData = findViewById(R.id.tv_no_data);

        this.lvDrugInfos = findViewById(R.id.lv_drug_infos);
        drugInfoAdapter = new DrugInfoAdapter(this);
        lvDrugInfos.setAdapter(drugInfoAdapter);

        lvDrugInfos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                // The tapped position is used directly as an index into the view model's list. The
                // selection is therefore right only while the adapter rows follow that list's
                // order.
                drugsViewModel.setSelectedDrugInfo(drugsViewModel.getDrugInfos().get(position));
                onListViewClick();
            }
        });
    }

    public void onListViewClick()
    {
        openEditor(GsdIntentAction.Edit);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume also picks up changes made in the editor after it finishes.
        getListData();
    }

    //--- menu handling
    //----------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_drug_infos_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else if (id == R.id.add)
        {
            // A new empty record is selected so the editor reads it instead of the last tapped
            // entry.
            drugsViewModel.setSelectedDrugInfo(new DrugInfo());
            openEditor(GsdIntentAction.New);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
    //----------------------------------------------------------------------------------------------

    private void openEditor(GsdIntentAction intentAction)
    {
        Intent intent = new Intent(this, DrugInfoEditorActivity.class);
        // The editor branches on this action: Edit or New decides its request method and whether
        // it offers delete.
        intent.putExtra("action", intentAction);

        startActivity(intent);
    }


    //--- rest service methods
    //----------------------------------------------------------------------------------------------

    private void getListData()
    {
        // Here the guard runs before the dialog is shown. A load already in progress, such as one
        // from an earlier onResume, or an unavailable domain skips the request.
        if (isLoadingData || !isServiceAvailable(appManager.getApiDomainName()))
        {
            hideProgressDialog();
            return;
        }

        showProgressDialog(getString(R.string.data_loading_msg));
        isLoadingData = true;
        isDataLoaded  = false;

        new Thread(() -> {
            try
            {
                ZeyHorsesRestService service = new ZeyHorsesRestService();

                // set required input params
                JSONObject jsonParam = new JSONObject();
                // The only request parameter is the logged-in user's id, sent in the body of a
                // POST.
                jsonParam.put("user_id", appManager.getLoggedInUser().id);
                service.setJsonParam(jsonParam);

                // create the service
                restService = service.setReqPOST().create("drug/list");

                if (isServiceConnected())
                {
                    setRestServiceResponse(restService, DrugInfosRestResponse.class);
                    if (getRestResponse().success)
                    {
                        isDataLoaded = true;
                    }
                }

                restService.disconnect();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // UI Thread
            this.runOnUiThread(() -> {
                hideProgressDialog();
                isLoadingData = false;

                if (isServiceSuccess(true))
                {
                    if (isDataLoaded)
                    {
                        // read response data on the UI thread, where the list view reads it
                        drugsViewModel.getDrugInfos().clear();
                        drugsViewModel.getDrugInfos().addAll(((DrugInfosRestResponse)getRestResponse()).getObjects());
                        // The list is sorted before the adapter is invalidated, so the rows shown
                        // line up with the list indexes the click handler uses.
                        drugsViewModel.sortDrugInfosByName();
                        ViewHelper.showTextOnEmptyList(tvNoData, drugsViewModel.getDrugInfos());
                        drugInfoAdapter.notifyDataSetInvalidated();
                    }
                    else
                    {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                }
            });
        }).start();
    }
    //----------------------------------------------------------------------------------------------
}
