/*
 * Drives the horse screens end to end under Robolectric. Each test opens activities through the
 * AppTestBase helpers, acts on their views and menus, and then checks both the screens and the
 * JSON kept in standIn.standIn.store, which the server answers from. Reloads and menu actions are
 * mostly followed by waitForWork, waitFor or waitForNext before anything is asserted, because the
 * loading runs in the background. Several tests change that store directly, for example by adding
 * or clearing horses, and then reload to see the change on screen. The HorsesViewModel singleton
 * is read next to the views to check the loaded lists and the selected horse.
 */
package de.norbenor.smarthorses.modules.horses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.login.LoginActivity;
import de.norbenor.smarthorses.modules.notes.NotesActivity;

/**
 * Inherits the login, navigation and waiting helpers and the standIn and appManager fields from
 * AppTestBase.
 */
public class HorsesTest extends AppTestBase {

    /**
     * The activities fill in this same instance, so the test reads here the lists and the
     * selection they loaded, as the check on getHorses() after a reload shows.
     */
    private final HorsesViewModel horsesVModel = HorsesViewModel.getInstance();

    /**
     * Row count of the lv_horses adapter, so the asserts check what the screen lists and not only
     * the view model.
     */
    private int listed(HorsesActivity horses) {
        return ((ListView) horses.findViewById(R.id.lv_horses)).getAdapter().getCount();
    }

    @Test
    public void theHorseListReloadsAndTellsWhenItIsEmpty() {
        // The list opens with two rows, and the empty hint stays hidden while rows exist.
        HorsesActivity horses = openHorseList();
        assertEquals(2, listed(horses));
        assertFalse(horses.findViewById(R.id.tv_no_data).isShown());

        // deepCopy leaves the stored horse untouched; without it, the id and name changes below
        // would rename that horse instead of adding a third one.
        JsonObject other = storedHorse(12).deepCopy();
        other.addProperty("id", 99);
        other.addProperty("name", "Ajax");
        // The horse is added straight to the store, so it appears only after the reload that
        // follows.
        standIn.standIn.store.horses.add(other);
        clickMenu(horses, R.id.reload);
        waitForWork();
        assertEquals(3, listed(horses));
        // The added horse is expected at index 0 of getHorses(), ahead of the two horses listed
        // before.
        assertEquals("Ajax", horsesVModel.getHorses().get(0).name);

        // With an empty store the reload yields zero rows, and tv_no_data becomes visible.
        standIn.standIn.store.horses.clear();
        clickMenu(horses, R.id.reload);
        waitForWork();
        assertEquals(0, listed(horses));
        assertTrue(horses.findViewById(R.id.tv_no_data).isShown());
    }

    @Test
    public void aNewerVersionShowsTheDownloadBanner() {
        // A newer version on the server makes the login show an update dialog first.
        standIn.standIn.store.appVersion = "1.3.0";
        LoginActivity login = logIn("anna", "stute2024", true);
        // The negative answer passes over the update, and the login still goes on to the horse
        // list, where the download banner then shows.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        HorsesActivity horses = next(login, HorsesActivity.class);
        waitForWork();
        assertTrue(horses.findViewById(R.id.view_new_version_download).isShown());

        horses.findViewById(R.id.view_new_version_download).performClick();
        // The click starts a chooser, and the browser intent it wraps sits in EXTRA_INTENT; that
        // intent's data must be appManager's store URL.
        Intent browser = shadowOf(horses).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(appManager.getAppPlayStoreURL(), browser.getDataString());
    }

