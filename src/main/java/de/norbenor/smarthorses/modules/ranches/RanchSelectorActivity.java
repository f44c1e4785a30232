/*
 * Lets the user pick one of the logged-in user's ranches from a list and returns RESULT_OK to the
 * caller. The list lives in the RanchViewModel singleton, which onStart reloads and sorts before
 * the adapter is told to redraw. Tapping a row stores that ranch as the selected ranch and
 * finishes; the result intent carries no data, so callers read the choice from RanchViewModel.
 */
package de.norbenor.smarthorses.modules.ranches;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.ranches.adapter.RanchAdapter;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

public class RanchSelectorActivity extends ZeyHorsesActivityBase {

    private RanchViewModel ranchViewModel;
    private ListView lvRanches;
    private RanchAdapter ranchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranch_selector);

        ranchViewModel = RanchViewModel.getInstance();

        lvRanches = findViewById(R.id.lv_ranches);

        ranchAdapter = new RanchAdapter(this);
        lvRanches.setAdapter(ranchAdapter);

        lvRanches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same singleton list that RanchAdapter draws from.
                Ranch ranch = ranchViewModel.getRanches().get(position);
                ranchViewModel.setSelectedRanch(ranch);

                Intent returnIntent = new Intent();

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and sets no result, so the previous selection in the view model is
        // kept.
        onBackPressed();

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading in onStart rather than onCreate refreshes the list each time the screen
        // becomes visible again.
        ranchViewModel.iniViewModel();
        ranchAdapter.notifyDataSetInvalidated();
    }
}
