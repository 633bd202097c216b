// Stand-in for the rewards server behind com.jalsafen.perksdk.URLConstants: a small HTTP server on
// 127.0.0.1 answering the SDK's v1/api calls under /dash/, and a plain page for each v1/perk page.
// It keeps, per access token, the user status and the events ended but not claimed.
// Start: java -cp target/classes perkserver.RewardsServer [port], then run the app with
// -Dperk.domain=http://127.0.0.1:PORT/dash/
package perkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RewardsServer {
    static final int POINTS_PER_EVENT = 5;

    static class User {
        String status = "1";
        final List<Integer> unclaimedPoints = new ArrayList<>();
    }

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        RewardsServer rewards = new RewardsServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dash/v1/api/", rewards::api);
        server.createContext("/dash/v1/perk/", exchange -> reply(exchange, "text/html",
                "<html><body>" + exchange.getRequestURI().getPath() + "</body></html>"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/dash/");
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String call = exchange.getRequestURI().getPath().substring("/dash/v1/api/".length());
        if (call.equals("sdk_init")) {
            String key = form.get("api_key") + "/" + form.get("advertising_id");
            String token = tokens.computeIfAbsent(key, k -> UUID.randomUUID().toString().replace("-", ""));
            User user = users.computeIfAbsent(token, t -> new User());
            reply(exchange, "{\"access_token\": \"" + token + "\", \"status\": \"" + user.status + "\"}");
            return;
        }
        User user = users.get(form.get("access_token"));
        if (user == null) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        switch (call) {
            case "track_event":
                reply(exchange, "{\"waterfall\": [{\"partner\": \"pollfish\"}, {\"partner\": \"pubnative\"}]}");
                break;
            case "toggle_status":
                user.status = user.status.equals("1") ? "0" : "1";
                reply(exchange, "{\"status\": \"" + user.status + "\"}");
                break;
            case "offers":
                reply(exchange, "{\"subid\": \"" + UUID.randomUUID() + "\"}");
                break;
            case "ad_end":
                user.unclaimedPoints.add(POINTS_PER_EVENT);
                reply(exchange, "{\"points\": " + POINTS_PER_EVENT + ", \"notification_text\": \"You earned "
                        + POINTS_PER_EVENT + " points\"}");
                break;
            case "unclaimed_event_count":
                int count = user.unclaimedPoints.size();
                reply(exchange, "{\"count\": " + count + ", \"notification_text\": \"You have " + count
                        + " unclaimed rewards\"}");
                break;
            case "claim":
                int points = 0;
                for (int p : user.unclaimedPoints) {
                    points += p;
                }
                user.unclaimedPoints.clear();
                reply(exchange, "{\"points\": " + points + ", \"notification_text\": \"You claimed " + points
                        + " points\"}");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        reply(exchange, "application/json", json);
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
