/*
 * Stand-in for the game's API server (login verification, game info, order creation), a small
 * HTTP server on 127.0.0.1 for runs and tests on this machine. It answers from what it is sent
 * and remembers the sessions and tokens it issued. Other paths serve a plain page that shows its
 * "text" parameter: the game address and the order notices point there.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameApiServer implements HttpHandler {
    private final HttpServer server;
    private final String base;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private int users = 0;
    private int orders = 0;

    public GameApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(read(exchange.getRequestBody()), params);
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if ("/api".equals(exchange.getRequestURI().getPath())) {
                body = answer(params).toString();
            } else {
                type = "text/html; charset=utf-8";
                body = "<html><body><p>" + (params.containsKey("text") ? params.get("text") : "") + "</p></body></html>";
            }
        } catch (JSONException e) {
            body = "{\"status\":\"false\",\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(Map<String, String> params) throws JSONException {
        String action = String.valueOf(params.get("action"));
        JSONObject result = new JSONObject();
        switch (action) {
            case "user.login_by_third_token": {
                JSONObject info = new JSONObject(params.containsKey("validate_info") ? params.get("validate_info") : "{}");
                if (info.optString("oauthToken").isEmpty() || info.optString("ssoid").isEmpty()) {
                    return result.put("status", "false").put("message", "oauthToken and ssoid are required");
                }
                String sid = UUID.randomUUID().toString();
                String token = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, token);
                int uid = newUser();
                return result.put("status", "true").put("sid", sid).put("uid", String.valueOf(uid))
                        .put("token", token).put("nickname", "player" + uid);
            }
            case "game.info":
                if (!sessions.containsValue(String.valueOf(params.get("token")))) {
                    return result.put("status", "false").put("message", "unknown token");
                }
                return result.put("status", "true").put("down_url", base + "/game/index.html?accessToken=" + params.get("token"));
            case "order.create": {
                String token = sessions.get(String.valueOf(params.get("sid")));
                if (token == null || !token.equals(params.get("token"))) {
                    return result.put("order_id", "0");
                }
                double coins;
                try {
                    coins = Double.parseDouble(String.valueOf(params.get("coins")));
                } catch (NumberFormatException e) {
                    coins = 0;
                }
                if (!(coins > 0)) {
                    return result.put("order_id", "0").put("message", notice("coins must be above 0: " + params.get("coins")));
                }
                String order = String.valueOf(newOrder());
                JSONObject sdkParams = new JSONObject().put("order", order).put("attach", params.get("developerinfo"))
                        .put("amount", Math.round(coins * 100)).put("productName", params.get("item_name"))
                        .put("productDesc", params.get("item_name")).put("callbackUrl", base + "/gss/payment/callback");
                return result.put("order_id", order).put("sdk_params", sdkParams);
            }
            default:
                return result.put("status", "false").put("message", "unknown action " + action);
        }
    }

    private synchronized int newUser() {
        return ++users;
    }

    private synchronized int newOrder() {
        return 10000 + ++orders;
    }

    private String notice(String text) {
        try {
            return base + "/notice?text=" + URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
