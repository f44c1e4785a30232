/*
 * Uploader factory that, on each create call, first points the uploader at the app's REST endpoint
 * and, for a logged-in user, adds their token as an authorization header.
 */
package de.norbenor.smarthorses.http;

import de.norbenor.core.http.GsdFileUploader;
import de.norbenor.core.http.GsdFileUploaderFactory;
import de.norbenor.smarthorses.AppManager;

public class ZeyHorsesFileService extends GsdFileUploaderFactory {

    private AppManager appManager = AppManager.getInstance();

    @Override
    public GsdFileUploader create() {
        setApiEndpointUrl(appManager.getRestApiEndpoint());
        if (appManager.isLoggedIn()) {
            addHeaderField("GSDAuthorization", appManager.getLoggedInUser().getToken());
        }
        return super.create();
    }
}
