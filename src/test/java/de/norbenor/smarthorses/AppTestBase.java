package de.norbenor.smarthorses;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.core.utils.DateUtils;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.login.LoginActivity;

/**
 * Runs the app's screens in Robolectric against a fresh backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public StandInRule standIn = new StandInRule();

    protected final AppManager appManager = AppManager.getInstance();

    /** Idles the main looper until the condition holds; screens report from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS =
            new java.util.WeakHashMap<>();

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        T activity = controller.setup().get();
        CONTROLLERS.put(activity, controller);
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> screen, GsdIntentAction action) {
        Intent intent = new Intent();
        if (action != null) {
            intent.putExtra("action", action);
        }
        return launch(screen, intent);
    }

    /** Brings a screen back to the front, as when the screen above it closes. */
    protected static void resume(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** Starts the screen that the activity asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return launch(expected, intent);
    }

    /** Waits until the activity starts another screen, then starts it. */
    protected static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the visible button with this label. */
    protected static void click(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, once it shows. */
    protected static String dialogMessage() {
        waitFor(AppTestBase::isAlertShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** True while an alert (not a progress dialog) is showing. */
    protected static boolean isAlertShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
    }

    /** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE or NEGATIVE). */
    protected static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen; returns it once it has started the next screen or alerted. */
    protected LoginActivity logIn(String username, String password) {
        return logIn(username, password, false);
    }

    /**
     * Logs in; with runningLicence the test gives the breeder a running licence as soon as the
     * login answer is in, before the login screen checks it.
     */
    protected LoginActivity logIn(String username, String password, boolean runningLicence) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, username);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        if (runningLicence) {
            long end = System.currentTimeMillis() + 15000;
            while (!appManager.isLoggedIn()) {
                if (System.currentTimeMillis() > end) {
                    fail("not logged in");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            giveRunningLicence();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || isAlertShowing());
        return login;
    }

    /** Gives the logged-in breeder a licence that runs for another month. */
    protected void giveRunningLicence() {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        appManager.getLoggedInUser().breeder.breeder_licence.end_at =
                DateUtils.formatDateTimeFromDate("yyyy-MM-dd", end.getTime());
    }

    /**
     * Waits until the screens' worker threads have ended and their results have reached the
     * screens on the main thread.
     */
    protected static void waitForWork() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().matches("Thread-\\d+")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapRow(Activity activity, int listId, int position) {
        android.widget.ListView list = activity.findViewById(listId);
        list.performItemClick(list, position, position);
    }

    protected static void clickMenu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    /** The stand-in's stored horse. */
    protected com.google.gson.JsonObject storedHorse(int id) {
        for (com.google.gson.JsonObject horse : standIn.standIn.store.horses) {
            if (horse.get("id").getAsInt() == id) {
                return horse;
            }
        }
        return null;
    }

    /** Opens the horse with this name from the list and waits until it is loaded. */
    protected de.norbenor.smarthorses.modules.horses.HorseDetailsActivity openHorse(Activity list, String name) {
        HorsesViewModel horsesVModel = HorsesViewModel.getInstance();
        java.util.List<de.norbenor.smarthorses.modules.horses.vo.Horse> horses = appManager.isAppVersionBusiness()
                ? horsesVModel.getHorsesByCategory() : horsesVModel.getHorses();
        int position = -1;
        for (int i = 0; i < horses.size(); i++) {
            if (horses.get(i).name.equals(name)) {
                position = i;
            }
        }
        tapRow(list, R.id.lv_horses, position);
        de.norbenor.smarthorses.modules.horses.HorseDetailsActivity details =
                next(list, de.norbenor.smarthorses.modules.horses.HorseDetailsActivity.class);
        waitForWork();
        return details;
    }

    /** Logs in as Anna (standard app) with a running licence: her horse list. */
    protected de.norbenor.smarthorses.modules.horses.HorsesActivity openHorseList() {
        de.norbenor.smarthorses.modules.horses.HorsesActivity horses =
                next(logIn("anna", "stute2024", true), de.norbenor.smarthorses.modules.horses.HorsesActivity.class);
        waitFor(() -> !HorsesViewModel.getInstance().getHorses().isEmpty());
        return horses;
    }

    /** Logs in as the business breeder with a running licence and opens a category's horses. */
    protected de.norbenor.smarthorses.modules.horses.HorsesActivity openBusinessList(int categoryId) {
        System.setProperty("smarthorses.app.version", "BUSINESS");
        DashboardActivity dashboard = next(logIn("nordgestuet", "hengst2024", true), DashboardActivity.class);
        tapRow(dashboard, R.id.lv_categories, categoryId - 1);
        de.norbenor.smarthorses.modules.horses.HorsesActivity horses =
                next(dashboard, de.norbenor.smarthorses.modules.horses.HorsesActivity.class);
        waitForWork();
        return horses;
    }

    /** Answers a screen's ranch selector with the ranch of this name. */
    protected static void selectRanch(Activity screen, String ranchName) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(
                de.norbenor.smarthorses.modules.ranches.RanchSelectorActivity.class, request.intent).setup().get();
        java.util.List<de.norbenor.smarthorses.modules.ranches.vo.Ranch> ranches =
                de.norbenor.smarthorses.modules.ranches.model.RanchViewModel.getInstance().getRanches();
        for (int i = 0; i < ranches.size(); i++) {
            if (ranches.get(i).name.equals(ranchName)) {
                tapRow(selector, R.id.lv_ranches, i);
            }
        }
        org.junit.Assert.assertTrue(selector.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    /** A date some days from today in the app's local date format. */
    protected static String localDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return DateUtils.formatDateTimeFromDate("dd.MM.yyyy", day.getTime());
    }

    /** Opens the management screen from the horse list's menu. */
    protected static de.norbenor.smarthorses.modules.management.ManagementActivity openManagement(Activity horses) {
        clickMenu(horses, R.id.management);
        return next(horses, de.norbenor.smarthorses.modules.management.ManagementActivity.class);
    }

    /** Answers the screen's pending request for a result with the row that a picker screen offers. */
    protected static void pickRow(Activity screen, Class<? extends Activity> picker, int listId, int position) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        org.junit.Assert.assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        Activity pickerScreen = launch(picker, request.intent);
        waitForWork();
        tapRow(pickerScreen, listId, position);
        org.junit.Assert.assertTrue(pickerScreen.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(pickerScreen).getResultCode(),
                shadowOf(pickerScreen).getResultIntent());
    }

    protected static int rows(Activity screen, int listId) {
        return ((android.widget.ListView) screen.findViewById(listId)).getAdapter().getCount();
    }

    /** Stops the stand-in, runs the action whose request then fails, and counts the rows the list shows. */
    protected int rowsAfterFailedLoad(Activity screen, int listId, Runnable action) {
        standIn.standIn.stop();
        action.run();
        dialogMessage();
        return ((android.widget.ListView) screen.findViewById(listId)).getCount();
    }

    /** Saves an editor's form and waits until the editor closes. */
    protected static void save(Activity editor) {
        click(editor, "Save");
        waitFor(editor::isFinishing);
    }

    /** Deletes an editor's entry after confirming and waits until the editor closes. */
    protected static void delete(Activity editor) {
        clickMenu(editor, R.id.delete);
        answerDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(editor::isFinishing);
    }
}
