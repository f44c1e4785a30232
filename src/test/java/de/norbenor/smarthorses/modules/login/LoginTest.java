/*
 * Covers the login screen and what follows it: remembered credentials, licence and app-version
 * checks, the business dashboard, logout, rejected tokens and the password reset. Each test logs
 * in or starts a screen through the AppTestBase helpers, then checks the dialog text, the next
 * started activity and whether appManager reports a login. Some tests set the
 * smarthorses.app.version system property to BUSINESS, or change standIn.standIn.store, to make
 * the server answer differently.
 */
package de.norbenor.smarthorses.modules.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.DashboardActivity;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.account.AccountRenewActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class LoginTest extends AppTestBase {

    @Test
    public void loginRemembersTheCredentialsAndOpensTheHorseList() {
        // With true as the third argument the login leads to the horse list, and the login screen
        // finishes.
        LoginActivity login = logIn("anna", "stute2024", true);
        next(login, HorsesActivity.class);
        assertTrue(login.isFinishing());

        // A second login screen finds both fields filled from the saved values, while appManager
        // reports nobody logged in.
        LoginActivity again = start(LoginActivity.class, null);
        assertFalse(appManager.isLoggedIn());
        assertEquals("anna", text(again, R.id.et_username));
        assertEquals("stute2024", text(again, R.id.et_password));
        assertTrue(again.getSharedPreferences("gsd_mobile_app", Context.MODE_PRIVATE).getAll()
                .containsValue("c3R1dGUyMDI0"));
    }

    @Test
    public void withoutRunningLicenceTheLoginGoesToTheRenewScreen() {
        // The two-argument logIn ends on AccountRenewActivity; the account is still logged in, and
        // appManager marks the checkout process as active.
        next(logIn("anna", "stute2024"), AccountRenewActivity.class);
        assertTrue(appManager.isLoggedIn());
        assertTrue(appManager.isCheckoutProcessActive());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, "anna");
        type(login, R.id.et_password, "");
        // An empty password is caught on the screen itself: the field shows missing_value, and
        // neither a dialog nor a new activity appears.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.missing_value),
                ((android.widget.EditText) login.findViewById(R.id.et_password)).getError().toString());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorOnItsOwnLine() {
        logIn("anna", "stute2023");
        // The dialog puts its own first line before the 401 message from AccountRoutes.login, with
        // a newline between them.
        assertEquals("Login failed.\nUsername or password is wrong.", dialogMessage());
        assertFalse(appManager.isLoggedIn());
    }

    @Test
    public void aPrivateAccountIsRefusedInTheBusinessApp() {
        // The property affects the whole JVM; with it set, a private account's login ends in
        // wrong_customer_app_version_private_msg and does not log in.
        System.setProperty("smarthorses.app.version", "BUSINESS");
        LoginActivity login = logIn("anna", "stute2024", true);
        assertEquals(login.getString(R.string.error_login_wrong_customer_app_version_private_msg), dialogMessage());
        assertFalse(appManager.isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOnTheServerAsksToUpdateFirst() {
        // A newer version on the server makes the login ask to update before going on.
        standIn.standIn.store.appVersion = "1.2.0";
        LoginActivity login = logIn("anna", "stute2024", true);
        assertEquals(login.getString(R.string.update_app_confirm_msg), dialogMessage());

        // The positive answer starts a chooser around a browser intent for appManager's store URL.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(login).getNextStartedActivity();
        Intent browser = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(appManager.getAppPlayStoreURL(), browser.getDataString());
    }

    @Test
    public void theBusinessDashboardOpensTheHorsesOfACategory() {
        System.setProperty("smarthorses.app.version", "BUSINESS");
        DashboardActivity dashboard = next(logIn("nordgestuet", "hengst2024", true), DashboardActivity.class);
        ListView categories = dashboard.findViewById(R.id.lv_categories);
        // The business account reaches DashboardActivity, whose list offers five categories.
        assertEquals(5, categories.getAdapter().getCount());

        // Position 1 leads to the broodmares category: the horse list opens with that title and
        // Bella as its one horse.
        categories.performItemClick(categories, 1, 1);
        HorsesActivity horses = next(dashboard, HorsesActivity.class);
        // The horses load in the background, so waitFor polls the view model until the list is
        // filled.
        waitFor(() -> !HorsesViewModel.getInstance().getHorsesByCategory().isEmpty());
        assertEquals(1, HorsesViewModel.getInstance().getHorsesByCategory().size());
        assertEquals("Bella", HorsesViewModel.getInstance().getHorsesByCategory().get(0).name);
        assertEquals(dashboard.getString(R.string.broodmares), horses.getTitle().toString());
    }

    @Test
    public void logOutFromTheHorseList() {
        HorsesActivity horses = openHorseList();
        clickMenu(horses, R.id.logout);
        LoginActivity login = next(horses, LoginActivity.class);
        // The login screen receives GsdIntentAction.Logout under the action extra, and the session
        // is ended.
        assertEquals(GsdIntentAction.Logout, login.getIntent().getSerializableExtra("action"));
        assertFalse(appManager.isLoggedIn());
    }

    @Test
    public void aRejectedTokenLogsOutWithTheReason() {
        HorsesActivity horses = openHorseList();
        // The token is changed in place, so the reload's request is rejected and the app returns
        // to the login screen with error_msg_token_invalid.
        appManager.getLoggedInUser().authToken = "expired";
        clickMenu(horses, R.id.reload);
        LoginActivity login = waitForNext(horses, LoginActivity.class);
        assertEquals(login.getString(R.string.error_msg_token_invalid), dialogMessage());
        assertFalse(appManager.isLoggedIn());
    }

    @Test
    public void resetAForgottenPassword() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, "Forgot password?");
        LoginForgotPasswordEditorActivity forgot = next(login, LoginForgotPasswordEditorActivity.class);
        type(forgot, R.id.ti_email, "nobody@example.com");
        click(forgot, "Send");
        // AccountRoutes.forgot refuses an address that no account uses, so the screen shows
        // error_save_msg and no mail is queued.
        assertEquals(forgot.getString(R.string.error_save_msg), dialogMessage());
        assertTrue(standIn.standIn.store.mails.isEmpty());

        type(forgot, R.id.ti_email, "anna@example.com");
        click(forgot, "Send");
        assertEquals(forgot.getString(R.string.password_reset_executed_msg), dialogMessage());
        // For a known address, forgot queues a mail to it, and the screen confirms with
        // password_reset_executed_msg.
        assertEquals("anna@example.com", standIn.standIn.store.mails.get(0).to);
        // Confirming that dialog leads back to the login screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        next(forgot, LoginActivity.class);
    }
}
