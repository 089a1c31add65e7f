/*
 * Stand-in for the SDK's own server, which is not part of this project: a small HTTP server on
 * this machine (the JDK's com.sun.net.httpserver) that answers the SDK's requests from its own
 * state. See README.md, "Stand-ins".
 *   login?type=yyb            a stable uid per openid
 *   checkpay?type=yyb         ret -1 for a missing field; 1 and the balance lowered when the
 *                             openid's coins cover amt (an order id is charged once); else 2
 *   rewardAd?act=order        a new unique billno; code -1 for a missing field
 *   rewardAd?act=checkOrder   code 0 for a billno it issued, else -1
 *   push?act=regToken         keeps the push token of a uid
 * Balances start at 0; only a test's own call to setBalance gives one.
 */
package com.soldetix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SdkServer {
    private static HttpServer server;
    private static final Map<String, Integer> uids = new HashMap<>();
    private static final Map<String, Integer> balances = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Set<String> billnos = new HashSet<>();
    private static final Map<Integer, String> pushTokens = new HashMap<>();
    private static final Map<String, String> lastBodies = new HashMap<>();

    /** Starts the server on the port of baseUrl (such as the manifest's GD_SERVER_URL), once. */
    public static synchronized void start(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String action = exchange.getRequestURI().getPath().substring(1) + "?" + exchange.getRequestURI().getQuery();
                String reply;
                try {
                    reply = answer(action, body);
                } catch (JSONException e) {
                    reply = null;
                }
                byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream os = exchange.getResponseBody();
                os.write(bytes);
                os.close();
            }
        });
        server.start();
    }

    private static synchronized String answer(String action, String body) throws JSONException {
        lastBodies.put(action, body);
        Map<String, String> form = parseForm(body);
        switch (action) {
            case "login?type=yyb": {
                JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
                String openid = data.optString("openid");
                if (openid.isEmpty() || data.optString("openkey").isEmpty()) {
                    return "{\"code\":-1,\"msg\":\"missing field\"}";
                }
                if (!uids.containsKey(openid)) {
                    uids.put(openid, 10001 + uids.size());
                }
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("uid", uids.get(openid))).toString();
            }
            case "checkpay?type=yyb": {
                JSONObject data = new JSONObject(form.getOrDefault("data", "{}"));
                for (String key : new String[]{"appid", "openid", "openkey", "zoneid", "amt", "orderid"}) {
                    if (data.optString(key).isEmpty()) {
                        return "{\"ret\":-1,\"msg\":\"missing " + key + "\"}";
                    }
                }
                String openid = data.optString("openid");
                String orderid = data.optString("orderid");
                int amt = Integer.parseInt(data.optString("amt"));
                int balance = balances.getOrDefault(openid, 0);
                if (paidOrders.contains(orderid)) {
                    return "{\"ret\":1}";
                }
                if (balance < amt) {
                    return "{\"ret\":2,\"balance\":" + balance + "}";
                }
                balances.put(openid, balance - amt);
                paidOrders.add(orderid);
                return "{\"ret\":1,\"balance\":" + (balance - amt) + "}";
            }
            case "rewardAd?act=order": {
                for (String key : new String[]{"cp_order_id", "notify_url", "player_id", "server_id", "uid", "tgid"}) {
                    if (form.getOrDefault(key, "").isEmpty()) {
                        return "{\"code\":-1,\"msg\":\"missing " + key + "\"}";
                    }
                }
                String billno = UUID.randomUUID().toString().replace("-", "");
                billnos.add(billno);
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("billno", billno)).toString();
            }
            case "rewardAd?act=checkOrder":
                return billnos.contains(form.get("billno")) ? "{\"code\":0}" : "{\"code\":-1,\"msg\":\"unknown billno\"}";
            case "push?act=regToken": {
                JSONObject data = new JSONObject(body);
                pushTokens.put(data.getInt("uid"), data.getString("token"));
                return "{\"code\":0}";
            }
            default:
                return null;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    public static synchronized void setBalance(String openid, int coins) {
        balances.put(openid, coins);
    }

    public static synchronized int balance(String openid) {
        return balances.getOrDefault(openid, 0);
    }

    public static synchronized String pushToken(int uid) {
        return pushTokens.get(uid);
    }

    /** The last request body the server received for an action, such as "checkpay?type=yyb". */
    public static synchronized String lastRequest(String action) {
        return lastBodies.get(action);
    }
}
