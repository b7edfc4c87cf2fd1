package ru.zalsario.masterapi.request;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import ru.zalsario.masterapi.server.ServerRequest;
import ru.zalsario.masterapi.utils.Pair;

/**
 * Base class to work with request
 */
public class Request {
    public final String url;
    public final String requestMethod;
    public final ArrayList<Pair<String, String>> keys = new ArrayList<>();

    public Request(String url, String requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    /**
     * Returns this for chaining; duplicate keys are kept in insertion order.
     */
    public Request addKey(String key, String value) {
        keys.add(new Pair<>(key, value));
        return this;
    }

    public ServerRequest toServerRequest(String url) {
        StringBuilder request = new StringBuilder();
        // Example: base "B", path "p", pairs (x,1),(y,2) give "Bp?x=1&y=2&". Keys and values are
        // encoded as UTF-8 form text. With no pairs the result ends in "?".
        request.append(url).append(this.url).append("?");
        for (Pair<String, String> key : keys) {
            request.append(URLEncoder.encode(key.a, StandardCharsets.UTF_8)).append("=")
                    .append(URLEncoder.encode(key.b, StandardCharsets.UTF_8)).append("&");
        }
        return new ServerRequest(requestMethod, request.toString());
    }
}