    @Test
    public void openAHorseOfTheStandardApp() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        assertEquals("Fleur", text(fleur, R.id.tv_horse_name));
        // The age part comes from getAge() rather than being written out, because it changes with
        // the current date while the birth date stays fixed.
        assertEquals("03.05.2014 (" + horsesVModel.getSelectedHorse().getAge() + ")", text(fleur, R.id.tv_horse_birth_age));
        assertEquals("For Romance", text(fleur, R.id.tv_horse_father));
        // In the standard app the broodmare view shows, while btn_show_mare_rosse_notes, the ranch
        // and the owner stay hidden; the business test below expects the opposite for the owner,
        // the broodmare view and that button.
        assertTrue(fleur.findViewById(R.id.view_broodmare).isShown());
        assertFalse(fleur.findViewById(R.id.btn_show_mare_rosse_notes).isShown());
        assertFalse(fleur.findViewById(R.id.view_ranch).isShown());
        assertFalse(fleur.findViewById(R.id.view_owner).isShown());
        assertEquals(1, horsesVModel.getSelectedHorse().notes.size());
    }

    @Test
    public void openHorsesOfTheBusinessApp() {
        // openBusinessList is given a category number; Luna is reached on that list and shows the
        // foals and young horses category.
        HorsesActivity foals = openBusinessList(3);
        HorseDetailsActivity luna = openHorse(foals, "Luna");
        assertEquals("Weide Süd", text(luna, R.id.tv_ranch));
        assertEquals(luna.getString(R.string.foals_young_horses), text(luna, R.id.tv_category));
        assertTrue(luna.findViewById(R.id.view_owner).isShown());
        assertFalse(luna.findViewById(R.id.view_broodmare).isShown());
        assertTrue(luna.findViewById(R.id.btn_show_mare_rosse_notes).isShown());

        // The editor opens on Luna, and its category spinner is set to position 2 before saving.
        click(luna, "Edit data");
        HorseEditorActivity editor = next(luna, HorseEditorActivity.class);
        ((Spinner) editor.findViewById(R.id.spinner_category)).setSelection(2);
        save(editor);
        // Resuming makes the list load again; afterwards its title names the broodmares category,
        // and it holds two horses, Bella among them.
        resume(foals);
        waitForWork();
        assertEquals(foals.getString(R.string.broodmares), foals.getTitle().toString());
        assertEquals(2, listed(foals));
        HorseDetailsActivity bella = openHorse(foals, "Bella");
        assertTrue(bella.findViewById(R.id.view_broodmare).isShown());
        // By this assertion a failed reload leaves the list with zero rows, not with the two shown
        // before.
        assertEquals(0, rowsAfterFailedLoad(foals, R.id.lv_horses, () -> clickMenu(foals, R.id.reload)));
    }

    @Test
    public void addAHorse() {
        HorsesActivity horses = openHorseList();
        clickMenu(horses, R.id.add);
        HorseEditorActivity editor = next(horses, HorseEditorActivity.class);
        type(editor, R.id.ti_horse_birthday, "01.04.2022");
        ((Spinner) editor.findViewById(R.id.spinner_horse_type)).setSelection(4);
        ((Spinner) editor.findViewById(R.id.spinner_horse_gender)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spinner_horse_breed)).setSelection(6);
        // The first save has no name, so it is refused with save_data_invalid_msg, and the name
        // field carries missing_value.
        click(editor, "Save");
        assertEquals(editor.getString(R.string.save_data_invalid_msg), dialogMessage());
        assertEquals(editor.getString(R.string.missing_value),
                ((android.widget.EditText) editor.findViewById(R.id.ti_horse_name)).getError().toString());

        // Even with a name the save is still refused and the editor stays open; it passes only
        // once a color is chosen below.
        type(editor, R.id.ti_horse_name, "Pippa");
        click(editor, "Save");
        assertEquals(editor.getString(R.string.save_data_invalid_msg), dialogMessage());
        assertFalse(editor.isFinishing());

        ((Spinner) editor.findViewById(R.id.spinner_horse_color)).setSelection(6);
        // Color position 6 reveals view_horse_color_other, and the text typed there becomes the
        // stored color.
        assertTrue(editor.findViewById(R.id.view_horse_color_other).isShown());
        type(editor, R.id.ti_horse_color_other, "Dun");
        save(editor);

        // The horse just added is the last entry of the store's horse list.
        JsonObject stored = standIn.standIn.store.horses.get(standIn.standIn.store.horses.size() - 1);
        assertEquals("Pippa", stored.get("name").getAsString());
        assertEquals("Dun", stored.get("color").getAsString());
        // The birthday typed as day.month.year reaches the store as year-month-day.
        assertEquals("2022-04-01", stored.get("birth").getAsString());
        assertEquals(1, stored.get("ranch_id").getAsInt());
        // Saving a new horse also makes it the selected horse in the view model.
        assertEquals("Pippa", horsesVModel.getSelectedHorse().name);
    }

    @Test
    public void editAHorseOfTheBusinessAppAndDeleteIt() {
        HorsesActivity tournament = openBusinessList(1);
        HorseDetailsActivity comet = openHorse(tournament, "Comet");
        click(comet, "Edit data");
        HorseEditorActivity editor = next(comet, HorseEditorActivity.class);
        // Tapping ti_ranch opens a ranch picker, where selectRanch chooses by name; the stored
        // ranch_id then changes with it.
        editor.findViewById(R.id.ti_ranch).performClick();
        selectRanch(editor, "Weide Süd");
        type(editor, R.id.ti_horse_owner, "Hof Jensen");
        ((Spinner) editor.findViewById(R.id.spinner_category)).setSelection(4);
        save(editor);
        // The owner is stored as a nested object, so its name is read through
        // getAsJsonObject("owner").
        JsonObject stored = storedHorse(22);
        assertEquals(3, stored.get("ranch_id").getAsInt());
        assertEquals(4, stored.get("category_id").getAsInt());
        assertEquals("Hof Jensen", stored.getAsJsonObject("owner").get("name").getAsString());

        // The editor is started directly with GsdIntentAction.Edit, so editorHorse is first set to
        // the selected horse, Comet, for it to work on.
        horsesVModel.editorHorse = horsesVModel.getSelectedHorse();
        HorseEditorActivity again = start(HorseEditorActivity.class, GsdIntentAction.Edit);
        clickMenu(again, R.id.delete);
        // The positive button confirms the deletion, after which the editor leads back to the
        // horse list.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        HorsesActivity list = waitForNext(again, HorsesActivity.class);
        // stored was fetched before the deletion and still refers to the same stored object, so a
        // non-empty deleted_at shows that the deletion set that field on it.
        assertFalse(stored.get("deleted_at").getAsString().isEmpty());
        waitForWork();
        // Comet must be missing from every row of the category list.
        for (int i = 0; i < listed(list); i++) {
            assertFalse("Comet".equals(horsesVModel.getHorsesByCategory().get(i).name));
        }
    }

    @Test
    public void editThePedigree() {
        HorseDetailsActivity max = openHorse(openHorseList(), "Max");
        click(max, "Edit pedigree");
        HorsePedigreeEditorActivity editor = next(max, HorsePedigreeEditorActivity.class);
        type(editor, R.id.ti_horse_mother, "Lady Lou");
        // ti_horse_mother_mother_ln is written to motherMotherLN inside the nested pedigree
        // object.
        type(editor, R.id.ti_horse_mother_mother_ln, "DE 441");
        save(editor);
        JsonObject pedigree = storedHorse(12).getAsJsonObject("pedigree");
        assertEquals("Lady Lou", pedigree.get("mother").getAsString());
        assertEquals("DE 441", pedigree.get("motherMotherLN").getAsString());
        // The view model's selected horse is updated as well, not only the store.
        assertEquals("Lady Lou", horsesVModel.getSelectedHorse().pedigree.mother);
    }

    @Test
    public void aSoldHorseLeavesTheListAndShowsAmongTheSold() {
        HorsesActivity tournament = openBusinessList(1);
        HorseDetailsActivity comet = openHorse(tournament, "Comet");
        // The sold menu item sets sold_at and returns to the horse list, where Comet no longer
        // counts.
        clickMenu(comet, R.id.sold);
        HorsesActivity list = waitForNext(comet, HorsesActivity.class);
        waitForWork();
        assertFalse(storedHorse(22).get("sold_at").getAsString().isEmpty());
        assertEquals(0, listed(list));

        // show_sold_horses switches the list to the sold horses, and Comet is its one row.
        clickMenu(list, R.id.show_sold_horses);
        waitForWork();
        assertEquals(1, listed(list));
        assertEquals("Comet", horsesVModel.getHorsesByCategory().get(0).name);
        // A failed load of the sold list also leaves zero rows.
        assertEquals(0, rowsAfterFailedLoad(list, R.id.lv_horses, () -> clickMenu(list, R.id.show_sold_horses)));
    }

    @Test
    public void shareAHorseForAWeek() throws Exception {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        // The chooser is started only once the share answer arrives, so waitFor polls until a
        // started activity exists.
        clickMenu(fleur, R.id.share);
        waitFor(() -> shadowOf(fleur).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(fleur).getNextStartedActivity();
        assertEquals(fleur.getString(R.string.share_horse_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text is a fixed first line followed by a link on the second line, under the
        // server's share/ path.
        assertTrue(text.startsWith("Have a look at Fleur:\n" + standIn.standIn.baseUrl() + "share/"));

        // The link is opened as a real HTTP request against standIn's server.
        URL link = new URL(text.split("\n")[1]);
        HttpURLConnection shared = (HttpURLConnection) link.openConnection();
        assertEquals(200, shared.getResponseCode());
        // With \A as the delimiter, Scanner returns the whole body as one token, and that body
        // must hold Fleur's name as a JSON field.
        assertTrue(new Scanner(shared.getInputStream()).useDelimiter("\\A").next().contains("\"name\":\"Fleur\""));
        // Index 1 of a share entry holds its expiry in epoch seconds.
        long[] share = standIn.standIn.store.shares.values().iterator().next();
        // Seven days are 7 * 24 * 3600 = 604800 seconds; the expiry must be that far from now,
        // within 5 seconds.
        assertEquals(7 * 24 * 3600, share[1] - System.currentTimeMillis() / 1000, 5);

        // Moving the expiry one second into the past makes the same link answer 410 Gone.
        share[1] = System.currentTimeMillis() / 1000 - 1;
        assertEquals(410, ((HttpURLConnection) link.openConnection()).getResponseCode());
    }

    @Test
    public void theHorseHeaderShowsTheSelectedHorseOnItsScreens() {
        HorseDetailsActivity max = openHorse(openHorseList(), "Max");
        click(max, "Notes");
        NotesActivity notes = next(max, NotesActivity.class);
        // The notes screen's header shows the selected horse's name and breed.
        assertEquals("Max", text(notes, R.id.tv_name));
        assertEquals("Holsteiner", text(notes, R.id.tv_breed));
    }
}
