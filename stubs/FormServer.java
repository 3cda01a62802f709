// Stand-in for the forms service behind FormApiClient.Endpoints.baseUrl, which can't be had here.
// A single-file program, not part of the library: java stubs/FormServer.java [port]
// It serves /service/ on 127.0.0.1 (port 8080 by default). A POST has its action and decoded form
// fields printed, and is answered with the fields, one key=value line each; one with no fields gets 400.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FormServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/service/", FormServer::handle);
        server.start();
        System.out.println("Serving http://127.0.0.1:" + port + "/service/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only\n");
            return;
        }
        String action = field(exchange.getRequestURI().getRawQuery(), "action");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder fields = new StringBuilder();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] parts = pair.split("=", 2);
            fields.append(decode(parts[0])).append('=')
                    .append(parts.length > 1 ? decode(parts[1]) : "").append('\n');
        }
        System.out.print("action=" + action + "\n" + fields);
        if (fields.length() == 0) {
            answer(exchange, 400, "no form fields\n");
        } else {
            answer(exchange, 200, fields.toString());
        }
    }

    static String field(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (decode(parts[0]).equals(name)) {
                    return parts.length > 1 ? decode(parts[1]) : "";
                }
            }
        }
        return null;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
