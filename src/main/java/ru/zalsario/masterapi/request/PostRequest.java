/*
 * A Request whose method is always POST, built from a path alone.
 */
package ru.zalsario.masterapi.request;

/**
 * Post type request
 */
public class PostRequest extends Request {
    public PostRequest(String url) {
        super(url, "POST");
    }
}
