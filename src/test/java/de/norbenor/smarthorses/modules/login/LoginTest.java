package de.norbenor.smarthorses.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.DashboardActivity;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.account.AccountRenewActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class LoginTest extends AppTestBase {

    @Test
    public void withoutRunningLicenceTheLoginGoesToTheRenewScreen() {
        LoginActivity login = logIn("anna", "stute2024");
        next(login, AccountRenewActivity.class);
        assertTrue(appManager.isLoggedIn());
    }

    @Test
    public void standardStartScreenListsTheRanchHorses() {
        HorsesActivity horses = openHorseList();
        ListView list = horses.findViewById(R.id.lv_horses);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Fleur", HorsesViewModel.getInstance().getHorses().get(0).name);
    }

    @Test
    public void businessDashboardOpensTheHorsesOfACategory() {
        System.setProperty("smarthorses.app.version", "BUSINESS");
        next(logIn("nordgestuet", "hengst2024"), AccountRenewActivity.class);
        giveRunningLicence();
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        ListView categories = dashboard.findViewById(R.id.lv_categories);
        assertEquals(5, categories.getAdapter().getCount());

        categories.performItemClick(categories, 1, 1);
        HorsesActivity horses = next(dashboard, HorsesActivity.class);
        waitFor(() -> !HorsesViewModel.getInstance().getHorsesByCategory().isEmpty());
        assertEquals(2, HorsesViewModel.getInstance().getSelectedCategoryId());
        assertEquals("Bella", HorsesViewModel.getInstance().getHorsesByCategory().get(0).name);
        assertEquals(dashboard.getString(R.string.broodmares), horses.getTitle().toString());
    }
}
