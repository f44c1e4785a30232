package de.norbenor.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads a file as a multipart/form-data POST; the answer is read like a REST answer.
 */
public class GsdFileUploader extends GsdServiceBase {

    private final String apiEndpointUrl;
    private final Map<String, String> headerFields;

    public GsdFileUploader(String apiEndpointUrl, Map<String, String> headerFields) {
        this.apiEndpointUrl = apiEndpointUrl;
        this.headerFields = new LinkedHashMap<>(headerFields);
    }
}
