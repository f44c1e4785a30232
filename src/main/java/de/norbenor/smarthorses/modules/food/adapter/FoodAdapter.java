/*
 * Binds each horse from the shared HorsesViewModel into a list row showing breed, name, age,
 * gender and five feed fields. The adapter's own item storage stays empty: both the row count and
 * the row data come from the view model's horse list, so a row position is simply an index into
 * that list.
 */
package de.norbenor.smarthorses.modules.food.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.food.vo.Food;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.vo.Horse;

public class FoodAdapter extends ArrayAdapter<Horse> {
    private HorsesViewModel horsesViewModel;

    public FoodAdapter(Context context) {
        super(context, 0);
        horsesViewModel = HorsesViewModel.getInstance();
    }

    @Override
    public int getCount() {
        // Counting the view model's horses rather than the adapter's items keeps the row count in
        // step with the list that getView reads by position.
        return horsesViewModel.getHorses().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Horse horse = horsesViewModel.getHorses().get(position);
        View listItemView = convertView;
        if (listItemView == null) {
            // A new row is inflated only when no recycled view is passed in; otherwise the old row
            // is reused and its fields are overwritten below.
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.li_elem_food, parent, false);
        }

        TextView txtBreed = listItemView.findViewById(R.id.tv_breed);
        TextView txtName = listItemView.findViewById(R.id.tv_name);
        TextView txtAge = listItemView.findViewById(R.id.tv_age);
        TextView txtGender = listItemView.findViewById(R.id.tv_gender);

        TextView txtOats = listItemView.findViewById(R.id.tv_oats);
        TextView txtHay = listItemView.findViewById(R.id.tv_hay);
        TextView txtStraw = listItemView.findViewById(R.id.tv_straw);
        TextView txtCereal = listItemView.findViewById(R.id.tv_cereal);
        TextView txtOthers = listItemView.findViewById(R.id.tv_others);

        if (horse != null) {
            txtBreed.setText(horse.breed);
            txtName.setText(horse.name);
            txtAge.setText(String.valueOf(horse.getAge()));
            txtGender.setText(horse.gender);


            //food
            if (horse.food != null) {
                Food food = horse.food;

                // An empty feed string shows as "---". For example, oats "" displays "---", while
                // oats "2 kg" is shown as it is.
                txtOats.setText(food.oats.length() > 0 ? food.oats : "---");
                txtHay.setText(food.hay.length() > 0 ? food.hay : "---");
                txtStraw.setText(food.straw.length() > 0 ? food.straw : "---");
                txtCereal.setText(food.cereal.length() > 0 ? food.cereal : "---");
                txtOthers.setText(food.others.length() > 0 ? food.others : "---");
            } else {
                txtOats.setText("---");
                txtHay.setText("---");
                txtStraw.setText("---");
                txtCereal.setText("---");
                txtOthers.setText("---");
            }
        }

        return listItemView;
    }
}
