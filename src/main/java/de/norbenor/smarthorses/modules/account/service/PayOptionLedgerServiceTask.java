/*
 * Fetches the logged-in breeder's pay option ledger with a GET whose path holds the breeder's id,
 * and parses the reply into a BreederRestResponse. The reply body is read only when
 * isServiceConnected() reports a connection. isDataLoaded is set only on a successful reply, and
 * the request is disconnected after that check.
 */
package de.norbenor.smarthorses.modules.account.service;

import de.norbenor.core.service.ServiceTaskBase;
import de.norbenor.smarthorses.AppManager;
import de.norbenor.smarthorses.http.ZeyHorsesRestService;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.BreederRestResponse;

public class PayOptionLedgerServiceTask extends ServiceTaskBase<BreederRestResponse> {


    /**
     * Loads the pay option ledger of the logged in breeder.
     *
     * @param params
     */
    @Override
    protected BreederRestResponse doInBackground(String... params) {

        AppManager appM = AppManager.getInstance();

        try {

            Breeder breeder = appM.getLoggedInUser().breeder;

            // The id is part of the path, so a breeder with id 42 is requested at
            // breeder/42/payoption/ledger; a null logged-in user throws before this point and
            // lands in the catch.
            restService = new ZeyHorsesRestService()
                    .setReqGET()
                    .create("breeder/" + breeder.getId() + "/payoption/ledger");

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
