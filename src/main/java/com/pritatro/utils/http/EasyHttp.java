/*
 * Sends one blocking request with a UTF-8 body and optional headers, then keeps the outcome for
 * later queries. The caller builds it with the URL and body, adds headers, calls access and then
 * reads the getters. access never throws: it records any failure as the exception and its message.
 * Before access, or when a failure comes before any response, httpCode stays -1, responseStr stays
 * null and accessDone stays false.
 */
package com.pritatro.utils.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One blocking request over HttpURLConnection. success() is true when the request was sent and the
 * server answered with HTTP 200.
 */
public class EasyHttp {

    public enum HttpAccessMode {
        POST
    }

    private final String url;
    private final String body;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private boolean accessDone = false;
    private int httpCode = -1;
    private String responseStr;
    private String errMsg = "";
    private Exception exception;

    public EasyHttp(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void access(HttpAccessMode mode) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(mode.name());
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Output must be enabled before getOutputStream is called; a null body is still sent,
            // as zero bytes.
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
            httpCode = conn.getResponseCode();
            // For codes of 400 and above the body comes through getErrorStream, which may be null
            // and then gives an empty responseStr; codes below 400 use getInputStream.
            InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            responseStr = in == null ? "" : read(in);
            // When the server answers with any code but 200, for example 404, errMsg becomes "http
            // code 404" but accessDone still turns true, so isAccessDone tells a delivered request
            // apart while success() also requires acceptance.
            if (httpCode != HttpURLConnection.HTTP_OK) {
                errMsg = "http code " + httpCode;
            }
            accessDone = true;
        } catch (Exception e) {
            exception = e;
            // String.valueOf makes a null exception message the text "null", so errMsg is never
            // null.
            errMsg = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        // The try-with-resources closes the caller's stream once it has been read to its end.
        try (InputStream input = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = input.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString(StandardCharsets.UTF_8.name());
        }
    }

    public boolean success() {
        return accessDone && httpCode == HttpURLConnection.HTTP_OK;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public boolean isAccessDone() {
        return accessDone;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getHttpAccessErrMsg() {
        return errMsg;
    }

    public Exception getHttpAccessException() {
        return exception;
    }
}
