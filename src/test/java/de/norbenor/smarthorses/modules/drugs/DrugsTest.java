/*
 * Covers three drug features: the reference list of drug infos, one horse's drug plans split into
 * current and history, and the per-ranch drug plan. Each test edits through the screens and
 * verifies the JSON in standIn.standIn.store or storedHorse, calling waitForWork after a screen or
 * chip change before counting rows. The ranch test seeds horse 23 in storage before any screen
 * opens, so the first load already sees its plans.
 */
package de.norbenor.smarthorses.modules.drugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.management.ManagementActivity;

public class DrugsTest extends AppTestBase {


    @Test
    public void theDrugReferenceList() {
        ManagementActivity management = openManagement(openHorseList());
        click(management, "Drug information");
        DrugInfosActivity list = next(management, DrugInfosActivity.class);
        waitForWork();
        assertEquals(1, rows(list, R.id.lv_drug_infos));

        clickMenu(list, R.id.add);
        DrugInfoEditorActivity editor = next(list, DrugInfoEditorActivity.class);
        type(editor, R.id.ti_application_at, "Colic");
        type(editor, R.id.ti_dosage, "10 ml");
        type(editor, R.id.ti_max_duration, "3 days");
        type(editor, R.id.ti_grace_period, "none");
        click(editor, "Save");
        // Every field but the drug name is filled and saving is refused with the invalid-data
        // dialog, so the name is required.
        assertEquals(editor.getString(R.string.save_data_invalid_msg), dialogMessage());
        type(editor, R.id.ti_drug_name, "Buscopan");
        save(editor);
        // Only entries with breeder_id 1 are counted: one was listed before and the new one makes
        // two, so the saved entry gets breeder_id 1.
        assertEquals(2, standIn.standIn.store.drugInfos.stream().filter(d -> d.get("breeder_id").getAsInt() == 1).count());

        resume(list);
        waitForWork();
        assertEquals(2, rows(list, R.id.lv_drug_infos));
        // Row 0 is expected to be the new entry, as the name shown in the editor confirms.
        tapRow(list, R.id.lv_drug_infos, 0);
        editor = next(list, DrugInfoEditorActivity.class);
        assertEquals("Buscopan", text(editor, R.id.ti_drug_name));
        type(editor, R.id.ti_dosage, "20 ml");
        save(editor);
        // The store holds three entries after the add and index 2 is the one created above;
        // deleting it brings the size back to 2.
        JsonObject stored = standIn.standIn.store.drugInfos.get(2);
        assertEquals("20 ml", stored.get("dosage").getAsString());

        resume(list);
        waitForWork();
        tapRow(list, R.id.lv_drug_infos, 0);
        editor = next(list, DrugInfoEditorActivity.class);
        delete(editor);
        assertEquals(2, standIn.standIn.store.drugInfos.size());
    }

    @Test
    public void planAHorsesDrugsAndSeeTheirHistory() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        clickMenu(fleur, R.id.drugs);
        HorseDrugsActivity drugs = next(fleur, HorseDrugsActivity.class);
        waitForWork();
        assertEquals(0, rows(drugs, R.id.lv_drugs));

        clickMenu(drugs, R.id.add);
        HorseDrugEditorActivity editor = next(drugs, HorseDrugEditorActivity.class);
        editor.findViewById(R.id.ti_drug).performClick();
        // Opening the drug field leads to the info selector; picking its first row fills the
        // field, and the stored drug_id checked below is 41.
        pickRow(editor, DrugInfosSelectorActivity.class, R.id.lv_drug_infos, 0);
        assertEquals("Equipalazone", text(editor, R.id.ti_drug));
        // Info shows the picked drug info's details; typing then continues in the same editor.
        click(editor, "Info");
        DrugInfoDetailsActivity info = next(editor, DrugInfoDetailsActivity.class);
        waitForWork();
        assertEquals("1 sachet per 450 kg", text(info, R.id.tv_dosage));

        // Dates relative to today, from two days ago to five days ahead, keep this plan current
        // whenever the test runs.
        type(editor, R.id.ti_start_date, localDate(-2));
        type(editor, R.id.ti_end_date, localDate(5));
        type(editor, R.id.ti_dosage, "1 sachet in the morning");
        save(editor);
        // stored is read once; the delete at the end is checked on this same array.
        JsonArray stored = storedHorse(11).getAsJsonArray("drugs");
        assertEquals(41, stored.get(0).getAsJsonObject().get("drug_id").getAsInt());

