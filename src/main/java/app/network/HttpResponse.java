/*
 * Immutable holder pairing a response status code with its body, both set once by the constructor.
 */
package app.network;

/**
 * The status code and body of an HTTP response.
 */
public class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
