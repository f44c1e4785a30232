/*
 * Tests the AppManager singleton: how a login response is taken over, when the breeder licence
 * counts as running, what reset clears, how the server's app version is compared, and how the API
 * host comes from a system property. All tests share one instance, so tearDown resets it and
 * clears the URL property after each test.
 */
package de.norbenor.smarthorses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.modules.login.vo.LoggedInUser;
import de.norbenor.smarthorses.modules.login.vo.LoginRestResponse;
import de.norbenor.smarthorses.modules.ranches.model.RanchViewModel;
import de.norbenor.smarthorses.modules.ranches.vo.Ranch;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * This is the same singleton in every test, which is why state must be cleared in tearDown.
     */
    private final AppManager appManager = AppManager.getInstance();

    @After
    public void tearDown() {
        // Without this reset, a login from one test would still be active in the next.
        appManager.reset();
        System.clearProperty("smarthorses.api.url");
    }

    /**
     * Builds a successful login answer whose licence ends the given number of days from today and
     * which carries one ranch named Lindenhof. It passes the answer through setupLoginData just as
     * a real login would.
     */
    private void logInWithLicenceEnding(int daysFromToday) {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, daysFromToday);
        LoginRestResponse response = new LoginRestResponse();
        response.success = true;
        response.data = new LoggedInUser();
        response.data.authToken = "t";
        response.data.breeder.breeder_licence.end_at = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", end.getTime());
        Ranch ranch = new Ranch();
        ranch.name = "Lindenhof";
        response.data.ranches.add(ranch);
        appManager.setupLoginData(response);
    }

    @Test
    public void licenceRunsUntilTheEndOfItsLastDay() {
        // A licence ending today still counts as running. setupLoginData also fills RanchViewModel
        // with the ranches from the response.
        logInWithLicenceEnding(0);
        assertNotNull(appManager.getBreederLicence());
        assertEquals("Lindenhof", RanchViewModel.getInstance().getFirstRanch().name);

        // With the end date set to yesterday, the licence is no longer returned.
        logInWithLicenceEnding(-1);
        assertNull(appManager.getBreederLicence());
    }

    @Test
    public void aLicenceWithoutEndDateIsNoLicence() {
        logInWithLicenceEnding(10);
        // After login, emptying end_at on the user makes getBreederLicence return null.
        appManager.getLoggedInUser().breeder.breeder_licence.end_at = "";
        assertNull(appManager.getBreederLicence());
    }

    @Test
    public void resetLogsOutAndEndsTheCheckout() {
        logInWithLicenceEnding(10);
        // reset ends both the login and a running checkout.
        appManager.setCheckoutProcessActive(true);
        appManager.reset();
        assertFalse(appManager.isLoggedIn());
        assertFalse(appManager.isCheckoutProcessActive());
    }

    @Test
    public void newVersionOnlyWhenTheServersVersionIsAbove() {
        // 1.10.0 counts as newer, but 1.1.0 and 1.0.9 do not, so the installed version is at least
        // 1.1.0 and below 1.10.0.
        RestResponseBase response = new RestResponseBase();
        response.app_version = "1.10.0";
        assertTrue(appManager.isNewVersionAvailable(response));
        response.app_version = "1.1.0";
        assertFalse(appManager.isNewVersionAvailable(response));
        response.app_version = "1.0.9";
        assertFalse(appManager.isNewVersionAvailable(response));
    }

    @Test
    public void theApiHostIsTakenFromTheUrlSetting() {
        // The host is taken from the URL without scheme, port or path. The conditions URL is the
        // base URL with "conditions" appended.
        System.setProperty("smarthorses.api.url", "http://localhost:18080/api/");
        assertEquals("localhost", appManager.getApiDomainName());
        assertEquals("http://localhost:18080/api/conditions", appManager.getConditionsUrl());
    }
}