        resume(drugs);
        assertEquals(1, rows(drugs, R.id.lv_drugs));
        tapRow(drugs, R.id.lv_drugs, 0);
        editor = next(drugs, HorseDrugEditorActivity.class);
        // Moving the end date to yesterday takes the plan out of the current list, so it is found
        // under the history chip below.
        type(editor, R.id.ti_end_date, localDate(-1));
        save(editor);

        resume(drugs);
        drugs.findViewById(R.id.chip_history).performClick();
        waitForWork();
        assertEquals(1, rows(drugs, R.id.lv_drugs));
        tapRow(drugs, R.id.lv_drugs, 0);
        HorseDrugDetailsActivity details = next(drugs, HorseDrugDetailsActivity.class);
        assertEquals("Equipalazone", text(details, R.id.tv_drug_name));
        assertEquals(localDate(-1), text(details, R.id.tv_end));

        drugs.findViewById(R.id.chip_actual).performClick();
        tapRow(drugs, R.id.lv_drugs, 0);
        editor = next(drugs, HorseDrugEditorActivity.class);
        delete(editor);
        assertEquals(0, stored.size());
    }

    @Test
    public void theDrugPlanOfARanch() {
        JsonObject drug = new JsonObject();
        drug.addProperty("id", 501);
        drug.addProperty("drug_id", 42);
        drug.addProperty("drug", "Ivermectin paste");
        drug.addProperty("dosage", "1 syringe");
        drug.addProperty("note", "");
        drug.addProperty("start_date", "2026-01-01");
        drug.addProperty("end_date", "2099-12-31");
        // Two plans go to horse 23: one ending far in the future and a copy ending in the past.
        // deepCopy keeps the changes to the copy off the first object, which is already in the
        // array.
        storedHorse(23).getAsJsonArray("drugs").add(drug);
        JsonObject ended = drug.deepCopy();
        ended.addProperty("id", 502);
        ended.addProperty("end_date", "2020-02-01");
        storedHorse(23).getAsJsonArray("drugs").add(ended);

        HorsesActivity horses = openBusinessList(1);
        ManagementActivity management = openManagement(horses);
        click(management, "Drug plan");
        HorseDrugsPlanActivity plan = next(management, HorseDrugsPlanActivity.class);
        waitForWork();
        assertEquals("Gestüt Nord", text(plan, R.id.tv_ranch));
        // The first ranch shown lists two horse rows.
        assertEquals(2, rows(plan, R.id.lv_horse_drugs_plan));

        click(plan, "Choose ranch");
        selectRanch(plan, "Weide Süd");
        resume(plan);
        waitForWork();
        assertEquals(1, rows(plan, R.id.lv_horse_drugs_plan));
        ListView list = plan.findViewById(R.id.lv_horse_drugs_plan);
        // Rendering row 0 through the adapter gives access to its nested drug list, which must
        // hold one entry.
        ListView nested = list.getAdapter().getView(0, null, list).findViewById(R.id.lv_horse_drugs);
        assertEquals(1, nested.getAdapter().getCount());
        // Opened from the business list, the plan shows its ranch selector; the event plan opened
        // from the plain horse list hides it.
        assertTrue(plan.findViewById(R.id.view_ranch_selector).isShown());

        tapRow(plan, R.id.lv_horse_drugs_plan, 0);
        HorseDrugsActivity drugs = next(plan, HorseDrugsActivity.class);
        assertEquals(1, rows(drugs, R.id.lv_drugs));
        drugs.findViewById(R.id.chip_history).performClick();
        // Switching to history and back to current must end at the same single row.
        drugs.findViewById(R.id.chip_actual).performClick();
        waitForWork();
        assertEquals(1, rows(drugs, R.id.lv_drugs));
        // The last two checks pass an action to rowsAfterFailedLoad and require 0 rows: once for
        // the history chip, once for resuming the plan.
        assertEquals(0, rowsAfterFailedLoad(drugs, R.id.lv_drugs, () -> drugs.findViewById(R.id.chip_history).performClick()));
        assertEquals(0, rowsAfterFailedLoad(plan, R.id.lv_horse_drugs_plan, () -> resume(plan)));
    }
}
