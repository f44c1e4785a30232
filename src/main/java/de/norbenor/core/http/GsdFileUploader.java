/*
 * Builds a multipart/form-data body in memory and POSTs it through the inherited send, so the
 * uploader itself then holds the answer's status and body. Form fields and file parts are appended
 * in call order, each opened by the boundary line, and upload closes the body, so it must come
 * after every part.
 */
package de.norbenor.core.http;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads form fields and a file as a multipart/form-data POST; the answer is read like a REST
 * answer.
 */
public class GsdFileUploader extends GsdServiceBase {

    private final String apiEndpointUrl;
    private final Map<String, String> headerFields;
    /**
     * A random UUID without dashes makes it unlikely that the delimiter occurs inside a field
     * value or inside a file's bytes.
     */
    private final String boundary = "----GsdBoundary" + UUID.randomUUID().toString().replace("-", "");
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public GsdFileUploader(String apiEndpointUrl, Map<String, String> headerFields) {
        this.apiEndpointUrl = apiEndpointUrl;
        // Copied, so headers added to the factory later do not reach this uploader.
        this.headerFields = new LinkedHashMap<>(headerFields);
    }

    public GsdFileUploader addFormField(String name, String value) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n");
        return this;
    }

    public GsdFileUploader addFilePart(String name, String fileName, String mimeType, byte[] data) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: " + mimeType + "\r\n\r\n");
        // File bytes go in unchanged; only the text around them is UTF-8 encoded.
        body.write(data, 0, data.length);
        write("\r\n");
        return this;
    }

    /** Sends the parts to the endpoint + route. */
    public GsdFileUploader upload(String route) {
        // The closing delimiter ends the body, and parts written after it fall outside the form.
        write("--" + boundary + "--\r\n");
        send(apiEndpointUrl + route, "POST", headerFields, "multipart/form-data; boundary=" + boundary,
                body.toByteArray());
        return this;
    }

    private void write(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }
}
