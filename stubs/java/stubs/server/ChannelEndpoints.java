/*
 * Stand-ins for two servers of the Huawei channel (com.netease.ntunisdk.Sdkhuawei / GuestService):
 * - the ban-config server (host protocol.unisdk.netease.com, /api/other/file/channel_migrate_ban.cfg):
 *   answers the config of the request's game_id and login_channel from the file that
 *   stub.ban_config names (default stubs/channel/channel_migrate_ban.json); 404 when it has none.
 * - the guest-bind server (host bind.example, /<gameid>/gb/bind_guest): checks the request and
 *   binds the guest username to the game account once; a guest already bound to another account,
 *   or a request that lacks a field, is refused.
 * It computes every answer from the request and its file; it is not any real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class ChannelEndpoints implements HttpHandler {
    /** Guest username to the account it is bound to. */
    private static final Map<String, String> BOUND = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        try {
            if (ex.getRequestURI().getPath().endsWith("/gb/bind_guest")) {
                bindGuest(ex, q);
            } else {
                banConfig(ex, q);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            StubServer.reply(ex, 500, "application/json", "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private static void banConfig(HttpExchange ex, Map<String, String> q) throws Exception {
        String file = System.getProperty("stub.ban_config", "stubs/channel/channel_migrate_ban.json");
        JSONObject all = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        JSONObject game = all.optJSONObject(q.getOrDefault("game_id", ""));
        JSONObject cfg = game == null ? null : game.optJSONObject(q.getOrDefault("login_channel", ""));
        if (!"a".equals(q.get("platform")) || cfg == null) {
            StubServer.reply(ex, 404, "text/plain", "no config");
            return;
        }
        StubServer.reply(ex, 200, "application/json", cfg.toString());
    }

    private static void bindGuest(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject ans = new JSONObject();
        String oldUser = q.getOrDefault("old_username", "");
        String newUser = q.getOrDefault("new_username", "");
        String suffix = "@" + q.get("platform") + "." + q.get("login_channel") + ".account.example";
        if (!oldUser.endsWith(suffix) || !newUser.endsWith(suffix) || oldUser.equals(suffix) || newUser.equals(suffix)
                || q.getOrDefault("old_token", "").isEmpty() || q.getOrDefault("new_token", "").isEmpty()) {
            ans.put("code", 400).put("msg", "bad bind request");
        } else {
            String prev = BOUND.putIfAbsent(oldUser, newUser);
            if (prev != null && !prev.equals(newUser)) {
                ans.put("code", 409).put("msg", "guest already bound to another account");
            } else {
                ans.put("code", 200).put("msg", "ok").put("username", newUser);
            }
        }
        StubServer.reply(ex, 200, "application/json", ans.toString());
    }
}
