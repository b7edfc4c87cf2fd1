/*
 * Checks how GetRequest and PostRequest become a ServerRequest: the method name, and a URL made of
 * base, path and "?", followed by each key as name=value&.
 */
package ru.zalsario.masterapi.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ru.zalsario.masterapi.server.ServerRequest;

public class RequestTest {
    @Test
    public void urlTextKeepsKeysInOrderEncodedAndEndsInQuestionMarkWithoutKeys() {
        // The repeated key x is kept in insertion order rather than replaced.
        ServerRequest get = new GetRequest("/p").addKey("x", "1").addKey("y", "2").addKey("x", "3")
                .toServerRequest("http://host");
        assertEquals("GET", get.requestMethod);
        assertEquals("http://host/p?x=1&y=2&x=3&", get.request);

        ServerRequest encoded = new GetRequest("/p").addKey("a b", "1&2=3").addKey("k", "\u044f")
                .toServerRequest("http://host");
        // Form encoding turns a space into +, & into %26, = into %3D, and the non-ASCII letter
        // into its two UTF-8 bytes.
        assertEquals("http://host/p?a+b=1%262%3D3&k=%D1%8F&", encoded.request);

        ServerRequest post = new PostRequest("/p").toServerRequest("http://host");
        assertEquals("POST", post.requestMethod);
        // With no keys, the URL still ends in "?".
        assertEquals("http://host/p?", post.request);
    }
}
