/*
 * Lists horses taken from the HorsesViewModel singleton rather than from the ArrayAdapter's own
 * storage, which stays empty because the constructor passes no list. Each row shows the horse's
 * data and a nested ListView of its events, backed by a new HorseEventAdapter. The nested list
 * gets a fixed height of 70dp per event. Tapping any event selects the row's horse and opens
 * HorseEventsActivity.
 */
package de.norbenor.smarthorses.modules.events.adapter;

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
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.events.HorseEventsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

public class HorseEventPlanAdapter extends ArrayAdapter<Horse>
{
    /**
     * Shared with the activity, which fills this list and then notifies the adapter.
     */
    private HorsesViewModel horsesViewModel = HorsesViewModel.getInstance();
    private DrugsViewModel drugsViewModel;
    private HorseEventAdapter horseEventAdapter;

    /**
     * Overwritten on each getView call, so it only holds the nested list of the row bound last.
     */
    private ListView lvEvents;

    public HorseEventPlanAdapter(Context context)
    {
        super(context, 0);
    }

    @Override
    public int getCount()
    {
        // Counts the view model's list instead of the adapter's internal list, so the row count
        // follows the shared data.
        return horsesViewModel.getHorses().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Horse horse = horsesViewModel.getHorses().get(position);

        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_horse_event_plan, parent, false);
        }

        this.lvEvents = convertView.findViewById(R.id.lv_horse_events);

        TextView tvBreed = convertView.findViewById(R.id.tv_breed);
        TextView tvName = convertView.findViewById(R.id.tv_name);
        TextView tvAge = convertView.findViewById(R.id.tv_age);
        TextView tvGender = convertView.findViewById(R.id.tv_gender);

        if (horse != null)
        {
            tvBreed.setText(horse.breed);
            tvName.setText(horse.name);
            tvAge.setText(String.valueOf(horse.getAge()));
            tvGender.setText(horse.gender);

            // A fresh event adapter is created on every bind, so a recycled row shows the events
            // of its current horse.
            this.horseEventAdapter = new HorseEventAdapter(getContext(), horse.events);
            this.lvEvents.setAdapter(this.horseEventAdapter);

            ViewGroup.LayoutParams layoutParams = this.lvEvents.getLayoutParams();
            // Sizes the nested list to show every event row, e.g. 3 events at density 2.0 give 3 ×
            // 140 = 420 px.
            layoutParams.height = horse.events.size() * dpToPx(70);

            this.lvEvents.setLayoutParams(layoutParams);

            this.lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Selects the horse captured for this row; the tapped event's position is not
                    // used.
                    horsesViewModel.setSelectedHorse(horse);
                    Intent intent = new Intent(getContext(), HorseEventsActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel, e.g. 70dp at
     * density 1.5 gives 105 px.
     */
    public int dpToPx(int dp)
    {
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
