/*
 * Stand-in for the game's order (pay) server under the prop UNISDK_JF_GAS3_URL: /create_order
 * records an order and answers its id (sn) and the cashier URL (etc); /query_order answers the
 * order's status. An order is "unpaid" until a query carries a store purchase proof for it that
 * PayEndpoints accepts.
 * It is not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
        String sn = form.getOrDefault("gameid", "game") + "-" + String.format("%06d", SEQ.incrementAndGet());
        form.put("status", "unpaid");
        ORDERS.put(sn, new ConcurrentHashMap<>(form));
        String etc = "https://localhost/cashier?sn=" + sn + "&goodsid=" + URLEncoder.encode(goods, StandardCharsets.UTF_8)
                + "&count=" + count;
        StubServer.reply(ex, 200, "application/json",
                "{\"code\":200,\"msg\":\"ok\",\"sn\":\"" + sn + "\",\"etc\":\"" + etc + "\"}");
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
