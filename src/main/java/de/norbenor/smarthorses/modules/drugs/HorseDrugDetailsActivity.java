/*
 * Shows one horse drug entry read-only, taken from the DrugsViewModel's selected horse drug, which
 * must be set before this screen opens. The fields are filled in onStart, so coming back to the
 * screen shows the current selection again.
 */
package de.norbenor.smarthorses.modules.drugs;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.ZeyHorsesActivityBase;
import de.norbenor.smarthorses.modules.drugs.model.DrugsViewModel;
import de.norbenor.smarthorses.modules.drugs.vo.HorseDrug;

import java.util.Objects;

public class HorseDrugDetailsActivity extends ZeyHorsesActivityBase
{
    private TextView tvDrugName, tvStart, tvEnd, tvDosage, tvNote;
    private DrugsViewModel drugsViewModel = DrugsViewModel.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horse_drug_details);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        this.tvDrugName = findViewById(R.id.tv_drug_name);
        this.tvStart    = findViewById(R.id.tv_start);
        this.tvEnd      = findViewById(R.id.tv_end);
        this.tvDosage   = findViewById(R.id.tv_dosage);
        this.tvNote     = findViewById(R.id.tv_note);
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshView();
    }

    private void refreshView()
    {
        HorseDrug drug = drugsViewModel.getSelectedHorseDrug();

        // Start and end dates are formatted with the local_date_format string resource. Like the
        // name and dosage they fall back to "---", while the note has no fallback.
        setTextViewValue(drug.drug, "---", tvDrugName);
        setTextViewValue(drug.getFormattedStartDate(getString(R.string.local_date_format)),
                "---", tvStart);
        setTextViewValue(drug.getFormattedEndDate(getString(R.string.local_date_format)),
                "---", tvEnd);
        setTextViewValue(drug.dosage, "---", tvDosage);
        setTextViewValue(drug.note, tvNote);
    }

    public void onBtnBackClick(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Every item makes this method return true, so none reaches the superclass handler.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }
}
