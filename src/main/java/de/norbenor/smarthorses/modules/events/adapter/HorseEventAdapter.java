/*
 * An ArrayAdapter that renders one row per HorseEvent from the list given to its constructor. Each
 * row shows the date and time, a localized category label, the type, the contact name and the
 * formatted costs. Recycled row views are reused, and the layout is inflated only when none is
 * passed in.
 */
package de.norbenor.smarthorses.modules.events.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.events.vo.HorseEvent;

import java.util.ArrayList;

public class HorseEventAdapter extends ArrayAdapter<HorseEvent>
{
    public HorseEventAdapter(Context context, ArrayList<HorseEvent> horseEvents)
    {
        // Resource id 0 because getView inflates its own row layout instead of relying on the
        // default one.
        super(context, 0, horseEvents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HorseEvent item = getItem(position);

        // A recycled row keeps its layout, so inflating only when convertView is null avoids
        // rebuilding views while scrolling.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_horse_event, parent, false);
        }

        TextView tvDatetime = convertView.findViewById(R.id.tv_datetime);
        TextView tvCategory = convertView.findViewById(R.id.tv_category);
        TextView tvType = convertView.findViewById(R.id.tv_type);
        TextView tvContact = convertView.findViewById(R.id.tv_contact);
        TextView tvCosts = convertView.findViewById(R.id.tv_costs);

        // For a null item the recycled row keeps its previous texts.
        if (item != null)
        {
            // Joins the date, formatted with the localized pattern from resources, with the time
            // as "<date>, <hours>:<minutes>".
            tvDatetime.setText(item.getFormattedNoteDate(getContext().getString(R.string.local_date_format)) + ", " + item.getFormattedHours() + ":" + item.getFormattedMinutes());

            switch(item.category)
            {
                case HorseEvent.CAT_VET:
                    tvCategory.setText(getContext().getString(R.string.veterinarian));
                    break;

                case HorseEvent.CAT_SMITH:
                    tvCategory.setText(getContext().getString(R.string.smith));
                    break;

                case HorseEvent.CAT_OTHER:
                    tvCategory.setText(getContext().getString(R.string.other));
                    break;

                // Any category code other than the three known ones shows "---".
                default:
                    tvCategory.setText("---");
                    break;
            }

            tvType.setText(item.type);
            tvContact.setText(item.contact.name);
            tvCosts.setText(NumberUtil.getNumberToString(item.costs));
        }

        return convertView;
    }
}
