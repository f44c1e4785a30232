package de.norbenor.smarthorses.modules.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.AppTestBase;
import de.norbenor.smarthorses.R;
import de.norbenor.smarthorses.modules.horses.HorseEditorActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.login.LoginActivity;
import de.norbenor.smarthorses.modules.management.ManagementActivity;
import standin.Store;

public class AccountTest extends AppTestBase {

    private Store.Account anna() {
        return standIn.standIn.store.accountByUsername("anna");
    }

    /** Anna's account overview, reached from the horse list's management screen. */
    private AccountOverviewActivity openAccount() {
        // Goes from the horse list through the management menu and "My account". waitForWork lets
        // the overview finish loading before values are read.
        HorsesActivity horses = openHorseList();
        clickMenu(horses, R.id.management);
        ManagementActivity management = next(horses, ManagementActivity.class);
        click(management, "My account");
        AccountOverviewActivity overview = next(management, AccountOverviewActivity.class);
        waitForWork();
        return overview;
    }

    /**
     * Waits for the licence list to load, then looks up the row by its label. It throws if no row
     * matches, so a test fails here instead of tapping a wrong row.
     */
    private static int licenceRow(AccountLicenceSelectorActivity selector, String label) {
        waitForWork();
        android.widget.ListView list = selector.findViewById(R.id.lv_licences);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((de.norbenor.smarthorses.modules.account.vo.Licence) list.getAdapter().getItem(i)).label.equals(label)) {
                return i;
            }
        }
        throw new AssertionError("no licence " + label);
    }

    /**
     * Registers a new customer: licence choice, personal data, bank data, an overview with terms
     * to accept, a confirmation screen, then the first login.
     */
    @Test
    public void registerAsANewCustomer() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, "New customer");
        AccountLicenceSelectorActivity selector = next(login, AccountLicenceSelectorActivity.class);
        tapRow(selector, R.id.lv_licences, licenceRow(selector, "Premium"));
        click(selector, "Continue");

        AccountBreederEditorActivity breeder = next(selector, AccountBreederEditorActivity.class);
        ((Spinner) breeder.findViewById(R.id.spinner_salutation)).setSelection(2);
        type(breeder, R.id.ti_firstname, "Lena");
        type(breeder, R.id.ti_surname, "Voss");
        type(breeder, R.id.ti_street, "Moorweg");
        type(breeder, R.id.ti_hsnr, "9");
        type(breeder, R.id.ti_zip, "25813");
        type(breeder, R.id.ti_city, "Husum");
        type(breeder, R.id.ti_state, "Schleswig-Holstein");
        type(breeder, R.id.ti_country, "Germany");
        // A text without "@" keeps the editor open and sets the invalid-address error on the
        // field. Saving with a valid address then moves on.
        type(breeder, R.id.ti_email, "lena.voss");
        click(breeder, "Save");
        assertEquals(breeder.getString(R.string.invalid_email_address),
                ((android.widget.EditText) breeder.findViewById(R.id.ti_email)).getError().toString());
        type(breeder, R.id.ti_email, "lena@voss.example");
        click(breeder, "Save");

        AccountPayOptionLedgerEditorActivity bank = next(breeder, AccountPayOptionLedgerEditorActivity.class);
        type(bank, R.id.ti_holder, "Lena Voss");
        // The same IBAN that passes the check in CoreRulesTest.
        type(bank, R.id.ti_iban, "DE89 3704 0044 0532 0130 00");
        type(bank, R.id.ti_bic, "COBADEFFXXX");
        type(bank, R.id.ti_bank, "Commerzbank");
        click(bank, "Save");

        AccountOverviewActivity overview = next(bank, AccountOverviewActivity.class);
        assertEquals("Premium", text(overview, R.id.tv_licence_name));
        assertTrue(text(overview, R.id.tv_bank_data).contains("DE89 3704 0044 0532 0130 00"));
        // Registering before the terms box is ticked is refused with the invalid-data dialog.
        click(overview, overview.getString(R.string.btn_register_new_breeder));
        assertEquals(overview.getString(R.string.save_data_invalid_msg), dialogMessage());
        ((CheckBox) overview.findViewById(R.id.cb_conditions)).setChecked(true);
        click(overview, overview.getString(R.string.btn_register_new_breeder));

        AccountCreatedActivity created = waitForNext(overview, AccountCreatedActivity.class);
        // The new account is saved with the typed address, and its bank data is stored as not
        // verified.
        Store.Account account = standIn.standIn.store.accountByEmail("lena@voss.example");
        assertEquals("Husum", account.breeder().getAsJsonObject("address").get("city").getAsString());
        assertFalse(account.ledger.get("verified").getAsBoolean());
        click(created, "Continue");

        LoginActivity again = next(created, LoginActivity.class);
        // The login screen opens with the new account's password already filled in. Logging in
        // leads to the renewal screen.
        assertEquals(account.password, text(again, R.id.et_password));
        again.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        next(again, AccountRenewActivity.class);
    }

    @Test
    public void readTheTermsServedByTheBackend() throws Exception {
        next(logIn("anna", "stute2024"), AccountRenewActivity.class);
        AccountRenewActivity renew = start(AccountRenewActivity.class, null);
        click(renew, "Read the terms and conditions");
        AccountConditionsViewerActivity terms = next(renew, AccountConditionsViewerActivity.class);
        String url = shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(appManager.getConditionsUrl(), url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }

    @Test
    public void renewingIsRefusedByTheLicenceServer() {
        // Shows anna's seeded Basic licence ending 31.12.2025 and the free-registration label on
        // the button. Renewing fails with the save error dialog, and the screen stays open.
        AccountRenewActivity renew = next(logIn("anna", "stute2024"), AccountRenewActivity.class);
        assertEquals("Basic", text(renew, R.id.tv_licence_name));
        assertEquals("31.12.2025", text(renew, R.id.tv_licence_end));
        assertEquals(renew.getString(R.string.btn_register_new_breeder_free), text(renew, R.id.btn_save));

        ((CheckBox) renew.findViewById(R.id.cb_conditions)).setChecked(true);
        click(renew, renew.getString(R.string.btn_register_new_breeder_free));
        assertEquals(renew.getString(R.string.error_save_msg), dialogMessage());
        assertFalse(renew.isFinishing());
    }

    @Test
    public void withoutALatestLicenceTheAppLogsOut() {
        // Removing the licence in the store sends the renewal screen on to the login screen with
        // LicenceExpired. That screen shows the expiry message and the app is logged out.
        anna().breeder().add("breeder_licence", JsonNull.INSTANCE);
        AccountRenewActivity renew = next(logIn("anna", "stute2024"), AccountRenewActivity.class);
        LoginActivity login = next(renew, LoginActivity.class);
        assertEquals(GsdIntentAction.LicenceExpired, login.getIntent().getSerializableExtra("action"));
        assertEquals(login.getString(R.string.error_msg_licence_expired), dialogMessage());
        assertFalse(appManager.isLoggedIn());
    }

    @Test
    public void viewTheAccount() {
        AccountOverviewActivity overview = openAccount();
        assertEquals("Basic", text(overview, R.id.tv_licence_name));
        // The price is shown with a decimal comma and a euro sign, and the IBAN without spaces.
        // Company data and the terms section stay hidden on this overview.
        assertEquals("0,00 €", text(overview, R.id.tv_price));
        assertEquals("3", text(overview, R.id.tv_max_horses));
        assertEquals("01.01.2025", text(overview, R.id.tv_licence_start));
        assertTrue(text(overview, R.id.tv_personal_data).contains("Lindenweg 4"));
        assertTrue(text(overview, R.id.tv_bank_data).contains("DE89370400440532013000"));
        assertFalse(overview.findViewById(R.id.view_company_data).isShown());
        assertFalse(overview.findViewById(R.id.view_conditions).isShown());
    }

    @Test
    public void changeTheLicence() {
        // Choosing Premium leads on to the bank editor. Choosing Basic again from the same
        // selector is refused with the save error.
        AccountOverviewActivity overview = openAccount();
        click(overview, "Change licence");
        AccountLicenceSelectorActivity selector = next(overview, AccountLicenceSelectorActivity.class);

        tapRow(selector, R.id.lv_licences, licenceRow(selector, "Premium"));
        click(selector, "Continue");
        next(selector, AccountPayOptionLedgerEditorActivity.class);

        tapRow(selector, R.id.lv_licences, licenceRow(selector, "Basic"));
        click(selector, "Continue");
        assertEquals(selector.getString(R.string.error_save_msg), dialogMessage());
    }

    @Test
    public void aLicenceForFewerHorsesIsRefused() {
        // Switches to the business version and lowers licence 3 to two horses. The selector then
        // refuses it with a message joining the invalid-data text, a newline and the
        // too-many-horses text with ###COUNTER### replaced by 3.
        System.setProperty("smarthorses.app.version", "BUSINESS");
        standIn.standIn.store.licence(3).addProperty("max_horses", 2);
        next(logIn("nordgestuet", "hengst2024", true), de.norbenor.smarthorses.DashboardActivity.class);
        AccountLicenceSelectorActivity selector = start(AccountLicenceSelectorActivity.class, GsdIntentAction.Edit);
        tapRow(selector, R.id.lv_licences, licenceRow(selector, "Business S"));
        click(selector, "Continue");
        assertEquals(selector.getString(R.string.save_data_invalid_msg) + "\n"
                + selector.getString(R.string.error_licence_to_many_horses_text).replace("###COUNTER###", "3"), dialogMessage());
    }

    @Test
    public void theHorseLimitOpensTheLicenceSelector() {
        HorsesActivity horses = openHorseList();
        // With the limit lowered to 2, Add opens the licence selector showing the limit-reached
        // notice. With the seeded limit of 3, Add opens the horse editor.
        appManager.getLoggedInUser().breeder.breeder_licence.licence.max_horses = 2;
        clickMenu(horses, R.id.add);
        AccountLicenceSelectorActivity selector = next(horses, AccountLicenceSelectorActivity.class);
        assertTrue(selector.findViewById(R.id.tv_licence_max_reached).isShown());

        appManager.getLoggedInUser().breeder.breeder_licence.licence.max_horses = 3;
        clickMenu(horses, R.id.add);
        next(horses, HorseEditorActivity.class);
    }

    @Test
    public void switchTheAutomaticRenewalOnAndOff() {
        AccountOverviewActivity overview = openAccount();
        Switch autoExtend = overview.findViewById(R.id.switch_auto_extend);
        assertFalse(autoExtend.isChecked());
        JsonObject stored = anna().breeder().getAsJsonObject("breeder_licence");

        // Switching renewal on is saved at once and confirmed by a message, so the store holds 1.
        // Switching it off first asks for confirmation, and the store holds 0 only after the
        // positive answer and the finished request.
        autoExtend.setChecked(true);
        assertEquals(overview.getString(R.string.licence_auto_extend_activated_msg), dialogMessage());
        assertEquals(1, stored.get("auto_extend").getAsInt());

        autoExtend.setChecked(false);
        assertEquals(overview.getString(R.string.licence_auto_extend_deactivated_confirm_msg), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForWork();
        assertEquals(0, stored.get("auto_extend").getAsInt());

        stored.addProperty("auto_extend", 1);
        appManager.getLoggedInUser().breeder.breeder_licence.auto_extend = 1;
        // A newly opened overview takes the switch state from the logged-in user's auto_extend.
        AccountOverviewActivity reopened = start(AccountOverviewActivity.class, null);
        assertTrue(((Switch) reopened.findViewById(R.id.switch_auto_extend)).isChecked());
    }

    @Test
    public void editThePersonalData() {
        AccountOverviewActivity overview = openAccount();
        click(overview, "Edit personal data");
        AccountBreederEditorActivity editor = next(overview, AccountBreederEditorActivity.class);
        // The e-mail cannot be edited here. Saving changes both the stored address and the
        // logged-in user's copy, while the stored e-mail stays the same.
        assertFalse(editor.findViewById(R.id.ti_email).isEnabled());
        type(editor, R.id.ti_street, "Birkenallee");
        save(editor);
        assertEquals("Birkenallee", anna().breeder().getAsJsonObject("address").get("street").getAsString());
        assertEquals("anna@example.com", anna().user.get("email").getAsString());
        assertEquals("Birkenallee", appManager.getLoggedInUser().breeder.address.street);
    }

    @Test
    public void editTheBankData() {
        AccountOverviewActivity overview = openAccount();
        click(overview, "Edit bank data");
        AccountPayOptionLedgerEditorActivity editor = next(overview, AccountPayOptionLedgerEditorActivity.class);
        assertEquals("Commerzbank", text(editor, R.id.ti_bank));
        // An IBAN ending in 59 is rejected by the check and one ending in 51 is accepted. Saving
        // new bank data marks the stored ledger as not verified.
        type(editor, R.id.ti_iban, "DE02 1203 0000 0000 2020 59");
        click(editor, "Save");
        assertEquals(editor.getString(R.string.invalid_iban),
                ((android.widget.EditText) editor.findViewById(R.id.ti_iban)).getError().toString());

        type(editor, R.id.ti_iban, "DE02 1203 0000 0000 2020 51");
        save(editor);
        assertEquals("DE02 1203 0000 0000 2020 51", anna().ledger.get("iban").getAsString());
        assertFalse(anna().ledger.get("verified").getAsBoolean());
    }

    @Test
    public void changeThePassword() {
        AccountOverviewActivity overview = openAccount();
        clickMenu(overview, R.id.change_password);
        AccountChangePasswordEditorActivity editor = next(overview, AccountChangePasswordEditorActivity.class);
        // The old password is filled in already. Repeating the new one differently gives a dialog
        // ending in the mismatch text, and a matching repeat saves it and returns to the login
        // screen with the new password filled in.
        assertEquals("stute2024", text(editor, R.id.ti_old_password));
        type(editor, R.id.ti_new_password, "fohlen2026");
        type(editor, R.id.ti_new_password_repeat, "fohlen2025");
        click(editor, "Save");
        assertTrue(dialogMessage().endsWith(editor.getString(R.string.error_password_change_not_equal_msg)));

        type(editor, R.id.ti_new_password_repeat, "fohlen2026");
        click(editor, "Save");
        LoginActivity login = waitForNext(editor, LoginActivity.class);
        assertEquals("fohlen2026", anna().password);
        assertEquals("fohlen2026", text(login, R.id.et_password));
    }
}
