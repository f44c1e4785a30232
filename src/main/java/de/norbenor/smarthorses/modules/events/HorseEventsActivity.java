/*
 * Lists one horse's events for the category selected in HorseEventsViewModel, shows the total of
 * their costs, and opens HorseEventEditorActivity for a tapped or new event. Each onStart reloads
 * the events from the server and uses the chip state to choose the current or history route, so
 * changes made in the editor show on return. A background thread refills the view model's full
 * list, and the UI step then filters it down to the category list that the adapter, the click
 * handler and the cost sum all read. The editor receives its event through the shared view model
 * singleton and its mode through the intent.
 */
package de.norbenor.smarthorses.modules.events;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.events.adapter.HorseEventAdapter;
import de.norbenor.smarthorses.modules.events.model.HorseEventsViewModel;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;
import de.norbenor.smarthorses.modules.events.vo.HorseEventsRestResponse;

/**
 * Activity for showing a list for events
 * - the event category
 */
public class HorseEventsActivity extends ZeyHorsesActivityBase {

    /**
     * Load modes for getListData; CHIP_HISTORY adds /history to the route, while CHIP_ACTUAL uses
     * the base route.
     */
    public final static int CHIP_ACTUAL = 0;
    public final static int CHIP_HISTORY = 1;

    // view-model
    private HorseEventsViewModel eventsVModel = HorseEventsViewModel.getInstance();

    // UI
    private TextView tvNoData;
    private TextView tvSumCosts;
    private Chip chipActual;
    private Chip chipHistory;
    private ListView lvEvents;

    // the adapters
    private HorseEventAdapter horseEventAdapter;

    /**
     * on create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_horse_events);

        // assign the views
        tvNoData = findViewById(R.id.tv_no_data);
        tvSumCosts = findViewById(R.id.tv_sum_costs);
        chipActual = findViewById(R.id.chip_actual);
        chipHistory = findViewById(R.id.chip_history);
        lvEvents = findViewById(R.id.lv_events);

        // Event adapter and load the data
        horseEventAdapter = new HorseEventAdapter(this, eventsVModel.getCategoryEvents());
        // The adapter receives the category list once; later loads only notify it and never hand
        // it a new list.
        lvEvents.setAdapter(horseEventAdapter);

        // init the listener
        iniLvNotesClickListener();
    }

    /**
     * when the up navigation is pressed, goes back
     * @return
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * when the activity is started
     */
    @Override
    protected void onStart() {
        super.onStart();
        // load data
        if (chipHistory.isChecked()) {
            // Reloading on every start picks up edits and deletions made in the editor and keeps
            // whichever chip is checked.
            getListData(CHIP_HISTORY);
        } else {
            getListData(CHIP_ACTUAL);
        }
    }

    /**
     * when a list item is clicked
     */
    private void iniLvNotesClickListener() {
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                // pos indexes the filtered category list, which is the same list the adapter
                // shows.
                eventsVModel.setSelectedHorseEvent(eventsVModel.getCategoryEvents().get(pos));
                openEditor(GsdIntentAction.Edit);
            }
        });
    }

    /**
     * when the create options menu is needed
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_horse_events_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * when an options menu item is selected
     * @param menuItem
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.add) {
            // A new event gets its date and time set before the editor reads it in refreshView.
            eventsVModel.setSelectedHorseEvent(new HorseEvent());
            eventsVModel.getSelectedHorseEvent().iniDateTime();
            openEditor(GsdIntentAction.New);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * opens the Editor for a specific action
     * @param action
     */
    private void openEditor(GsdIntentAction action) {
        Intent noteEditorIntent = new Intent(this, HorseEventEditorActivity.class);
        // The editor reads this action to choose POST or PUT and to decide whether delete is
        // offered.
        noteEditorIntent.putExtra("action", action);
        startActivity(noteEditorIntent);
    }

    /**
     * when a filter chip is clicked
     * @param view
     */
    @SuppressWarnings("unused")
    public void onChipFilterClick(View view) {
        Chip chip = (Chip) view;
        if (chip.isChecked()) {
            int chipId = chip.getId();
            if (chipId == R.id.chip_actual) {
                getListData(CHIP_ACTUAL);
            } else if (chipId == R.id.chip_history) {
                getListData(CHIP_HISTORY);
            }
        } else {
            // Unchecking a chip falls back to the actual list, so one filter is always checked.
            chipActual.setChecked(true);
            getListData(CHIP_ACTUAL);
        }
    }

    /**
     * sum up the shown costs
     */
    private void sumCosts() {
        // Only the filtered events are added up. Costs of 10.5 and 4.5 show as the NumberUtil text
        // for 15.0, and an empty list shows the text for 0.
        double sum = 0.0d;
        try {
            for (HorseEvent event : eventsVModel.getCategoryEvents()) {
                sum += event.costs;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("ERROR", "sumCosts");
        }
        tvSumCosts.setText(NumberUtil.getNumberToString(sum));
    }

    /**
     * get the event list from webservice
     */
    private void getListData(int chipType) {

        // A load that is already in flight, or an unreachable API host, skips this call without
        // starting a request.
        if (isLoadingData || !isServiceAvailable(appManager.getApiDomainName())) {
            hideProgressDialog();
            return;
        }

        showProgressDialog(getString(R.string.data_loading_msg));
        isLoadingData = true; isDataLoaded = false;
        new Thread(() -> {

            try {

                // For horse id 7 in history mode the route becomes horse/7/events/history.
                String route = "horse/" + horsesVModel.getSelectedHorse().getId() + "/events";
                if (chipType == CHIP_HISTORY) {
                    route += "/history";
                }

                restService = new ZeyHorsesRestService().setReqGET().create(route);

                if (isServiceConnected()) {
                    setRestServiceResponse(restService, HorseEventsRestResponse.class);
                    if (getRestResponse().success) {
                        // The full list is replaced only on success, so a failed load keeps the
                        // previous events.
                        eventsVModel.getHorseEvents().clear();
                        eventsVModel.getHorseEvents().addAll(((HorseEventsRestResponse) getRestResponse()).getObjects());
                        isDataLoaded = true;
                    }
                }
                // close the connection
                restService.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Update UI
            runOnUiThread(() -> {
                hideProgressDialog();
                isLoadingData = false;
                if (isServiceSuccess(true)) {
                    // Filtering happens here, after the full list has been refilled, because the
                    // adapter, the click handler and the cost sum all read the filtered list.
                    if (isDataLoaded) {

                        // filter the events for the selected category
                        eventsVModel.filterCategoryEventsByCategory(eventsVModel.getSelectedCategory());

                        // is data to show?
                        if (eventsVModel.getCategoryEvents().size() > 0) {
                            // An empty category shows the no-data text instead of a blank list.
                            tvNoData.setVisibility(View.GONE);

                        } else {
                            tvNoData.setVisibility(View.VISIBLE);
                        }

                        sumCosts();

                        // data-binding
                        horseEventAdapter.notifyDataSetInvalidated();
                    } else  {
                        showSimpleAlert(getString(R.string.error_loading_data_msg));
                    }
                }
            });
        }).start();

    }

}
