package de.norbenor.core.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One executed HTTP request: the answer's status and body, read when the request is sent.
 */
public class GsdServiceBase {

    protected HttpURLConnection connection;
    private int responseCode = 0;
    private String jsonString;
    private String errorString;

    /**
     * Sends the request: with a body (POST, PUT, DELETE) the body is written first. The answer's
     * body is kept as the JSON string (2xx) or the error string (any other status).
     */
    protected void send(String url, String method, Map<String, String> headerFields,
                        String contentType, byte[] body) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            for (Map.Entry<String, String> header : headerFields.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
            InputStream in = isSuccessful() ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (isSuccessful()) {
                jsonString = text;
            } else {
                errorString = text;
            }
        } catch (IOException e) {
            e.printStackTrace();
            errorString = e.getMessage();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private boolean isSuccessful() {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * True whenever the server answered, also with an error status.
     */
    public boolean isServerConnected() {
        return responseCode > 0;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** Body of a 2xx answer, else null. */
    public String getJsonString() {
        return jsonString;
    }

    /** Body of any other answer, or the reason no answer came. */
    public String getErrorString() {
        return errorString;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
