/*
 * Stand-in for the role/ticket server that the to_uni module calls at UNISDK_JF_GAS3_URL:
 * /store_account_info (role upload) and /store_enc_data (migration data). It checks the
 * X-Client-Sign header (HMAC-SHA256 with the shared key, setting stub.jf_log_key, over the method,
 * the URL's path and the body) and answers a ticket that it computes from the request. Not the real server.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

final class ToUniEndpoints implements HttpHandler {
    static final String KEY = System.getProperty("stub.jf_log_key", "stub-jf-log-key");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JSONObject req = signedBody(ex);
        if (req == null) {
            return;
        }
        String seed;
        if (ex.getRequestURI().getPath().endsWith("/store_account_info")) {
            JSONObject chl = req.optJSONObject("chl_sdk_json");
            seed = chl == null ? "" : chl.optString("aid") + "#" + chl.optString("sdkuid");
        } else {
            seed = req.optString("ticket") + req.optString("enc_data");
        }
        JSONObject ans = new JSONObject();
        try {
            if (seed.isEmpty() || "#".equals(seed)) {
                ans.put("code", 2).put("msg", "nothing to store");
            } else {
                ans.put("code", 0).put("refresh_interval", 3).put("ticket",
                        hmac(KEY, req.optString("gameid") + "|" + seed + "|" + req.optString("dev_random")));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServer.reply(ex, 200, "application/json", ans.toString());
    }

    /**
     * The request's JSON body when X-Client-Sign is the HMAC of the method, the URL's path and the
     * body; otherwise null, and the request is answered 401 (bad sign) or 400 (not JSON).
     */
    static JSONObject signedBody(HttpExchange ex) throws IOException {
        String body = StubServer.body(ex);
        try {
            if (!hmac(KEY, ex.getRequestMethod() + ex.getRequestURI().getRawPath() + body).equals(ex.getRequestHeaders().getFirst("X-Client-Sign"))) {
                StubServer.reply(ex, 401, "application/json", "{\"code\":401,\"msg\":\"bad X-Client-Sign\"}");
                return null;
            }
            return new JSONObject(body);
        } catch (Exception e) {
            StubServer.reply(ex, 400, "application/json", "{\"code\":400,\"msg\":\"bad request\"}");
            return null;
        }
    }

    static String hmac(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
