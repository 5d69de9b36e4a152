// Stand-in for the SMS gateway that SMSSender calls, which can't be had here. It is not the real
// gateway: it delivers nothing. It takes each GET on the port given (8089 by default), prints the
// decoded recipient and message, and answers 200 with what it received: "<msisdns>:<characters>".
// Run it with: java stubs/SmsGateway.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SmsGateway::handle);
        server.start();
        System.out.println("SMS gateway stand-in listening on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "only GET is taken";
        } else {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String to = query.getOrDefault("msisdns", "");
            String message = query.getOrDefault("message", "");
            if (to.isEmpty()) {
                status = 400;
                body = "no msisdns";
            } else {
                System.out.println("SMS from " + query.get("from") + " (user " + query.get("user") + ") to " + to + ": " + message);
                body = to + ":" + message.length();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
