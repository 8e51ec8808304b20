/*
 * Stand-in for the HTTP DNS servers (GET /v2/?domain=...) and for the public JSON DNS-over-HTTPS
 * endpoint (GET /resolve?name=...&type=a) that the httpdns module calls. Both answer from one small
 * table of domains, addresses and ttl that a run or test gives with put(); a domain missing from
 * the table gets 404 from the HTTP DNS server and NXDOMAIN (Status 3, no Answer) from DoH.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpdnsEndpoints {
    private static final Map<String, JSONObject> TABLE = new ConcurrentHashMap<>();

    private HttpdnsEndpoints() {
    }

    /** Sets the addresses and ttl of a domain; no address removes it. */
    public static void put(String domain, int ttl, String... addrs) {
        if (addrs.length == 0) {
            TABLE.remove(domain);
            return;
        }
        try {
            TABLE.put(domain, new JSONObject().put("addrs", new JSONArray(addrs)).put("ttl", ttl));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void httpdns(HttpExchange ex) throws IOException {
        try {
            answerHttpdns(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void doh(HttpExchange ex) throws IOException {
        try {
            answerDoh(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answerHttpdns(HttpExchange ex) throws IOException, JSONException {
        String domain = StubServer.params(ex.getRequestURI().getRawQuery()).get("domain");
        JSONObject record = domain == null ? null : TABLE.get(domain);
        if (record == null) {
            StubServer.reply(ex, 404, "application/json", "");
            return;
        }
        JSONObject answer = new JSONObject(record.toString()).put("domain", domain);
        StubServer.reply(ex, 200, "application/json", answer.toString());
    }

    private static void answerDoh(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        String name = q.getOrDefault("name", "");
        JSONObject record = TABLE.get(name.endsWith(".") ? name.substring(0, name.length() - 1) : name);
        // The Question always carries type 1 here, whatever type the query asked for; the public
        // JSON DNS-over-HTTPS services give back the asked type instead.
        JSONObject answer = new JSONObject().put("Question", new JSONArray().put(new JSONObject().put("name", name).put("type", 1)));
        // Only the type name "a" (in any case, or no type at all) gets addresses here. A numeric
        // type such as "1", which the public services also take as A, gets Status 0 with no Answer
        // in this stub.
        if (record == null || !"a".equalsIgnoreCase(q.getOrDefault("type", "a"))) {
            answer.put("Status", record == null ? 3 : 0);
        } else {
            JSONArray list = new JSONArray();
            JSONArray addrs = record.getJSONArray("addrs");
            for (int i = 0; i < addrs.length(); i++) {
                list.put(new JSONObject().put("name", name).put("type", 1).put("TTL", record.getInt("ttl")).put("data", addrs.getString(i)));
            }
            answer.put("Status", 0).put("Answer", list);
        }
        StubServer.reply(ex, 200, "application/dns-json", answer.toString());
    }
}
