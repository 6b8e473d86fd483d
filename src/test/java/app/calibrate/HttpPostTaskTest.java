/*
 * Runs HttpPostTask synchronously against an in-process JDK HTTP server on a free port. The server
 * records each request body and answers every request with "answer" and the status held in the
 * status field. Tests set that status before posting, then read the recorded bodies and the
 * callback results from the shared lists. The server is created before each test and stopped after
 * it.
 */
package app.calibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpPostTaskTest {
    private HttpServer server;
    private String url;
    private int status = 200;
    private final List<String> bodies = new ArrayList<>();
    private final List<String> responses = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "answer".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/post/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formEncodingWithTimestampOnlyWhenThereAreParameters() {
        new HttpPostTask(url, Arrays.asList("a=1", "b=x y=z&"), responses::add).run();
        // Values are form-encoded (space as +, = and & escaped), entries are joined by &, and a
        // numeric timestamp parameter is appended last.
        assertTrue(bodies.get(0), bodies.get(0).matches("a=1&b=x\\+y%3Dz%26&timestamp=\\d+"));
        new HttpPostTask(url, Collections.emptyList(), responses::add).run();
        // With no parameters the body is empty, without even a timestamp.
        assertEquals("", bodies.get(1));
        assertEquals(Arrays.asList("answer", "answer"), responses);
    }

    @Test
    public void callbackAlwaysCalledWithTheEmptyResultOnFailure() {
        status = 404;
        new HttpPostTask(url, Arrays.asList("a=1"), responses::add).run();
        new HttpPostTask(url, Arrays.asList("no equals sign"), responses::add).run();
        new HttpPostTask("http://localhost:1/", Arrays.asList("a=1"), responses::add).run();
        // The 404 status, an entry without '=', and a port with nothing listening each give the
        // callback an empty string. Only the first of these reaches the server, so one body is
        // recorded.
        assertEquals(Arrays.asList("", "", ""), responses);
        assertEquals("the entry without '=' posts nothing", 1, bodies.size());
    }
}
