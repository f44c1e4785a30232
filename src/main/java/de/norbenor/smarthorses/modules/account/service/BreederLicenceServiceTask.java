/*
 * Fetches the logged-in breeder's active licence with a GET to breeder/licence/active and parses
 * the reply into a BreederRestResponse. The reply body is read only when isServiceConnected()
 * reports a connection. isDataLoaded is set only when the parsed reply has success set, and the
 * request is disconnected after that check.
 */
package de.norbenor.smarthorses.modules.account.service;

import de.norbenor.core.service.ServiceTaskBase;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;

public class BreederLicenceServiceTask extends ServiceTaskBase<BreederRestResponse> {


    /**
     * Loads the active licence of the logged in breeder.
     *
     * @param params
     */
    @Override
    protected BreederRestResponse doInBackground(String... params) {

        AppManager appM = AppManager.getInstance();

        try {

            // If getLoggedInUser() returns null, this dereference throws and the catch below takes
            // over; the method still ends by returning getRestResponse().
            Breeder breeder = appM.getLoggedInUser().breeder;

            restService = new ZeyHorsesRestService()
                    .setReqGET()
                    .create("breeder/licence/active");

            if (isServiceConnected()) {
                setRestServiceResponse(restService, BreederRestResponse.class);
                if (getRestResponse().success) {
                    isDataLoaded = true;

                }
            }

            restService.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (BreederRestResponse) getRestResponse();
    }
}
