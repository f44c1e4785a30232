/*
 * Tests the event screens for vet and farrier visits: one horse's visit list with its editor and
 * contact picker, and the ranch-wide plan with summed costs. Saved events are checked in horse
 * 12's stored events array, while rows and cost totals are checked after resume and waitForWork
 * reload the screens. Events link contacts by contact_id, which lets the test rename a contact in
 * the store and see the list follow.
 */
package de.norbenor.smarthorses.modules.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.contacts.ContactDetailsActivity;
import de.norbenor.smarthorses.modules.contacts.ContactsSelectorActivity;
import de.norbenor.smarthorses.modules.contacts.model.ContactsViewModel;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.management.ManagementActivity;

public class EventsTest extends AppTestBase {


    @Test
    public void farrierVisitsOfAHorse() {
        HorseDetailsActivity max = openHorse(openHorseList(), "Max");
        click(max, "Farrier visits");
        HorseEventsActivity events = next(max, HorseEventsActivity.class);
        waitForWork();
        assertEquals(0, rows(events, R.id.lv_events));

        clickMenu(events, R.id.add);
        HorseEventEditorActivity editor = next(events, HorseEventEditorActivity.class);
        // A new farrier visit starts at category position 2 with the type menu button shown.
        assertEquals(2, ((Spinner) editor.findViewById(R.id.spinner_categories)).getSelectedItemPosition());
        assertTrue(editor.findViewById(R.id.btn_type_menu).isShown());
        // Spinner indexes 9 and 6 give the time checked below: index 9 is hour 09 and index 6 of
        // the minute spinner is minute 30.
        type(editor, R.id.ti_date, localDate(3));
        ((Spinner) editor.findViewById(R.id.spinner_hours)).setSelection(9);
        ((Spinner) editor.findViewById(R.id.spinner_minutes)).setSelection(6);
        editor.findViewById(R.id.ti_contact).performClick();
        // Opening the contact field sets the contacts view model to type 2, the same number as the
        // preselected category, before the selector is used.
        assertEquals(2, ContactsViewModel.getInstance().getSelectedType());
        pickRow(editor, ContactsSelectorActivity.class, R.id.lv_contacts, 0);
        assertEquals("Tom Schmied", text(editor, R.id.ti_contact));
        type(editor, R.id.ti_type, "Shoeing front");
        // The cost is typed with a decimal comma; it is stored as the number 45.5 and shown again
        // as 45,50.
        type(editor, R.id.ti_costs, "45,50");
        save(editor);
        JsonArray stored = storedHorse(12).getAsJsonArray("events");
        JsonObject saved = stored.get(0).getAsJsonObject();
        assertEquals(32, saved.get("contact_id").getAsInt());
        assertEquals(45.5, saved.get("costs").getAsDouble(), 0.001);
        assertTrue(saved.get("datetime").getAsString().endsWith(" 09:30:00"));
        // The contact is renamed in the store after the save; the row then shows the new name, so
        // it reads the contact's current record rather than a name kept with the event.
        standIn.standIn.store.contacts.stream().filter(c -> c.get("id").getAsInt() == 32)
                .forEach(c -> c.addProperty("name", "Tom Schmidt"));
        resume(events);
        waitForWork();
        assertEquals(1, rows(events, R.id.lv_events));
        ListView list = events.findViewById(R.id.lv_events);
        assertEquals("Tom Schmidt",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_contact)).getText().toString());
        assertEquals("45,50", text(events, R.id.tv_sum_costs));

        // The selected contact is cleared first, so the Info screen has to find the contact from
        // the event being edited.
        ContactsViewModel.getInstance().setSelectedContact(null);
        tapRow(events, R.id.lv_events, 0);
        editor = next(events, HorseEventEditorActivity.class);
        click(editor, "Info");
        ContactDetailsActivity contact = next(editor, ContactDetailsActivity.class);
        waitForWork();
        assertEquals("Tom Schmidt", text(contact, R.id.tv_name));
        assertEquals("Hufweg 2", text(contact, R.id.tv_street));

        // The editor opened before Info is typed into again; a date thirty days back moves the
        // event from the current list to history.
        type(editor, R.id.ti_date, localDate(-30));
        save(editor);
        resume(events);
        waitForWork();
        assertEquals(0, rows(events, R.id.lv_events));
        events.findViewById(R.id.chip_history).performClick();
        waitForWork();
        assertEquals(1, rows(events, R.id.lv_events));

        tapRow(events, R.id.lv_events, 0);
        editor = next(events, HorseEventEditorActivity.class);
        delete(editor);
        // The delete is checked on the array read right after the first save.
        assertEquals(0, stored.size());
    }

    @Test
    public void theEventPlanOfARanchWithItsCosts() {
        // The added event belongs to horse 12, lies far in the future and costs 80.0, which the
        // plan sums and shows as 80,00.
        JsonObject event = new JsonObject();
        event.addProperty("id", 601);
        event.addProperty("category", 1);
        event.addProperty("datetime", "2099-05-01 10:00:00");
        event.addProperty("name", "Dental check");
        event.addProperty("type", "Dental check");
        event.addProperty("costs", 80.0);
        event.addProperty("note", "");
        event.addProperty("exclude", 0);
        event.addProperty("contact_id", 31);
        storedHorse(12).getAsJsonArray("events").add(event);

        ManagementActivity management = openManagement(openHorseList());
        click(management, "Vet and farrier plan");
        HorseEventsPlanActivity plan = next(management, HorseEventsPlanActivity.class);
        waitForWork();
        assertEquals(2, rows(plan, R.id.lv_horse_events_plan));
        assertEquals("80,00", text(plan, R.id.tv_sum_costs));
        // Opened from the plain horse list, the plan hides its ranch selector.
        assertTrue(!plan.findViewById(R.id.view_ranch_selector).isShown());

        // Row order follows the view model's horse list: Max is row 0 if listed first, else row 1.
        int maxRow = "Max".equals(de.norbenor.smarthorses.modules.horses.model.HorsesViewModel.getInstance()
                .getHorses().get(0).name) ? 0 : 1;
        tapRow(plan, R.id.lv_horse_events_plan, maxRow);
        HorseEventsActivity events = next(plan, HorseEventsActivity.class);
        waitForWork();
        // The opened horse shows exactly the one event added at the top.
        assertEquals(1, rows(events, R.id.lv_events));
        assertEquals(0, rowsAfterFailedLoad(plan, R.id.lv_horse_events_plan, () -> resume(plan)));
    }
}
