/*
 * Runs APIMaster and Sender against a local HttpServer whose /echo handler answers with the
 * request method and raw query, and logs the time each request arrives. Each test gets a fresh
 * server on a free port, so the base URL changes from test to test. The tests check four things:
 * bodies come back with their lines joined, failures give EXCEPTION_ON_EXECUTION with a null body
 * while the connector keeps working, concurrent callers each get their own answer with arrivals
 * spaced by the timeout, and close ends the thread the connector starts.
 */
package ru.zalsario.masterapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.zalsario.masterapi.request.GetRequest;
import ru.zalsario.masterapi.request.PostRequest;
import ru.zalsario.masterapi.request.Request;
import ru.zalsario.masterapi.server.Sender;
import ru.zalsario.masterapi.server.ServerRequest;
import ru.zalsario.masterapi.server.ServerRespond;
import ru.zalsario.masterapi.server.ServerRespond.RespondType;

public class APIMasterTest {
    /**
     * Synchronized because the server's handler thread adds to it while the test thread copies it.
     */
    private final List<Long> arrivals = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "<method>\n<query>" on /echo; any other path gets 404.
        server.createContext("/echo", exchange -> {
            arrivals.add(System.nanoTime());
            byte[] body = (exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawQuery())
                    .getBytes(StandardCharsets.UTF_8);
            // The known body length gives a fixed-length response, which close then completes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostReturnBodyWithLinesJoined() {
        APIMaster master = new APIMaster(base, 10);
        ServerRespond get = master.get(new GetRequest("/echo").addKey("a", "1").addKey("b", "2"));
        assertEquals(RespondType.SUCCESSFUL, get.respondType);
        // The echoed "GET\na=1&b=2&" arrives without its newline, and the trailing & comes from
        // how Request builds the query.
        assertEquals("GETa=1&b=2&", get.respond);
        ServerRespond post = master.get(new PostRequest("/echo").addKey("c", "3"));
        assertEquals(RespondType.SUCCESSFUL, post.respondType);
        assertEquals("POSTc=3&", post.respond);
        master.close();
    }

    @Test
    public void failuresGiveExceptionMarkAndConnectorGoesOn() throws Exception {
        int closedPort;
        // The socket is bound and then closed at once, so it yields a port that nothing is
        // listening on.
        try (ServerSocket socket = new ServerSocket(0, 1, server.getAddress().getAddress())) {
            closedPort = socket.getLocalPort();
        }
        APIMaster master = new APIMaster(base, 10);
        Sender sender = new Sender(10);
        // The four cases are a 404 from the server, a malformed URL, a non-HTTP scheme and a
        // refused connection.
        List<ServerRespond> failures = List.of(
                master.get(new GetRequest("/missing")),
                sender.run(new ServerRequest("GET", "not a url")),
                sender.run(new ServerRequest("GET", "ftp://127.0.0.1/echo?")),
                sender.run(new ServerRequest("GET", "http://127.0.0.1:" + closedPort + "/echo?")));
        for (ServerRespond failure : failures) {
            assertEquals(RespondType.EXCEPTION_ON_EXECUTION, failure.respondType);
            assertNull(failure.respond);
        }
        // The request has no keys, so the query is empty and only "GET" remains once the lines are
        // joined.
        assertEquals("GET", master.get(new GetRequest("/echo")).respond);
        assertEquals(RespondType.SUCCESSFUL, sender.run(new ServerRequest("GET", base + "/echo?")).respondType);
        master.close();
        sender.close();
    }

    @Test
    public void concurrentCallersGetOwnAnswersAtMostOnePerTick() throws Exception {
        long timeout = 200;
        // Taken before the APIMaster is built, so every arrival is measured from a point no later
        // than the connector's start.
        long start = System.nanoTime();
        APIMaster master = new APIMaster(base, timeout);
        ExecutorService callers = Executors.newFixedThreadPool(4);
        List<Callable<ServerRespond>> calls = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Request request = new GetRequest("/echo").addKey("id", String.valueOf(i));
            calls.add(() -> master.get(request));
        }
        List<Future<ServerRespond>> answers = callers.invokeAll(calls);
        for (int i = 0; i < 4; i++) {
            // Each future is matched to the id its own request carried, so answers are not mixed
            // up between callers.
            assertEquals("GETid=" + i + "&", answers.get(i).get().respond);
        }
        callers.shutdown();
        master.close();
        List<Long> sorted = new ArrayList<>(arrivals);
        Collections.sort(sorted);
        // With timeout 200 ms, the fourth arrival (i = 3) must come at least 600 ms after start.
        for (int i = 0; i < sorted.size(); i++) {
            // Tick i starts no earlier than i timeouts after the sender was made.
            assertTrue(sorted.get(i) - start >= TimeUnit.MILLISECONDS.toNanos(i * timeout));
        }
    }

    @Test
    public void closeStopsSenderThread() throws Exception {
        // Threads alive before and after construction are compared, leaving those started while
        // the APIMaster was built.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        APIMaster master = new APIMaster(base, 10);
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertEquals(RespondType.SUCCESSFUL, master.get(new GetRequest("/echo")).respondType);
        master.close();
        assertFalse(started.isEmpty());
        for (Thread thread : started) {
            // Waits up to 30 seconds for each new thread to end after close.
            thread.join(30_000);
            assertFalse(thread.isAlive());
        }
    }
}
