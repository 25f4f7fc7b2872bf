package com.df.sdk.openadsdk.http.stack;

import com.df.sdk.openadsdk.http.HttpHeaders;

import java.io.InputStream;
import java.util.List;

/**
 * The answer of an {@link HttpStack} to one {@link HttpRequestConfig}.
 */
public abstract class HttpResponse {
    protected List<HttpHeaders.HttpHeader> headers;
    protected HttpRequestConfig request;

    public abstract int getStatusCode();

    public abstract String getHeader(String name, String defaultValue);

    public abstract boolean isSuccessful();

    public abstract List<HttpHeaders.HttpHeader> getHeaders();

    /** The body still to be read, or null when the answer has none. */
    public abstract InputStream getContent();

    public abstract String getProtocol();

    public abstract String getReasonPhrase();

    /** The first header of this name, in any case, or null. */
    public HttpHeaders.HttpHeader findHeader(String name) {
        for (HttpHeaders.HttpHeader header : headers) {
            if (header.name != null && header.name.equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    /** The standard reason phrase of a status code, or "" for a code not listed. */
    public static String getStatusText(int code) {
        switch (code) {
            case 200: return "OK";
            case 201: return "Created";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            default: return "";
        }
    }
}
