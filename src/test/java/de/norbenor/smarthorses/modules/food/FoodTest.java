/*
 * Checks the feed features: editing one horse's food, the per-ranch feeding plan, sending a feed
 * order mail, and the management screen's buttons. Storage is inspected through storedHorse and
 * standIn.standIn.store, and started screens through Robolectric's started-activity queue and
 * toast shadow.
 */
package de.norbenor.smarthorses.modules.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.account.AccountOverviewActivity;
import de.norbenor.smarthorses.modules.contacts.ContactsActivity;
import de.norbenor.smarthorses.modules.drugs.DrugInfosActivity;
import de.norbenor.smarthorses.modules.drugs.HorseDrugsPlanActivity;
import de.norbenor.smarthorses.modules.events.HorseEventsPlanActivity;
import de.norbenor.smarthorses.modules.horses.HorseDetailsActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.management.ManagementActivity;
import standin.Store;

public class FoodTest extends AppTestBase {

    @Test
    public void editTheFeedOfAHorse() {
        HorseDetailsActivity fleur = openHorse(openHorseList(), "Fleur");
        clickMenu(fleur, R.id.food);
        FoodEditorActivity editor = next(fleur, FoodEditorActivity.class);
        // The editor is filled from horse 11's food record; only hay is changed, then checked both
        // in storage and in the selected horse.
        assertEquals("2 kg", text(editor, R.id.ti_oats));
        type(editor, R.id.ti_hay, "12 kg");
        save(editor);
        assertEquals("12 kg", storedHorse(11).getAsJsonObject("food").get("hay").getAsString());
        assertEquals("12 kg", HorsesViewModel.getInstance().getSelectedHorse().food.hay);
    }

    @Test
    public void theFeedingPlanOfARanch() {
        // Before the plan loads, one horse gets an oats value and another has its food set to JSON
        // null.
        storedHorse(21).getAsJsonObject("food").addProperty("oats", "3 kg");
        storedHorse(22).add("food", JsonNull.INSTANCE);
        ManagementActivity management = openManagement(openBusinessList(1));
        click(management, "Feeding plan");
        FoodPlanActivity plan = next(management, FoodPlanActivity.class);
        waitForWork();
        ListView list = plan.findViewById(R.id.lv_food_plan);
        assertEquals("Gestüt Nord", text(plan, R.id.tv_ranch));
        assertEquals(2, list.getAdapter().getCount());
        View bella = list.getAdapter().getView(0, null, list);
        // Row 1 is rendered into the view built for row 0 and must show --- in its oats field, so
        // a reused view is rewritten instead of keeping row 0's text.
        assertEquals("---", ((TextView) list.getAdapter().getView(1, bella, list).findViewById(R.id.tv_oats)).getText().toString());

        click(plan, "Choose ranch");
        selectRanch(plan, "Weide Süd");
        resume(plan);
        waitForWork();
        assertEquals("Weide Süd", text(plan, R.id.tv_ranch));
        // list is the same ListView as before; after the ranch change its adapter reports one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Luna", HorsesViewModel.getInstance().getHorses().get(0).name);

        tapRow(plan, R.id.lv_food_plan, 0);
        // Tapping a plan row opens the food editor.
        next(plan, FoodEditorActivity.class);
        assertEquals(0, rowsAfterFailedLoad(plan, R.id.lv_food_plan, () -> resume(plan)));
    }

    @Test
    public void orderFeed() {
        ManagementActivity management = openManagement(openHorseList());
        click(management, "Order feed");
        OrderFoodActivity order = next(management, OrderFoodActivity.class);
        type(order, R.id.ti_email, "orders@mill.example");
        type(order, R.id.et_note, "Delivery on Friday");
        click(order, "Send");
        // With no feed item checked, Send shows a message starting with the invalid-data text and
        // no mail is stored.
        assertTrue(dialogMessage().startsWith(order.getString(R.string.save_data_invalid_msg)));
        assertTrue(standIn.standIn.store.mails.isEmpty());

        ((CheckBox) order.findViewById(R.id.cb_oats)).setChecked(true);
        ((CheckBox) order.findViewById(R.id.cb_hay)).setChecked(true);
        click(order, "Send");
        waitFor(order::isFinishing);
        Store.Mail mail = standIn.standIn.store.mails.get(0);
        assertEquals("orders@mill.example", mail.to);
        // The subject joins the checked items with commas and no spaces, oats before hay.
        assertEquals("Feed order: Oats,Hay", mail.subject);

        OrderFoodActivity again = start(OrderFoodActivity.class, null);
        // A fresh order screen comes up with the address entered before, and the shared
        // preferences file is no longer empty.
        assertEquals("orders@mill.example", text(again, R.id.ti_email));
        assertFalse(again.getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void managementOpensEachScreen() {
        ManagementActivity management = openManagement(openHorseList());
        Object[][] buttons = {{"Feeding plan", FoodPlanActivity.class}, {"Drug plan", HorseDrugsPlanActivity.class},
                {"Vet and farrier plan", HorseEventsPlanActivity.class}, {"Drug information", DrugInfosActivity.class},
                {"Order feed", OrderFoodActivity.class}, {"Contacts", ContactsActivity.class},
                {"My account", AccountOverviewActivity.class}};
        // Each click must start the matching screen; getNextStartedActivity also removes that
        // intent from the queue, so every pass sees only the launch of its own button.
        for (Object[] button : buttons) {
            click(management, (String) button[0]);
            assertEquals(((Class<?>) button[1]).getName(),
                    shadowOf(management).getNextStartedActivity().getComponent().getClassName());
        }
        // Riding plan starts nothing and only shows the not-implemented toast; the null check
        // holds because the loop consumed every earlier launch.
        click(management, "Riding plan");
        assertEquals(management.getString(R.string.not_implemented_yet), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(management).getNextStartedActivity());
    }
}
