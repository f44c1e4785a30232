/*
 * Holds app-wide state in one eagerly created instance: the logged-in user, the checkout flag and
 * whether the server offers a newer app version. Settings are read from the system properties on
 * every call and are not cached. setupLoginData fills the state after a login and resets the ranch
 * model. reset clears the state and gives the checkout and licence models fresh, empty data.
 * isNewVersionAvailable(response) updates the version flag from any server answer, and the
 * no-argument form reports that flag.
 */
package de.norbenor.smarthorses;

import java.net.URI;
import java.util.Calendar;

import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.api.AppMode;
import de.norbenor.smarthorses.api.AppVersion;
import de.norbenor.smarthorses.modules.account.model.AccountCheckoutViewModel;
import de.norbenor.smarthorses.modules.account.model.AccountLicenceViewModel;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederLicence;
import de.norbenor.smarthorses.modules.account.vo.PayOptionLedger;
import de.norbenor.smarthorses.modules.account.vo.User;
import de.norbenor.smarthorses.modules.login.vo.LoggedInUser;
import de.norbenor.smarthorses.modules.login.vo.LoginRestResponse;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;

/**
 * Process-wide app state: the settings, the logged-in user and the checkout flag.
 * The settings are Java system properties: smarthorses.api.url (the REST API's base URL),
 * smarthorses.app.version (STANDARD or BUSINESS) and smarthorses.app.mode (DEBUG, TEST, LIVE).
 */
public class AppManager {

    /**
     * Compared part by part with the app_version that the server sends.
     */
    public static final String APP_VERSION_NAME = "1.1.0";

    private static final AppManager ourInstance = new AppManager();

    private LoggedInUser loggedInUser;
    private boolean checkoutProcessActive = false;
    private boolean newVersionAvailable = false;

    public static AppManager getInstance() {
        return ourInstance;
    }

    private AppManager() {
    }

    public String getRestApiEndpoint() {
        // The default ends with a slash, because getConditionsUrl appends its path without one.
        return System.getProperty("smarthorses.api.url", "http://localhost:8080/");
    }

    /** The API's host name, without scheme or port. */
    public String getApiDomainName() {
        // E.g. the default gives "localhost", dropping the scheme, port and path.
        return URI.create(getRestApiEndpoint()).getHost();
    }

    public String getConditionsUrl() {
        return getRestApiEndpoint() + "conditions";
    }

    public String getAppPlayStoreURL() {
        return "https://play.google.com/store/apps/details?id=de.norbenor.smarthorses";
    }

    public boolean isAppVersionBusiness() {
        return getAppVersion() == AppVersion.BUSINESS;
    }

    public boolean isAppVersionStandard() {
        return getAppVersion() == AppVersion.STANDARD;
    }

    private AppVersion getAppVersion() {
        // valueOf accepts only an exact constant name; any other value throws
        // IllegalArgumentException.
        return AppVersion.valueOf(System.getProperty("smarthorses.app.version", AppVersion.STANDARD.name()));
    }

    /** Shown on the login screen: the mode outside live builds, nothing in live builds. */
    public String getBuildTypeLabel() {
        AppMode mode = AppMode.valueOf(System.getProperty("smarthorses.app.mode", AppMode.DEBUG.name()));
        return mode == AppMode.LIVE ? "" : mode.name();
    }

    public void setupLoginData(LoginRestResponse response) {
        // The ranch model starts over with no ranch selected, so nothing from a previous login
        // remains there. The login answer also updates the version flag.
        loggedInUser = response.getLoginUser();
        RanchViewModel.getInstance().iniViewModel();
        RanchViewModel.getInstance().setSelectedRanch(null);
        isNewVersionAvailable(response);
    }

    public LoggedInUser getLoggedInUser() {
        return loggedInUser;
    }

    public boolean isLoggedIn() {
        // A user without a token, or with an empty one, counts as logged out.
        return loggedInUser != null && loggedInUser.getToken() != null && loggedInUser.getToken().length() > 0;
    }

    /**
     * The logged-in breeder's licence while its end date has not passed, else null.
     */
    public BreederLicence getBreederLicence() {
        if (loggedInUser == null || loggedInUser.breeder == null || loggedInUser.breeder.breeder_licence == null) {
            return null;
        }
        BreederLicence licence = loggedInUser.breeder.breeder_licence;
        Calendar today = Calendar.getInstance();
        // Today is cut back to midnight. A licence whose end date falls on today's midnight is
        // therefore not before it and stays valid for the whole day, while an end date of
        // yesterday is before it and gives null.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return licence.getEndDateAsDate().before(today.getTime()) ? null : licence;
    }

    /** Logs out and ends a checkout process, so that a new one starts with empty data. */
    public void reset() {
        loggedInUser = null;
        // The version flag is cleared as well, so the answer to the next login decides it afresh.
        checkoutProcessActive = false;
        newVersionAvailable = false;
        AccountCheckoutViewModel checkout = AccountCheckoutViewModel.getInstance();
        checkout.setUser(new User());
        checkout.setBreeder(new Breeder());
        checkout.setPayOptionLedger(new PayOptionLedger());
        AccountLicenceViewModel.getInstance().resetSelection();
    }

    public boolean isCheckoutProcessActive() {
        return checkoutProcessActive;
    }

    public void setCheckoutProcessActive(boolean active) {
        checkoutProcessActive = active;
    }

    public boolean isNewVersionAvailable() {
        return newVersionAvailable;
    }

    /**
     * Takes the newest app version from a server answer and tells whether it is above this app's.
     */
    public boolean isNewVersionAvailable(RestResponseBase response) {
        if (response != null && response.app_version != null && response.app_version.length() > 0) {
            // Only an answer that carries a version changes the flag; otherwise the earlier value
            // is kept. E.g. "1.2.0" against 1.1.0: the first parts match, then 2 > 1, so the flag
            // becomes true.
            newVersionAvailable = compareVersions(response.app_version, APP_VERSION_NAME) > 0;
        }
        return newVersionAvailable;
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        // Missing parts count as 0, so "1.1" equals "1.1.0".
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int nb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        try {
            // Non-digits are stripped, so "2-beta" reads as 2. A part with no digits leaves an
            // empty string, which fails to parse and counts as 0.
            return Integer.parseInt(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
