package de.norbenor.smarthorses;

import android.content.Intent;

import de.norbenor.core.activity.GsdActivityBase;
import de.norbenor.core.activity.GsdIntentAction;
import de.norbenor.smarthorses.modules.account.AccountLicenceSelectorActivity;
import de.norbenor.smarthorses.modules.horses.HorsesActivity;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;
import de.norbenor.smarthorses.modules.horses.service.HorseServiceManager;
import de.norbenor.smarthorses.modules.login.LoginActivity;

/**
 * Base of the app's screens: the app state, the horse model and the navigation they share.
 */
public abstract class ZeyHorsesActivityBase extends GsdActivityBase {

    protected AppManager appManager = AppManager.getInstance();
    protected HorsesViewModel horsesVModel = HorsesViewModel.getInstance();

    /**
     * False when the last request had errors: a 401 answer logs out with TokenInvalid, any other
     * error is shown when showErrors is set.
     */
    public boolean isServiceSuccess(boolean showErrors) {
        if (!isServiceHadErrors()) {
            return true;
        }
        hideProgressDialog();
        if (restService != null && restService.getResponseCode() == 401) {
            finishAndStartLoginActivity(GsdIntentAction.TokenInvalid);
        } else if (showErrors) {
            showServiceHadErrors(true);
        }
        return false;
    }

    public void finishAndStartLoginActivity() {
        finishAndStartLoginActivity(GsdIntentAction.NO_ACTION);
    }

    /** Opens the login screen with the action and clears the screens below it. */
    public void finishAndStartLoginActivity(GsdIntentAction action) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("action", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Returns to the horse list, which loads its data again. */
    public void finishAndStartMain(GsdIntentAction action) {
        Intent intent = new Intent(this, HorsesActivity.class);
        intent.putExtra("action", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * True when the breeder has as many horses as the licence allows; then the licence selector
     * opens so that a larger licence can be chosen.
     */
    public boolean isMaxHorsesLicenceLimitReached() {
        int counter = HorseServiceManager.getInstance().getTotalHorsesCounter();
        int maxHorses = appManager.getLoggedInUser().breeder.breeder_licence.licence.max_horses;
        if (counter < maxHorses) {
            return false;
        }
        Intent intent = new Intent(this, AccountLicenceSelectorActivity.class);
        intent.putExtra("action", GsdIntentAction.LicenceMaxReached);
        startActivity(intent);
        return true;
    }
}
