/*
 * Runs FormApiClient against a real local HttpServer instead of a remote service. Each handled
 * request is recorded as "METHOD URI body" and answered with the status and answer fields, which
 * tests change before submitting. startServer points Endpoints.baseUrl at the server and seeds the
 * static entries. awaitCallback then drives Robolectric's main looper so the task's onPostExecute
 * can run and fill success or failure.
 */
package app.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormApiClientTest {
    private HttpServer server;
    /**
     * Guarded by synchronizing on it, because the handler adds to it on the server's own thread.
     */
    private final List<String> requests = new ArrayList<>();
    private int status = 200;
    private String answer = "ok";
    private String success;
    private Exception failure;

    /**
     * Records the outcome in the success and failure fields; awaitCallback polls these two fields.
     */
    private final ResultCallback<String> callback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
            success = result;
        }

        @Override
        public void onFailure(Exception error) {
            failure = error;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below. Backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/service/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base URL ends in /service/, so every request lands in the context created above.
        FormApiClient.Endpoints.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/service/";
        // entries is static and outlives each test, so it is emptied before being seeded again.
        FormApiClient.entries.clear();
        FormApiClient.entries.add(FormApiClient.createEntry("name", "a b"));
        FormApiClient.entries.add(FormApiClient.createEntry("dns", "1.1.1.1&x"));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void awaitCallback() throws InterruptedException {
        // Waits up to 1000 rounds of 10 ms, about 10 seconds, and stops as soon as either callback
        // has fired. idle() runs the tasks posted to the main looper, which is where onPostExecute
        // is delivered. On a timeout both fields stay null, and the assertions fail.
        for (int i = 0; i < 1000 && success == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void submitDnsPostsTheEntriesAndHandsOnTheAnswer() throws Exception {
        new FormApiClient(RuntimeEnvironment.getApplication()).submitDns(callback);
        awaitCallback();

        assertNull(failure);
        assertEquals("ok", success);
        // The space becomes '+' and the '&' in the value becomes %26, so the value stays one field
        // instead of splitting the body.
        assertEquals(List.of("POST /service/?action=dns name=a+b&dns=1.1.1.1%26x"), requests);
        assertEquals("the shared entries are kept", 2, FormApiClient.entries.size());
    }

    @Test
    public void submitNotePostsToTheNoteAction() throws Exception {
        new FormApiClient(RuntimeEnvironment.getApplication()).submitNote(callback);
        awaitCallback();

        assertEquals("ok", success);
        assertEquals(List.of("POST /service/?action=note name=a+b&dns=1.1.1.1%26x"), requests);
    }

    @Test
    public void anAnswerOutside2xxReachesOnFailure() throws Exception {
        // The handler reads status and answer when the request arrives, so setting them here
        // affects only this test's reply.
        status = 400;
        answer = "no fields";
        new FormApiClient(RuntimeEnvironment.getApplication()).submitNote(callback);
        awaitCallback();

        assertNull(success);
        // The message carries the status because post() builds it as "HTTP " + status + ": " +
        // body.
        assertTrue(failure.getMessage(), failure.getMessage().contains("400"));
    }
}
