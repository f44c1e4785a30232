/*
 * Renders one row per drug reference entry. The entries come from the shared DrugsViewModel
 * singleton rather than from the adapter's own storage, which the constructor leaves empty.
 * getCount and getView both index that singleton list, so the rows always reflect its current
 * contents and order. Each row inflates or reuses a layout and fills three text fields, showing
 * "---" in place of any empty value.
 */
package de.norbenor.smarthorses.modules.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.DrugInfo;

public class DrugInfoAdapter extends ArrayAdapter<DrugInfo> {

    /**
     * The same instance that every other getInstance caller gets, so lists filled or sorted
     * elsewhere are the ones shown here.
     */
    private DrugsViewModel drugsViewModel =  DrugsViewModel.getInstance();

    public DrugInfoAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public int getCount() {
        // ArrayAdapter's internal list stays empty because the constructor passes none, so the
        // count must come from the singleton list.
        return this.drugsViewModel.getDrugInfos().size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DrugInfo drugInfo=  this.drugsViewModel.getDrugInfos().get(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            // The parent is passed for layout parameters only; attachToRoot is false because the
            // ListView attaches rows itself.
            view = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_drug_info, parent, false);
        }

        TextView tvDrugName = view.findViewById(R.id.tv_drug_name);
        TextView tvApplicationAt = view.findViewById(R.id.tv_application_at);
        TextView tvDosage = view.findViewById(R.id.tv_dosage);

        if(drugInfo != null){

            // Populate the data into the template view using the data object
            tvDrugName.setText(drugInfo.drug.length() > 0 ? drugInfo.drug : "---");
            // DrugInfo's constructor starts every string as "", so an unset field shows as "---"
            // here.
            tvApplicationAt.setText(drugInfo.subject.length() > 0 ? drugInfo.subject : "---");
            tvDosage.setText(drugInfo.dosage.length() > 0 ? drugInfo.dosage : "---");
        }

        // Return the completed view to render on screen
        return view;
    }

}
