/*
 * Keeps the request settings between calls and sends one JSON request per create, each into a
 * fresh GsdServiceBase that holds that answer. Method, route, body and headers stay set until
 * changed, so a factory switched to POST keeps posting, and a body set once is sent again by later
 * creates; create(route, json) replaces both. Endpoint and route are joined by plain
 * concatenation.
 */
package de.norbenor.core.http;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds and sends JSON REST requests: set the method, route and body, then create() sends the
 * request to the endpoint + route and returns the answered service.
 */
public class GsdRestServiceFactory {

    private String apiEndpointUrl = "";
    private final Map<String, String> headerFields = new LinkedHashMap<>();
    private String requestMethod = "GET";
    private String requestRoute = "";
    private String jsonParam;
    /**
     * The service of the last create; services returned earlier keep their own answers.
     */
    private GsdServiceBase service;

    public GsdRestServiceFactory setReqGET() {
        requestMethod = "GET";
        return this;
    }

    public GsdRestServiceFactory setReqPOST() {
        requestMethod = "POST";
        return this;
    }

    public GsdRestServiceFactory setReqPUT() {
        requestMethod = "PUT";
        return this;
    }

    public GsdRestServiceFactory setReqDELETE() {
        requestMethod = "DELETE";
        return this;
    }

    public GsdRestServiceFactory setJsonParam(JSONObject json) {
        // A null object clears the body, so a later non-GET request sends an empty object.
        jsonParam = json == null ? null : json.toString();
        return this;
    }

    public GsdRestServiceFactory setJsonParam(String json) {
        jsonParam = json;
        return this;
    }

    public GsdRestServiceFactory setRequestRoute(String route) {
        requestRoute = route;
        return this;
    }

    public void setApiEndpointUrl(String url) {
        apiEndpointUrl = url;
    }

    public void addHeaderField(String name, String value) {
        headerFields.put(name, value);
    }

    public GsdServiceBase create() {
        createNewConnection(jsonParam);
        return service;
    }

    public GsdServiceBase create(String route) {
        setRequestRoute(route);
        return create();
    }

    public GsdServiceBase create(String route, JSONObject json) {
        setJsonParam(json);
        return create(route);
    }

    /**
     * Sends the request; a GET carries no body, every other method sends paramStr (or an empty
     * object) as JSON.
     */
    protected void createNewConnection(String paramStr) {
        byte[] body = null;
        if (!"GET".equals(requestMethod)) {
            // E.g. a DELETE with no body set sends the two bytes "{}". A GET drops any body that
            // is set, and because send adds Content-Type only when there is a body, a GET carries
            // no Content-Type.
            body = (paramStr == null ? "{}" : paramStr).getBytes(StandardCharsets.UTF_8);
        }
        service = new GsdServiceBase();
        service.send(apiEndpointUrl + requestRoute, requestMethod, headerFields,
                "application/json; charset=utf-8", body);
    }
}
