/*
 * Renders one row per HorseDrug from a list handed to the constructor. The row shows the drug, the
 * dosage and the treatment period, and "---" stands in for any empty text. The period is formatted
 * with a short date pattern taken from a string resource, so its look follows the app's localized
 * format.
 */
package de.norbenor.smarthorses.modules.drugs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;

import java.util.ArrayList;

public class HorseDrugAdapter extends ArrayAdapter<HorseDrug> {

    public HorseDrugAdapter(Context context, ArrayList<HorseDrug> horseDrugs) {
        // ArrayAdapter keeps the given list as its backing store, so getItem and getCount read
        // that same list.
        super(context, 0, horseDrugs);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        HorseDrug horseDrug = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_horse_drug, parent, false);
        }

        TextView tvDrug = view.findViewById(R.id.tv_drug);
        TextView tvDosage = view.findViewById(R.id.tv_dosage);
        TextView tvPeriod = view.findViewById(R.id.tv_period);

        if(horseDrug != null){
            tvDrug.setText(horseDrug.drug.length() > 0 ? horseDrug.drug : "---");
            tvDosage.setText(horseDrug.dosage.length() > 0 ? horseDrug.dosage : "---");
            // The pattern is read from resources on every bind and passed to HorseDrug, which
            // formats both dates with it.
            String dateFormat = getContext().getString(R.string.local_date_format_short);
            tvPeriod.setText(horseDrug.getFormattedPeriod(dateFormat).length() > 0 ? horseDrug.getFormattedPeriod(dateFormat) : "---");
        }

        return view;
    }


}
