/*
 * A Request whose method is always GET, built from a path alone.
 */
package ru.zalsario.masterapi.request;

/**
 * Get type request
 */
public class GetRequest extends Request {
    public GetRequest(String url) {
        super(url, "GET");
    }
}
