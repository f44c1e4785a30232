package de.norbenor.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates file uploaders bound to the API endpoint and the header fields set here.
 */
public class GsdFileUploaderFactory {

    private String apiEndpointUrl = "";
    private final Map<String, String> headerFields = new LinkedHashMap<>();

    public void setApiEndpointUrl(String url) {
        apiEndpointUrl = url;
    }

    public void addHeaderField(String name, String value) {
        headerFields.put(name, value);
    }

    public GsdFileUploader create() {
        return new GsdFileUploader(apiEndpointUrl, headerFields);
    }
}
