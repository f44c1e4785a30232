/*
 * Background task that asks the REST service for the logged-in user's horse count with a POST to
 * horse/count/ followed by the user id. It parses the reply into a HorseCounterRestResponse and
 * marks the data as loaded only when the reply reports success. Any exception is printed, and the
 * stored response is still returned.
 */
package de.norbenor.smarthorses.modules.horses.service;

import de.norbenor.core.service.ServiceTaskBase;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.horses.vo.HorseCounterRestResponse;

public class HorseCounterServiceTask extends ServiceTaskBase<HorseCounterRestResponse> {
    @Override
    protected HorseCounterRestResponse doInBackground(String... args) {
        AppManager appManager = AppManager.getInstance();
        try {
            restService = new ZeyHorsesRestService()
                    .setReqPOST()
                    .create("horse/count/" + appManager.getLoggedInUser().id);

            if (isServiceConnected()) {
                setRestServiceResponse(restService, HorseCounterRestResponse.class);

                if (getRestResponse().success) {
                    isDataLoaded = true;
                }
            }

            restService.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (HorseCounterRestResponse) getRestResponse();
    }
}
