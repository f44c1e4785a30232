/*
 * Shows each ranch in the RanchViewModel singleton as a row with its name. Count and rows come
 * from the singleton's list, not the superclass array, so changes appear only after the model is
 * updated and the adapter notified.
 */
package de.norbenor.smarthorses.modules.ranches.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

public class RanchAdapter extends ArrayAdapter<Ranch> {

    private RanchViewModel ranchViewModel;

    public RanchAdapter(Context context) {
        // Resource id 0 is fine because getView inflates the row layout itself.
        super(context, 0);
        this.ranchViewModel = RanchViewModel.getInstance();
    }

    @Override
    public int getCount() {
        return ranchViewModel.getRanches().size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Ranch ranch = ranchViewModel.getRanches().get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_ranch, parent, false);
        }

        TextView tvName = convertView.findViewById(R.id.tv_name);

        // A null entry leaves a recycled row showing its previous name.
        if (ranch != null) {
            tvName.setText(ranch.name);
        }

        return convertView;
    }
}
