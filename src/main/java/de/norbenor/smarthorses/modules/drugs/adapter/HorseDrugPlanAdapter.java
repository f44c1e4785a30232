/*
 * Lists every horse from the HorsesViewModel singleton, one row per horse. Each row shows the
 * horse's details above a nested ListView of its drugs, built with a fresh HorseDrugAdapter over
 * that horse's drug list. The nested list's height is set so that every drug entry fits without
 * inner scrolling. Tapping any drug entry stores the row's horse as the selected horse and then
 * opens HorseDrugsActivity.
 */
package de.norbenor.smarthorses.modules.drugs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.drugs.HorseDrugsActivity;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

public class HorseDrugPlanAdapter extends ArrayAdapter<Horse> {

    private HorsesViewModel horsesViewModel;
    private DrugsViewModel drugsViewModel;
    /**
     * lvDrugs and horseDrugAdapter are overwritten on every getView call, so they only hold
     * whatever the most recently bound row set.
     */
    private ListView lvDrugs;
    private HorseDrugAdapter horseDrugAdapter;

    public HorseDrugPlanAdapter(Context context) {
        super(context, 0);
        this.horsesViewModel =  HorsesViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // The count comes from the singleton, not from ArrayAdapter's storage, which the
        // constructor leaves empty.
        return this.horsesViewModel.getHorses().size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final Horse horse =  this.horsesViewModel.getHorses().get(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_horse_drug_plan, parent, false);
        }

        lvDrugs = view.findViewById(R.id.lv_horse_drugs);
        TextView tvBreed = view.findViewById(R.id.tv_breed);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvAge = view.findViewById(R.id.tv_age);
        TextView tvGender = view.findViewById(R.id.tv_gender);

        if(horse != null){

            // Populate the data into the template view using the data object
            tvBreed.setText(horse.breed);
            tvName.setText(horse.name);
            // String.valueOf is needed because setText with an int argument would look the number
            // up as a resource id.
            tvAge.setText(String.valueOf(horse.getAge()));
            tvGender.setText(horse.gender);

            // A new adapter is created on every bind, even when the view is reused, so the nested
            // list always matches this row's horse.
            horseDrugAdapter = new HorseDrugAdapter(getContext(), horse.drugs);
            lvDrugs.setAdapter(horseDrugAdapter);
            ViewGroup.LayoutParams layoutParams = lvDrugs.getLayoutParams();
            // The height is a fixed 50 dp per drug. For example, 3 drugs at density 2.0 give 3 ×
            // 100 = 300 px. A horse with no drugs gets a height of 0.
            layoutParams.height = horse.drugs.size() * dpToPx(50);
            lvDrugs.setLayoutParams(layoutParams);
            // The listener captures the final horse of this row. Its position argument is the
            // drug's index, which is not used.
            lvDrugs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                    // The selection is stored before the activity starts, so the new screen can
                    // find the horse in the shared view model.
                    horsesViewModel.setSelectedHorse(horse);

                    Intent intent = new Intent(getContext(), HorseDrugsActivity.class);
                    getContext().startActivity(intent);

                }
            });

        }

        return view;
    }

    /**
     * Converts density-independent pixels to physical pixels by multiplying by the screen density
     * and rounding. For example, 50 dp at density 2.625 gives 131.25, which rounds to 131.
     */
    public int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


}
