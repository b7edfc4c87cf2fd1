package ru.zalsario.masterapi.server;

/**
 * Class to create requests without knowing search url
 */
public class ServerRequest {
    public final String requestMethod;
    /**
     * The full URL text; Sender parses it with new URL.
     */
    public final String request;

    public ServerRequest(String requestMethod, String request) {
        this.requestMethod = requestMethod;
        this.request = request;
    }
}
