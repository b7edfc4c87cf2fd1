/*
 * Sends queued HTTP requests one at a time on a single scheduled thread, taking at most one
 * request per tick of timeout milliseconds. Each run call takes a fresh id from the shared
 * counter, adds the request to the shared queue, then loops until the worker stores a respond
 * under that id in the shared map. The worker reads the whole body and records a successful
 * respond, or an exception respond with a null body. Requests are served in queue order.
 */
package ru.zalsario.masterapi.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sender class
 */
public class Sender {
    public final long timeout;
    private final ScheduledExecutorService service;
    private final ConcurrentLinkedQueue<RequestPair> queue;
    private final ConcurrentHashMap<Long, ServerRespond> answers;
    private final AtomicLong counter;

    /**
     * Create timer sender
     *
     * @param timeout - delta of timeout between request
     */
    public Sender(long timeout) {
        service = Executors.newSingleThreadScheduledExecutor();
        queue = new ConcurrentLinkedQueue<>();
        answers = new ConcurrentHashMap<>();
        counter = new AtomicLong(0);
        this.timeout = timeout;
        Runnable runnable = () -> {
            // Each tick takes at most one request, and an empty queue makes the tick do nothing.
            RequestPair requestPair = queue.poll();
            if (requestPair == null) {
                return;
            }
            try {
                URL url = new URL(requestPair.request.request);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(requestPair.request.requestMethod);
                StringBuilder content = new StringBuilder();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        // Line breaks are dropped, so a body with the lines "a" and "b" becomes
                        // "ab".
                        content.append(inputLine);
                    }
                }
                answers.put(requestPair.id, new ServerRespond(ServerRespond.RespondType.SUCCESSFUL, content.toString()));
            } catch (IOException | RuntimeException e) {
                // A malformed URL also lands here, since MalformedURLException is an IOException, and so
                // does a non-HTTP URL, whose connection is not an HttpURLConnection.
                answers.put(requestPair.id, new ServerRespond(ServerRespond.RespondType.EXCEPTION_ON_EXECUTION, null));
            }
        };
        // The first tick runs at once; a timeout of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException, so construction fails.
        service.scheduleAtFixedRate(runnable, 0L, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Insert request and wait for respond
     *
     * @param request - ServerRequest
     * @return request respond
     */
    public ServerRespond run(ServerRequest request) {
        // Ids start at 1 and are unique per Sender, so answers for different callers never share a
        // key.
        long id = counter.incrementAndGet();
        queue.add(new RequestPair(id, request));
        while (!answers.containsKey(id)) {
        }
        // Removing the entry keeps the map from growing across calls.
        return answers.remove(id);
    }

    /**
     * Close this service
     */
    public void close() {
        // shutdown stops future ticks, while a tick already running finishes.
        service.shutdown();
    }

    public static class RequestPair {
        public final long id;
        public final ServerRequest request;

        public RequestPair(long id, ServerRequest request) {
            this.id = id;
            this.request = request;
        }
    }
}
