/*
 * Gives the app one shared entry point for three account lookups: the breeder's pay option ledger,
 * the active licence and the latest licence. Each getter builds a new service task and starts it
 * with an empty string as its only argument. It then waits on get() for the BreederRestResponse
 * and returns it, or null if any step throws.
 */
package de.norbenor.smarthorses.modules.account.service;

import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.horses.model.HorsesViewModel;

public class AccountServiceManager {

    /**
     * Created once when the class loads, so getInstance never returns null.
     */
    private static final AccountServiceManager ourInstance = new AccountServiceManager();

    public static AccountServiceManager getInstance() {
        return ourInstance;
    }

    /**
     * Both fields are filled from the other singletons while this instance is built during class
     * loading.
     */
    protected AppManager appManager = AppManager.getInstance();
    protected HorsesViewModel horsesVModel = HorsesViewModel.getInstance();

    private AccountServiceManager() {
    }

    public BreederRestResponse getPayOptionLedger() {
        // Stays null if execute, get or the cast throws, because the catch only prints the stack
        // trace.
        BreederRestResponse retVal = null;

        try {
            retVal = (BreederRestResponse) new PayOptionLedgerServiceTask().execute("").get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public BreederRestResponse getLicenceActive() {
        BreederRestResponse retVal = null;

        try {
            retVal = (BreederRestResponse) new BreederLicenceServiceTask().execute("").get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


    public BreederRestResponse getLatestLicence() {
        BreederRestResponse retVal = null;

        try {
            retVal = (BreederRestResponse) new BreederLatestLicenceServiceTask().execute("").get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }


}
