/*
 * Stand-in for the widget server that org.belnofen.widget calls under the config's "domain"
 * (https://localhost here): /widget/list, /widget/view, /widget/click, /widget/jump and
 * /widget/download. Every answer is computed from the request; it is not the real server.
 * A request without the auth "token" gets 401. Apps of the request's game (appId equal to its
 * gameId or starting with gameId + "_") are online; clicks are counted per app and shown in the
 * view; each reported event is kept in RECEIVED.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class WidgetEndpoints implements HttpHandler {
    /** The click, jump and download reports received, oldest first. */
    public static final List<JSONObject> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Integer> CLICKS = new ConcurrentHashMap<>();
    private static final AtomicLong DESIGN_IDS = new AtomicLong(1000);

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject req = JSONObject.parseObject(StubServer.body(ex));
        if (req == null || req.getString("token") == null || req.getString("token").isEmpty()) {
            StubServer.reply(ex, 401, "application/json", "{\"msg\":\"no auth\"}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String gameId = req.getString("gameId");
        String appId = req.getString("appId");
        if (path.equals("/widget/list")) {
            JSONObject app = new JSONObject();
            app.put("appId", gameId);
            app.put("size", req.getString("size"));
            app.put("language", req.getString("language"));
            JSONArray list = new JSONArray();
            list.add(app);
            StubServer.reply(ex, 200, "application/json", list.toJSONString());
            return;
        }
        if (appId == null || appId.isEmpty()) {
            StubServer.reply(ex, 400, "application/json", "{\"msg\":\"no appId\"}");
            return;
        }
        JSONObject res = new JSONObject();
        if (path.equals("/widget/view")) {
            boolean online = appId.equals(gameId) || appId.startsWith(gameId + "_");
            res.put("online", online);
            if (online) {
                res.put("designId", req.containsKey("designId") ? req.getLong("designId") : DESIGN_IDS.incrementAndGet());
                JSONObject view = new JSONObject();
                view.put("appId", appId);
                view.put("size", req.getString("size"));
                view.put("nightMode", req.getBooleanValue("nightMode"));
                view.put("clicks", CLICKS.getOrDefault(appId, 0));
                res.put("view", view);
            }
        } else if (path.equals("/widget/click") || path.equals("/widget/jump") || path.equals("/widget/download")) {
            if (path.equals("/widget/click")) {
                CLICKS.merge(appId, 1, Integer::sum);
            }
            RECEIVED.add(req);
            res.put("mode", req.getString("mode"));
            res.put("appId", appId);
        } else {
            StubServer.reply(ex, 404, "application/json", "{\"msg\":\"unknown path\"}");
            return;
        }
        StubServer.reply(ex, 200, "application/json", res.toJSONString());
    }
}
