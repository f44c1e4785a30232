/*
 * Exercises the note-like screens of a horse: general notes, heats, notes before and after birth,
 * and vaccinations. Each test opens a horse, adds or edits entries through an editor, then checks
 * the JSON array stored for that horse (storedHorse(11) for Fleur and 12 for Max, as the tests use
 * them) and the list screen. Several tests reload the horse with reloadHorse and resume the list
 * activity before counting rows. The row helper builds a row view from the adapter so that its
 * child views can be read.
 */
package de.norbenor.smarthorses.modules.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.postbirth.PostbirthEditorActivity;
import de.norbenor.smarthorses.modules.postbirth.PostbirthsActivity;
import de.norbenor.smarthorses.modules.prebirth.PrebirthEditorActivity;
import de.norbenor.smarthorses.modules.prebirth.PrebirthsActivity;
import de.norbenor.smarthorses.modules.prebirth.model.PrebirthViewModel;
import de.norbenor.smarthorses.modules.rosse.RosseActivity;
import de.norbenor.smarthorses.modules.rosse.RosseEditorActivity;
import de.norbenor.smarthorses.modules.vaccines.VaccineEditorActivity;
import de.norbenor.smarthorses.modules.vaccines.VaccinesActivity;
import de.norbenor.smarthorses.vo.BreedNote;

public class NotesTest extends AppTestBase {


    /**
     * getView with a null convertView has the adapter build a fresh row for the position, whose
     * child views the tests then read.
     */
    private static View row(Activity list, int listId, int position) {
        ListView view = list.findViewById(listId);
        return view.getAdapter().getView(position, null, view);
    }

    /** Loads the selected horse again from the backend, as its details screen does. */
    private void reloadHorse() {
        start(HorseDetailsActivity.class, GsdIntentAction.Refresh);
        // Waiting here lets the load finish before the caller reads the view model.
        waitForWork();
    }



    @Test
    public void filterAddEditAndDeleteNotes() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Notes");
        NotesActivity notes = next(fleur, NotesActivity.class);
        // Fleur has one note.
        assertEquals(1, rows(notes, R.id.lv_notes));
        // The chip_smith filter hides that note, leaving no rows and tv_no_data visible.
        notes.findViewById(R.id.chip_smith).performClick();
        assertEquals(0, rows(notes, R.id.lv_notes));
        assertTrue(notes.findViewById(R.id.tv_no_data).isShown());

        clickMenu(notes, R.id.add);
        NoteEditorActivity editor = next(notes, NoteEditorActivity.class);
        // With that filter on, a new note starts at type position 2, and it is stored with type 2.
        assertEquals(2, ((Spinner) editor.findViewById(R.id.spinner_note_type)).getSelectedItemPosition());
        // An empty note text is refused.
        click(editor, "Save");
        assertEquals(editor.getString(R.string.save_data_invalid_msg), dialogMessage());
        type(editor, R.id.et_note, "Front shoes renewed");
        save(editor);
        // The new note is at index 1 because Fleur's existing note is at index 0.
        JsonArray stored = storedHorse(11).getAsJsonArray("notes");
        assertEquals(2, stored.get(1).getAsJsonObject().get("type").getAsInt());
        resume(notes);
        // Of the two notes only the new one passes the filter that is still on, so one row shows.
        assertEquals(1, rows(notes, R.id.lv_notes));

        tapRow(notes, R.id.lv_notes, 0);
        editor = next(notes, NoteEditorActivity.class);
        type(editor, R.id.et_note, "Front shoes renewed, hind trimmed");
        save(editor);
        // stored is the store's own array, so the edit shows in it without fetching it again.
        assertEquals("Front shoes renewed, hind trimmed", stored.get(1).getAsJsonObject().get("note").getAsString());

