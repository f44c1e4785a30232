/*
 * Shows the horses of the selected ranch with their events, plus the total cost of all those
 * events. onCreate binds the list to a HorseEventPlanAdapter and picks the first ranch when none
 * is selected yet. onResume calls getListData, which requests "horse/events/ranch/<id>" on a
 * background thread and then, on the UI thread, fills the shared horses view model, sorts it,
 * toggles the no-data label, sums costs and invalidates the adapter. The adapter reads that same
 * shared horse list, so the list is only changed on the UI thread and followed by a notify call.
 */
package de.norbenor.smarthorses.modules.events;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.events.adapter.HorseEventPlanAdapter;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.horses.vo.Horse;
import de.norbenor.smarthorses.modules.horses.vo.HorsesRestResponse;
import de.norbenor.smarthorses.modules.ranches.RanchSelectorActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;

public class HorseEventsPlanActivity extends ZeyHorsesActivityBase
{
    /**
     * Request code that onActivityResult checks to recognise the ranch selector's result.
     */
    private static final int RC_RANCH_SELECT = 10001;

    /**
     * Shared singleton, so the selected ranch is the same one other screens see and it survives
     * leaving this activity.
     */
    RanchViewModel ranchVM = RanchViewModel.getInstance();

    private TextView tvNoData;
    private TextView tvSumCosts;
    private TextView tvRanch;
    private View viewRanchSelector;

    ListView lvHorseEventsPlan;
    HorseEventPlanAdapter horseEventPlanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_events_plan);

        this.tvNoData = findViewById(R.id.tv_no_data);
        this.tvSumCosts = findViewById(R.id.tv_sum_costs);
        this.tvRanch = findViewById(R.id.tv_ranch);
        this.viewRanchSelector = findViewById(R.id.view_ranch_selector);

        this.lvHorseEventsPlan = findViewById(R.id.lv_horse_events_plan);
        this.horseEventPlanAdapter = new HorseEventPlanAdapter(this);
        this.lvHorseEventsPlan.setAdapter(this.horseEventPlanAdapter);

        // The name lookup on the next line needs a selected ranch, so the first ranch is chosen
        // when none is set yet.
        if(this.ranchVM.getSelectedRanch() == null)
        {
            this.ranchVM.setSelectedRanch(this.ranchVM.getFirstRanch());
        }

        this.tvRanch.setText(this.ranchVM.getSelectedRanch().name);

        // The standard app version hides the selector, so the list stays on the first or
        // previously selected ranch.
        if(this.appManager.isAppVersionStandard())
        {
            this.viewRanchSelector.setVisibility(View.GONE);
        }
        else
        {
            this.viewRanchSelector.setVisibility(View.VISIBLE);
        }

        this.lvHorseEventsPlan.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the shared horse list directly because the adapter's
                // getCount and getView read that same list; the horse is set both as editor and as
                // selected horse before HorseEventsActivity opens.
                horsesVModel.editorHorse = horsesVModel.getHorses().get(position);
                horsesVModel.setSelectedHorse(horsesVModel.editorHorse);

                Intent intent = new Intent(HorseEventsPlanActivity.this, HorseEventsActivity.class);
                startActivity(intent);
            }

        });
    }

    public void onBtnRanchSelectClick(View view)
    {
        Intent intent = new Intent(this, RanchSelectorActivity.class);
        startActivityForResult(intent, RC_RANCH_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the label is refreshed here; the list reloads in onResume, which Android calls
        // after onActivityResult when this activity returns.
        if(requestCode == RC_RANCH_SELECT && resultCode == RESULT_OK)
        {
            this.tvRanch.setText(this.ranchVM.getSelectedRanch().name);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        getListData();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Clears the shared horse list when leaving, so the next screen does not see this ranch's
        // horses.
        horsesVModel.reset();
    }

    /**
     * Adds the costs of every event of every loaded horse and skips horses whose events are null,
     * e.g. events of 50.0 and 25.5 plus one horse with null events give 75.5; if an exception
     * occurs, the partial sum reached so far is shown.
     */
    private void sumCosts()
    {
        double sumCosts = 0;
        try
        {
            for(Horse horse : horsesVModel.getHorses())
            {
                if(horse.events != null)
                {
                    for(HorseEvent event : horse.events)
                    {
                        sumCosts += event.costs;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("ERROR", "sumCosts");
        }

        this.tvSumCosts.setText(NumberUtil.getNumberToString(sumCosts));
    }

    private void getListData()
    {
        // Skips the request while a load is already running or the API domain is unreachable.
        if(!isLoadingData && isServiceAvailable(appManager.getApiDomainName()))
        {
            showProgressDialog(getString(R.string.data_loading_msg));
            // Empties the shared list and notifies the adapter at once, so old rows vanish before
            // the request runs.
            horsesVModel.reset();
            this.horseEventPlanAdapter.notifyDataSetChanged();
            // The flags are set on the UI thread before the thread starts, so a second onResume
            // cannot start a parallel request.
            isLoadingData = true;
            isDataLoaded = false;

            new Thread(() ->
            {
                try
                {
                    horsesVModel.viewSoldHorses = false;
                    // Builds the GET request for the currently selected ranch id.
                    restService = new ZeyHorsesRestService()
                            .setReqGET()
                            .create("horse/events/ranch/" + ranchVM.getSelectedRanch().id);

                    if(isServiceConnected())
                    {
                        setRestServiceResponse(restService, HorsesRestResponse.class);
                        // isDataLoaded becomes true only when the service is connected and the
                        // response reports success; any exception leaves it false.
                        if(getRestResponse().success)
                        {
                            isDataLoaded = true;
                        }
                    }
                    restService.disconnect();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The view model and the views are touched only on the UI thread, after the
                // request has finished.
                runOnUiThread(() ->
                {
                    hideProgressDialog();
                    isLoadingData = false;

                    if(isServiceSuccess(true))
                    {
                        if(isDataLoaded)
                        {
                            // The response horses are appended to the list that was cleared before
                            // the request, then sorted.
                            horsesVModel.getHorses().addAll(((HorsesRestResponse)getRestResponse()).horses);
                            horsesVModel.sortHorsesByDrugsAndName();

                            if(horsesVModel.getHorses().size() > 0)
                            {
                                tvNoData.setVisibility(View.GONE);
                            }
                            else
                            {
                                tvNoData.setVisibility(View.VISIBLE);
                            }

                            // Run after the list is filled, because the total is read from the
                            // shared horse list.
                            sumCosts();

                            // notify about the changed datasource
                            this.horseEventPlanAdapter.notifyDataSetInvalidated();
                        }
                        else
                        {
                            showSimpleAlert(getString(R.string.error_loading_data_msg));
                        }
                    }
                });
            }).start();
        }
        else
        {
            // When no load starts, a dialog that may still be showing is closed.
            hideProgressDialog();
        }
    }
}
