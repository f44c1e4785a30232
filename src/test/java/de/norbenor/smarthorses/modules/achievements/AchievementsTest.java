/*
 * Drives the achievements screens of horse 12 (opened as Max) through one scenario: add an
 * achievement, edit it, then delete it. After each save it checks both the JSON returned by
 * storedHorse and the selected horse in HorsesViewModel, so storage and the in-memory model must
 * stay in step.
 */
package de.norbenor.smarthorses.modules.achievements;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class AchievementsTest extends AppTestBase {

    @Test
    public void addEditAndDeleteAnAchievement() {
        HorseDetailsActivity max = openHorse(openHorseList(), "Max");
        click(max, "Achievements");
        AchievementsActivity list = next(max, AchievementsActivity.class);
        // The horse starts with one achievement; the one added below makes two.
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_achievements)).getAdapter().getCount());

        clickMenu(list, R.id.add);
        AchievementEditorActivity editor = next(list, AchievementEditorActivity.class);
        type(editor, R.id.ti_event, "Holstein summer show");
        type(editor, R.id.ti_event_test, "Dressage L");
        type(editor, R.id.ti_position, "1");
        save(editor);
        // stored is fetched once here and checked again after the later edit and delete, so those
        // checks hold only if saving updates this same array in place. The new entry is appended
        // at storage index 1, while the view model lists it first, at index 0.
        JsonArray stored = storedHorse(12).getAsJsonArray("achievements");
        assertEquals(2, stored.size());
        assertEquals("Dressage L", stored.get(1).getAsJsonObject().get("test").getAsString());
        assertEquals("Holstein summer show", HorsesViewModel.getInstance().getSelectedHorse().achievements.get(0).event);

        list = start(AchievementsActivity.class, null);
        // Row 0 is the new achievement, as the view model order shows; the prize money typed here
        // therefore lands on storage index 1.
        tapRow(list, R.id.lv_achievements, 0);
        editor = next(list, AchievementEditorActivity.class);
        type(editor, R.id.ti_prize_money, "300");
        save(editor);
        assertEquals("300", stored.get(1).getAsJsonObject().get("prize_money").getAsString());

        tapRow(list, R.id.lv_achievements, 0);
        editor = next(list, AchievementEditorActivity.class);
        delete(editor);
        assertEquals(1, stored.size());
        assertEquals(1, HorsesViewModel.getInstance().getSelectedHorse().achievements.size());
    }
}
