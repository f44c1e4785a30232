package de.norbenor.core.service;

import android.os.AsyncTask;

import com.google.gson.Gson;

import de.norbenor.core.http.GsdServiceBase;
import de.norbenor.core.vo.RestResponseBase;

/**
 * Background REST call with the response handling of GsdActivityBase, without any UI.
 */
public abstract class ServiceTaskBase<T extends RestResponseBase> extends AsyncTask<String, Void, T> {

    protected GsdServiceBase restService;
    protected boolean isDataLoaded = false;
    private boolean isServiceHadErrors = false;
    private RestResponseBase restResponse;

    /**
     * Sets the error flag unless the server answered.
     */
    public boolean isServiceConnected() {
        isServiceHadErrors = restService == null || !restService.isServerConnected();
        return !isServiceHadErrors;
    }

    public boolean isServiceHadErrors() {
        return isServiceHadErrors;
    }

    /**
     * Parses the answer into clazz; without a success body the error body is parsed instead and
     * the error flag is set.
     */
    public <C> void setRestServiceResponse(GsdServiceBase service, Class<C> clazz) {
        Gson gson = new Gson();
        RestResponseBase obj = (RestResponseBase) gson.fromJson(service.getJsonString(), clazz);
        if (obj == null) {
            isServiceHadErrors = true;
            obj = (RestResponseBase) gson.fromJson(service.getErrorString(), clazz);
        }
        restResponse = obj;
    }

    public RestResponseBase getRestResponse() {
        return restResponse;
    }
}
