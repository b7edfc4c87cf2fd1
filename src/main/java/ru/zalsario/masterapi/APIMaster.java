package ru.zalsario.masterapi;

import ru.zalsario.masterapi.request.Request;
import ru.zalsario.masterapi.server.Sender;
import ru.zalsario.masterapi.server.ServerRespond;

/**
 * Connection class to WebPage
 */
public class APIMaster {
    public final String url;
    public final long timeout;
    private final Sender sender;

    /**
     * Create connector with url and timeout
     *
     * @param url     - url address
     * @param timeout - timeout between request
     */
    public APIMaster(String url, long timeout) {
        this.url = url;
        this.timeout = timeout;
        // Each connector owns one Sender thread, so close must be called to stop it. The timeout
        // must be positive, because the scheduler rejects a zero or negative period.
        sender = new Sender(timeout);
    }

    public ServerRespond get(Request request) {
        // Blocks until the Sender's next free tick has sent this request.
        return sender.run(request.toServerRequest(url));
    }

    public void close() {
        sender.close();
    }
}
