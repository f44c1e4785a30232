/*
 * Start screen of the business app: one entry per horse category. A tap opens the horse list of
 * that category.
 */
package de.norbenor.smarthorses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

import de.norbenor.smarthorses.modules.horses.HorsesActivity;

public class DashboardActivity extends ZeyHorsesActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // horse_categories is indexed by category id; entry 0 is the placeholder, so row n shows
        // the category with id n + 1.
        String[] categories = getResources().getStringArray(R.array.horse_categories);
        ListView lvCategories = findViewById(R.id.lv_categories);
        lvCategories.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Arrays.copyOfRange(categories, 1, categories.length)));
        lvCategories.setOnItemClickListener((parent, view, position, id) -> {
            horsesVModel.reset();
            horsesVModel.setSelectedCategoryId(position + 1);
            startActivity(new Intent(this, HorsesActivity.class));
        });
    }
}
