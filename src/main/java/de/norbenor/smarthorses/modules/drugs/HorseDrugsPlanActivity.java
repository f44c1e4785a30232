/*
 * Shows the horses that the drug plan request returns for one ranch and leads from a horse to its
 * drug list. The ranch comes from the shared RanchViewModel and defaults to the first ranch. It
 * can be changed through a selector unless the app is the standard version. Every onResume reloads
 * the list from the server on a worker thread into horsesVModel, which the adapter draws from.
 * Tapping a horse makes it the selected horse that HorseDrugsActivity reads.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.core.utils.ViewHelper;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.drugs.adapter.HorseDrugPlanAdapter;
import de.norbenor.smarthorses.modules.horses.vo.HorsesRestResponse;
import de.norbenor.smarthorses.modules.ranches.RanchSelectorActivity;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;

public class HorseDrugsPlanActivity extends ZeyHorsesActivityBase
{
    /**
     * Request code for the ranch selector, checked in onActivityResult.
     */
    private static final int RC_RANCH_SELECT = 10001;

    private TextView tvNoData;
    private TextView tvRanch;
    private View viewRanchSelector;

    ListView lvHorseDrugsPlan;
    HorseDrugPlanAdapter horseDrugPlanAdapter;
    RanchViewModel ranchVM = RanchViewModel.getInstance();


    public HorseDrugsPlanActivity()
    {
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_drugs_plan);

        tvNoData = findViewById(R.id.tv_no_data);
        tvRanch = findViewById(R.id.tv_ranch);
        viewRanchSelector = findViewById(R.id.view_ranch_selector);
        lvHorseDrugsPlan = findViewById(R.id.lv_horse_drugs_plan);
        horseDrugPlanAdapter = new HorseDrugPlanAdapter(this);
        lvHorseDrugsPlan.setAdapter(horseDrugPlanAdapter);

        // Without a selected ranch the first one is used, so the ranch label and the request route
        // have a ranch to read.
        if (ranchVM.getSelectedRanch() == null)
        {
            ranchVM.setSelectedRanch(ranchVM.getFirstRanch());
        }

        tvRanch.setText(ranchVM.getSelectedRanch().name);

        if (appManager.isAppVersionStandard())
        {
            // Don't show the ranch selector in the standard version.
            viewRanchSelector.setVisibility(View.GONE);
        }
        else
        {
            viewRanchSelector.setVisibility(View.VISIBLE);
        }

        lvHorseDrugsPlan.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // The position indexes horsesVModel's horse list, which is what the adapter shows;
                // the horse is stored both as editorHorse and as the selected horse before
                // HorseDrugsActivity opens.
                horsesVModel.editorHorse = horsesVModel.getHorses().get(position);
                horsesVModel.setSelectedHorse(horsesVModel.editorHorse);

                Intent intent = new Intent(HorseDrugsPlanActivity.this, HorseDrugsActivity.class);
                startActivity(intent);
            }
        });
    }

    public void onBtnRanchSelectClick( View v )
    {
        Intent intent = new Intent(this, RanchSelectorActivity.class);
        startActivityForResult(intent, RC_RANCH_SELECT);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the label is updated here; the list reloads for the new ranch in onResume, which
        // Android calls after onActivityResult on return.
        if (requestCode == RC_RANCH_SELECT && resultCode == Activity.RESULT_OK)
        {
            tvRanch.setText(ranchVM.getSelectedRanch().name);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume also picks up drug changes made in the screens opened from
        // here.
        getListData();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Resets the horse view model when leaving the plan screen.
        horsesVModel.reset();
    }

    private void getListData()
    {
        if (!isLoadingData && isServiceAvailable(appManager.getApiDomainName()))
        {
            showProgressDialog(getString(R.string.data_loading_msg));
            // The horse view model is reset before each load, and the server's horses are appended
            // to its list on success.
            horsesVModel.reset();
            horseDrugPlanAdapter.notifyDataSetChanged();

            isLoadingData = true;
            isDataLoaded = false;

            new Thread(() ->
                       {
                           try
                           {
                               // Sold horses are switched off for this request.
                               horsesVModel.viewSoldHorses = false;
                               restService = new ZeyHorsesRestService().setReqGET()
                                                                       .create("horse/drug/ranch/" +
                                                                                       ranchVM.getSelectedRanch().id);

                               if (isServiceConnected())
                               {
                                   setRestServiceResponse(restService, HorsesRestResponse.class);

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
                                                     horsesVModel.getHorses().addAll(
                                                             ((HorsesRestResponse) getRestResponse()).horses);
                                                     // Sorted by drugs and then by name before the
                                                     // adapter redraws.
                                                     horsesVModel.sortHorsesByDrugsAndName();
                                                     ViewHelper.showTextOnEmptyList(tvNoData,
                                                                                    horsesVModel.getHorses());
                                                     horseDrugPlanAdapter.notifyDataSetInvalidated();
                                                 }
                                                 else
                                                 {
                                                     // The request went through but the server reported
                                                     // no success.
                                                     showSimpleAlert(getString(R.string.error_loading_data_msg));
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
