package de.norbenor.smarthorses.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.vo.RestResponseBase;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.StandInRule;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;
import de.norbenor.smarthorses.modules.login.vo.LoginRestResponse;

@RunWith(RobolectricTestRunner.class)
public class ZeyHorsesRestServiceTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    /**
     * POSTs anna's credentials as a JSON body to auth/login. The result is read straight away, so
     * create has finished the request by the time it returns.
     */
    private GsdServiceBase login(String password) throws Exception {
        JSONObject credentials = new JSONObject();
        credentials.put("username", "anna");
        credentials.put("password", password);
        return new ZeyHorsesRestService().setReqPOST().create("auth/login", credentials);
    }

    @Test
    public void loginReturnsTheUserWithTokenAndLicence() throws Exception {
        GsdServiceBase service = login("stute2024");

        // A correct password gives a success body that carries the user's e-mail, breeder type,
        // licence label, first ranch and a non-empty token.
        assertTrue(service.isServerConnected());
        LoginRestResponse response = new Gson().fromJson(service.getJsonString(), LoginRestResponse.class);
        assertTrue(response.success);
        assertEquals("anna@example.com", response.getLoginUser().email);
        assertEquals("private", response.getLoginUser().breeder.type);
        assertEquals("Basic", response.getLoginUser().breeder.breeder_licence.licence.label);
        assertEquals("Lindenhof", response.getLoginUser().ranches.get(0).name);
        assertFalse(response.getLoginUser().getToken().isEmpty());
    }

    @Test
    public void wrongPasswordIsAnsweredWithTheErrorEnvelope() throws Exception {
        GsdServiceBase service = login("wrong");

        // A 401 still counts as connected. The success body is null and the error envelope is in
        // getErrorString.
        assertTrue(service.isServerConnected());
        assertNull(service.getJsonString());
        LoginRestResponse response = new Gson().fromJson(service.getErrorString(), LoginRestResponse.class);
        assertFalse(response.success);
        assertEquals(401, response.status);
        assertFalse(response.error.isEmpty());
    }

    @Test
    public void theTokenOfTheLoginIsSentAndARequestWithoutItGets401() throws Exception {
        // Before any login no token is sent, so the licence request gets a 401 whose envelope has
        // success false.
        GsdServiceBase anonymous = new ZeyHorsesRestService().setReqGET().create("breeder/licence/latest");
        assertEquals(401, anonymous.getResponseCode());
        RestResponseBase envelope = new Gson().fromJson(anonymous.getErrorString(), RestResponseBase.class);
        assertFalse(envelope.success);
        assertEquals(401, envelope.status);

        // Storing the parsed login answer in AppManager is the step that lets the next request
        // carry the token.
        AppManager.getInstance().setupLoginData(
                new Gson().fromJson(login("stute2024").getJsonString(), LoginRestResponse.class));
        GsdServiceBase withToken = new ZeyHorsesRestService().setReqGET().create("breeder/licence/latest");
        BreederRestResponse latest = new Gson().fromJson(withToken.getJsonString(), BreederRestResponse.class);
        assertTrue(latest.success);
        assertEquals("2025-12-31", latest.breeder_licence.end_at);
    }
}
