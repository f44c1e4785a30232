package de.norbenor.smarthorses.http;

import de.norbenor.core.http.GsdRestServiceFactory;
import de.norbenor.smarthorses.AppManager;

/**
 * Rest service factory that targets the app's API endpoint and adds the auth token when logged in.
 */
public class ZeyHorsesRestService extends GsdRestServiceFactory {

    private AppManager appManager = AppManager.getInstance();

    @Override
    protected void createNewConnection(String paramStr) {
        setApiEndpointUrl(appManager.getRestApiEndpoint());
        if (appManager.isLoggedIn()) {
            addHeaderField("GSDAuthorization", appManager.getLoggedInUser().getToken());
        }
        super.createNewConnection(paramStr);
    }
}