        reloadHorse();
        // Only after reloadHorse does the view model's note at index 1 carry the edited text.
        assertEquals("Front shoes renewed, hind trimmed", HorsesViewModel.getInstance().getSelectedHorse().notes.get(1).note);
        resume(notes);
        tapRow(notes, R.id.lv_notes, 0);
        delete(next(notes, NoteEditorActivity.class));
        // Deleting removes the entry from the stored array, leaving only the original note.
        assertEquals(1, stored.size());
        resume(notes);
        assertEquals(0, rows(notes, R.id.lv_notes));
    }

    @Test
    public void heatNotesNewestFirstWithTheExcludedMarked() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Heats");
        RosseActivity heats = next(fleur, RosseActivity.class);
        clickMenu(heats, R.id.add);
        RosseEditorActivity editor = next(heats, RosseEditorActivity.class);
        type(editor, R.id.ti_date, "01.07.2025");
        type(editor, R.id.ti_type, "Teased positive");
        type(editor, R.id.et_note, "Ready for the stallion");
        ((Switch) editor.findViewById(R.id.switch_exclude)).setChecked(false);
        // Unchecking switch_exclude stores exclude as 1, as with inseminations.
        save(editor);
        // Index 1, because Fleur already has one heat stored.
        JsonObject saved = storedHorse(11).getAsJsonArray("rosse").get(1).getAsJsonObject();
        // The date typed as day.month.year is stored as year-month-day.
        assertEquals("2025-07-01", saved.get("date").getAsString());
        assertEquals(1, saved.get("exclude").getAsInt());

        reloadHorse();
        resume(heats);
        // Rows are ordered newest first: row 0 has the new date in the typed format and a visible
        // view_exclude, while the older row has view_exclude GONE.
        assertEquals(2, rows(heats, R.id.lv_notes));
        View newest = row(heats, R.id.lv_notes, 0);
        assertEquals("01.07.2025", ((android.widget.TextView) newest.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.view_exclude).getVisibility());
        assertEquals(View.GONE, row(heats, R.id.lv_notes, 1).findViewById(R.id.view_exclude).getVisibility());
    }

    @Test
    public void preBirthNotesWithTimeInFiveMinuteSteps() {
        // This note, with a time that is not on a five-minute step, is put into the store before
        // Fleur is opened; only datetime is filled, and date is empty.
        JsonObject late = new JsonObject();
        late.addProperty("id", 301);
        late.addProperty("type", "Restless");
        late.addProperty("datetime", "2025-03-30 10:58:00");
        late.addProperty("date", "");
        late.addProperty("note", "Walking the box");
        late.addProperty("exclude", 0);
        storedHorse(11).getAsJsonArray("prebirths").add(late);
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Before birth");
        PrebirthsActivity list = next(fleur, PrebirthsActivity.class);
        // The list shows 10:58 as 10:55, the step at or below it.
        assertEquals("30.03.2025, 10:55", ((android.widget.TextView) row(list, R.id.lv_notes, 0)
                .findViewById(R.id.tv_date)).getText().toString());

        tapRow(list, R.id.lv_notes, 0);
        PrebirthEditorActivity editor = next(list, PrebirthEditorActivity.class);
        // The editor preselects hour 10 and minute 55 for the same note.
        assertEquals("10", ((Spinner) editor.findViewById(R.id.spinner_hours)).getSelectedItem());
        assertEquals("55", ((Spinner) editor.findViewById(R.id.spinner_minutes)).getSelectedItem());
        ((Spinner) editor.findViewById(R.id.spinner_minutes)).setSelection(9);
        // Minute position 9 is 9 × 5 = 45, so the saved time becomes 10:45 with zero seconds.
        save(editor);
        // late is the store's own object, so the saved time shows in it directly.
        assertEquals("2025-03-30 10:45:00", late.get("datetime").getAsString());
        // The selected note in PrebirthViewModel is updated as well.
        assertEquals("10:45", PrebirthViewModel.getInstance().getSelectedNote().getFormattedHours() + ":"
                + PrebirthViewModel.getInstance().getSelectedNote().getFormattedMinutes());

        resume(list);
        clickMenu(list, R.id.add);
        editor = next(list, PrebirthEditorActivity.class);
        type(editor, R.id.ti_date, "31.03.2025");
        ((Spinner) editor.findViewById(R.id.spinner_hours)).setSelection(23);
        ((Spinner) editor.findViewById(R.id.spinner_minutes)).setSelection(2);
        type(editor, R.id.ti_type, "Water broke");
        type(editor, R.id.et_note, "Foal on the way");
        // Hour position 23 is hour 23, and minute position 2 is 2 × 5 = 10, which gives 23:10:00
        // on the typed date.
        save(editor);
        assertEquals("2025-03-31 23:10:00", storedHorse(11).getAsJsonArray("prebirths").get(1)
                .getAsJsonObject().get("datetime").getAsString());
        reloadHorse();
        resume(list);
        // After the reload both notes are listed.
        assertEquals(2, rows(list, R.id.lv_notes));
    }

    @Test
    public void postBirthNotes() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "After birth");
        PostbirthsActivity list = next(fleur, PostbirthsActivity.class);
        clickMenu(list, R.id.add);
        PostbirthEditorActivity editor = next(list, PostbirthEditorActivity.class);
        type(editor, R.id.ti_date, "01.04.2025");
        ((Spinner) editor.findViewById(R.id.spinner_hours)).setSelection(6);
        ((Spinner) editor.findViewById(R.id.spinner_minutes)).setSelection(0);
        type(editor, R.id.ti_type, "Foal drinking");
        type(editor, R.id.et_note, "Colt, 52 kg");
        // Hour position 6 and minute position 0 give 06:00:00, with the hour padded to two digits.
        save(editor);
        JsonArray stored = storedHorse(11).getAsJsonArray("postbirths");
        assertEquals("2025-04-01 06:00:00", stored.get(0).getAsJsonObject().get("datetime").getAsString());

        reloadHorse();
        resume(list);
        assertEquals(1, rows(list, R.id.lv_notes));
        tapRow(list, R.id.lv_notes, 0);
        delete(next(list, PostbirthEditorActivity.class));
        // Deleting empties both the stored array and the selected horse's postbirths list.
        assertEquals(0, stored.size());
        assertTrue(HorsesViewModel.getInstance().getSelectedHorse().postbirths.isEmpty());
    }

    @Test
    public void vaccinations() {
        HorseDetailsActivity max = openHorse(openHorseList(), "Max");
        click(max, "Vaccinations");
        VaccinesActivity list = next(max, VaccinesActivity.class);
        // Max has no vaccinations yet.
        assertTrue(list.findViewById(R.id.tv_no_data).isShown());
        clickMenu(list, R.id.add);
        VaccineEditorActivity editor = next(list, VaccineEditorActivity.class);
        type(editor, R.id.ti_date, "15.10.2025");
        type(editor, R.id.ti_type, "Tetanus");
        type(editor, R.id.et_note, "Batch 4711");
        save(editor);
        JsonObject stored = storedHorse(12).getAsJsonArray("vaccines").get(0).getAsJsonObject();
        // The typed day.month.year date is stored as year-month-day.
        assertEquals("2025-10-15", stored.get("date").getAsString());

        resume(list);
        tapRow(list, R.id.lv_notes, 0);
        editor = next(list, VaccineEditorActivity.class);
        type(editor, R.id.ti_type, "Tetanus booster");
        save(editor);
        // The edit changes the same stored entry in place.
        assertEquals("Tetanus booster", stored.get("type").getAsString());
        reloadHorse();
        BreedNote reloaded = HorsesViewModel.getInstance().getSelectedHorse().vaccines.get(0);
        assertEquals("Tetanus booster", reloaded.type);
        // The vaccine is not excluded, since its exclude switch was never touched.
        assertFalse(reloaded.isExcluded());
    }
}
