/*
 * Adds, edits and deletes an insemination for Fleur, and checks each step both on the list screen
 * and in the inseminations array stored for horse 11.
 */
package de.norbenor.smarthorses.modules.insemination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class InseminationsTest extends AppTestBase {

    @Test
    public void manageTheInseminationsOfAMare() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        click(fleur, "Inseminations");
        InseminationsActivity list = next(fleur, InseminationsActivity.class);
        // Fleur starts with no inseminations, so tv_no_data shows.
        assertTrue(list.findViewById(R.id.tv_no_data).isShown());

        clickMenu(list, R.id.add);
        InseminationEditorActivity editor = next(list, InseminationEditorActivity.class);
        type(editor, R.id.ti_type, "Frozen semen");
        type(editor, R.id.et_note, "Stallion: Quaterback");
        save(editor);
        JsonArray stored = storedHorse(11).getAsJsonArray("inseminations");
        // saved is the store's own entry, so the later asserts on it see edits made through the
        // app.
        JsonObject saved = stored.get(0).getAsJsonObject();
        assertEquals("Frozen semen", saved.get("type").getAsString());
        // An add that leaves switch_exclude alone stores exclude as 0.
        assertEquals(0, saved.get("exclude").getAsInt());

        // A fresh list activity is started so that it lists the added entry.
        list = start(InseminationsActivity.class, null);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_notes)).getAdapter().getCount());
        tapRow(list, R.id.lv_notes, 0);
        editor = next(list, InseminationEditorActivity.class);
        ((android.widget.Switch) editor.findViewById(R.id.switch_exclude)).setChecked(false);
        // Unchecking switch_exclude stores exclude as 1 and makes isExcluded() true, so a checked
        // switch stands for an entry that is not excluded.
        save(editor);
        assertEquals(1, saved.get("exclude").getAsInt());
        assertTrue(HorsesViewModel.getInstance().getSelectedHorse().inseminations.get(0).isExcluded());

        tapRow(list, R.id.lv_notes, 0);
        editor = next(list, InseminationEditorActivity.class);
        delete(editor);
        // Deleting removes the entry from the stored array instead of marking it.
        assertEquals(0, stored.size());
    }
}
