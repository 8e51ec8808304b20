/*
 * Stand-in for the game's order (pay) server under the prop UNISDK_JF_GAS3_URL: /create_order
 * records an order and answers its id (sn), and the cashier URL (etc) for an order created with
 * is_h5_cashier true; /query_order answers the order's status. An order is "unpaid" until a query
 * carries a store purchase proof for it that PayEndpoints accepts. /<gameid>/sdk/create_order is
 * the pay server of ToUni.pay: a JSON body signed as ToUniEndpoints checks, answered with the
 * order's sn and cashier URL.
 * It is not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class OrderEndpoints {
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();

    private OrderEndpoints() {
    }

    static void createOrder(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.body(ex));
        String goods = form.getOrDefault("goodsid", "");
        int count;
        try {
            count = Integer.parseInt(form.getOrDefault("goodscount", ""));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (goods.isEmpty() || count <= 0) {
            StubServer.reply(ex, 200, "application/json", "{\"code\":400,\"msg\":\"goodsid and goodscount wanted\"}");
            return;
        }
        StubServer.reply(ex, 200, "application/json", record(form, "true".equals(form.get("is_h5_cashier"))));
    }

    static void sdkCreateOrder(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("/sdk/create_order")) {
            StubServer.reply(ex, 404, "application/json", "{\"code\":404,\"msg\":\"no such path\"}");
            return;
        }
        JSONObject req = ToUniEndpoints.signedBody(ex);
        if (req == null) {
            return;
        }
        if (req.optString("goodsid").isEmpty()) {
            StubServer.reply(ex, 200, "application/json", "{\"code\":400,\"msg\":\"goodsid wanted\"}");
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String key : new String[] {"gameid", "goodsid", "goodscount", "sdkuid", "pay_channel"}) {
            form.put(key, req.optString(key));
        }
        StubServer.reply(ex, 200, "application/json", record(form, true));
    }

    /** Keeps the order as unpaid and gives the create answer: its sn, and etc for a cashier order. */
    private static String record(Map<String, String> form, boolean cashier) {
        String sn = form.getOrDefault("gameid", "game") + "-" + String.format("%06d", SEQ.incrementAndGet());
        form.put("status", "unpaid");
        ORDERS.put(sn, new ConcurrentHashMap<>(form));
        String etc = !cashier ? "" : "https://localhost/cashier?sn=" + sn + "&goodsid="
                + URLEncoder.encode(form.get("goodsid"), StandardCharsets.UTF_8) + "&count=" + form.get("goodscount");
        return "{\"code\":200,\"msg\":\"ok\",\"sn\":\"" + sn + "\",\"etc\":\"" + etc + "\"}";
    }

    /** The fields that the order sn was created with, or null. */
    public static Map<String, String> order(String sn) {
        return ORDERS.get(sn);
    }

    static void queryOrder(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.body(ex));
        String sn = form.getOrDefault("sn", "");
        Map<String, String> order = ORDERS.get(sn);
        if (order == null) {
            StubServer.reply(ex, 200, "application/json", "{\"code\":404,\"msg\":\"no such order\",\"status\":\"unknown\"}");
            return;
        }
        if (PayEndpoints.paidByProof(sn, form)) {
            order.put("status", "paid");
        }
        StubServer.reply(ex, 200, "application/json",
                "{\"code\":200,\"sn\":\"" + sn + "\",\"status\":\"" + order.get("status") + "\"}");
    }
}
