/*
 * Shows a short summary of the currently selected horse. onCreateView inflates a fixed layout, and
 * onStart fills its breed, name, age and gender fields from the horse held by the shared
 * HorsesViewModel singleton. The fields are filled on each start, so returning to the fragment
 * shows whichever horse is selected at that moment.
 */
package de.norbenor.smarthorses.modules.horses.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

public class HorseInfoShortFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // When no horse is selected or the view does not exist yet, nothing is filled and the
        // layout keeps its default texts.
        Horse horse = HorsesViewModel.getInstance().getSelectedHorse();
        View view = getView();
        if (horse != null && view != null) {
            TextView tvBreed = view.findViewById(R.id.tv_breed);
            TextView tvName = view.findViewById(R.id.tv_name);
            TextView tvAge = view.findViewById(R.id.tv_age);
            TextView tvGender = view.findViewById(R.id.tv_gender);

            tvBreed.setText(horse.breed);
            tvName.setText(horse.name);
            // getAge returns an int, so it is turned into text first; passing the int directly to
            // setText would be read as a resource id.
            tvAge.setText(String.valueOf(horse.getAge()));
            tvGender.setText(horse.gender);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_horse_info_short, container, false);
    }
}
