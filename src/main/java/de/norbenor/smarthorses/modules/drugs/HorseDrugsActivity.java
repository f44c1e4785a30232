/*
 * Lists the drugs of the horse selected in horsesVModel and uses filter chips to switch between
 * two views. The actual view copies the horse's in-memory drugs, and the history view loads past
 * records from the server on a worker thread. Both fill the same list object in DrugsViewModel
 * that the adapter was built on, so that list is cleared and refilled in place and the adapter is
 * told to redraw. Tapping an item stores it as the selected horse drug, then opens the editor for
 * actual entries or a details screen for history entries.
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

import com.google.android.material.chip.Chip;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.adapter.HorseDrugAdapter;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrugsHistoryRestResponse;

public class HorseDrugsActivity extends ZeyHorsesActivityBase
{
    /**
     * Filter values passed to getListData; they are not view ids, and onChipFilterClick matches
     * the chips by their view id.
     */
    public static final int CHIP_ACTUAL = 0;
    public static final int CHIP_HISTORY = 1;

    private Chip chipActual;
    private Chip chipHistory;
    private TextView tvNoData;

    private ListView lvDrugs;
    private DrugsViewModel drugsViewModel;
    private HorseDrugAdapter horseDrugAdapter;

    public HorseDrugsActivity()
    {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_drugs);
        drugsViewModel = DrugsViewModel.getInstance();

        tvNoData = findViewById(R.id.tv_no_data);
        chipActual = findViewById(R.id.chip_actual);
        chipHistory = findViewById(R.id.chip_history);
        lvDrugs = findViewById(R.id.lv_drugs);
        // The adapter is given the view model's list; getListData refills that same list in place
        // and then notifies the adapter.
        horseDrugAdapter = new HorseDrugAdapter(this, drugsViewModel.getHorseDrugs());
        lvDrugs.setAdapter(horseDrugAdapter);

        iniLvNotesClickListener();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();

        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Reloads each time the screen becomes visible, so changes made in the editor show on
        // return; the chip state decides which source is used.
        if (chipHistory.isChecked())
        {
            getListData(CHIP_HISTORY);
        }
        else
        {
            getListData(CHIP_ACTUAL);
        }
    }

    private void iniLvNotesClickListener()
    {
        lvDrugs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The position indexes the view model's list, which is the list on screen, so the
                // tapped record becomes the selected one.
                drugsViewModel.setSelectedHorseDrug(drugsViewModel.getHorseDrugs().get(position));

                // History entries open a details screen; only actual entries go to the editor.
                if (chipHistory.isChecked())
                {
                    Intent intent = new Intent(HorseDrugsActivity.this, HorseDrugDetailsActivity.class);
                    startActivity(intent);
                }
                else
                {
                    openEditor(GsdIntentAction.Edit);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate(R.menu.activity_horse_drugs_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch (item.getItemId())
        {
            case R.id.add:
                // A fresh record with its start date initialized is placed in the view model
                // before the editor opens, because the editor reads its fields and calendars from
                // there.
                drugsViewModel.setSelectedHorseDrug(new HorseDrug());
                drugsViewModel.getSelectedHorseDrug().iniStartDate();
                openEditor(GsdIntentAction.New);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openEditor( GsdIntentAction intentAction )
    {
        Intent intent = new Intent(HorseDrugsActivity.this, HorseDrugEditorActivity.class);
        intent.putExtra("action", intentAction);
        startActivity(intent);
    }

    /**
     * The chips act as a single choice: unchecking the active chip re-checks actual instead of
     * leaving no filter.
     */
    public void onChipFilterClick( View v )
    {
        Chip chip = (Chip) v;

        if (chip.isChecked())
        {
            switch (chip.getId())
            {
                case R.id.chip_actual:
                    getListData(CHIP_ACTUAL);
                    break;

                case R.id.chip_history:
                    getListData(CHIP_HISTORY);
                    break;
            }
        }
        else
        {
            chipActual.setChecked(true);
            getListData(CHIP_ACTUAL);
        }
    }

    private void getListData( int dataType )
    {
        // Cleared first, so both branches start from an empty list, which the list view shows
        // until new records arrive.
        drugsViewModel.getHorseDrugs().clear();
        horseDrugAdapter.notifyDataSetChanged();

        if (dataType == CHIP_ACTUAL)
        {
            // Actual data needs no request: it is the drug list already held on the selected
            // horse, which the editor updates after save and delete.
            drugsViewModel.getHorseDrugs().addAll(horsesVModel.getSelectedHorse().drugs);
            drugsViewModel.sortHorseDrugsByStartDate();
            ViewHelper.showTextOnEmptyList(tvNoData, drugsViewModel.getHorseDrugs());
            horseDrugAdapter.notifyDataSetInvalidated();
        }
        else if (dataType == CHIP_HISTORY)
        {
            // A second history load is not started while one is running; if the guard fails, the
            // progress dialog is hidden and the list stays empty after the clear above.
            if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName()))
            {
                showProgressDialog(getString(R.string.data_loading_msg));
                isLoadingData = true;
                isDataLoaded = false;

                new Thread(() ->
                           {
                               try
                               {
                                   restService = new ZeyHorsesRestService().setReqGET().create(
                                           "horse/drug/history/" + horsesVModel.getSelectedHorse().id);

                                   if (isServiceConnected())
                                   {
                                       setRestServiceResponse(restService, HorseDrugsHistoryRestResponse.class);

                                       if (getRestResponse().success)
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

                               runOnUiThread(() ->
                                             {
                                                 hideProgressDialog();
                                                 isLoadingData = false;

                                                 if (isServiceSuccess(true))
                                                 {
                                                     if (isDataLoaded)
                                                     {
                                                         // Records are appended on the UI thread, where the
                                                         // list view reads them, and only while history is
                                                         // still chosen, so they never join the actual
                                                         // records; then sorted by start date like the
                                                         // actual view and redrawn.
                                                         if (chipHistory.isChecked())
                                                         {
                                                             drugsViewModel.getHorseDrugs().addAll(
                                                                     ((HorseDrugsHistoryRestResponse) getRestResponse()).getObjects());
                                                         }
                                                         drugsViewModel.sortHorseDrugsByStartDate();
                                                         ViewHelper.showTextOnEmptyList(tvNoData,
                                                                                        drugsViewModel.getHorseDrugs());
                                                         horseDrugAdapter.notifyDataSetInvalidated();
                                                     }
                                                     else
                                                     {
                                                         showSimpleAlert(
                                                                 getString(R.string.error_loading_data_msg));
                                                     }
                                                 }
                                             });
                           }).start();
            }
            else
            {
                hideProgressDialog();
            }
        }
    }
}
