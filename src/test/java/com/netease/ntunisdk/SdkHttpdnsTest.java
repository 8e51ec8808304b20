/*
 * Drives the httpdns module through ntExtendFunc JSON messages and reads its replies through the
 * extend-func listener, which collects them in game. StubServer answers the HTTP DNS and DoH
 * requests from entries set through HttpdnsEndpoints as domain, TTL and addresses; an entry with
 * no addresses answers with none. SmartRoutingGetIP replies come asynchronously, so lookup polls
 * for them, while queryCachedDNSResultForDomain replies before ntExtendFunc returns. Filter's
 * result cache is cleared before each test so lookups start from nothing.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.game.MessiahNativeActivity;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.Filter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HttpdnsEndpoints;
import stubs.server.StubServer;

/** The httpdns module's jobs through the game's extendFunc, against the stand-in HTTP DNS and DoH servers. */
@RunWith(RobolectricTestRunner.class)
public class SdkHttpdnsTest {
    /**
     * Replies are added from worker threads, so the list is synchronized, and lookup locks it
     * explicitly while iterating.
     */
    private final List<String> game = Collections.synchronizedList(new ArrayList<String>());
    private GamerInterface sdk;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Filter.getInstance().clearResultMap();
        HttpdnsEndpoints.put("localhost", 60, "127.0.0.1");
        HttpdnsEndpoints.put("game.example", 300, "127.0.0.7", "127.0.0.8");
        HttpdnsEndpoints.put("bind.example", 0);
        Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        sdk = SdkMgr.getInst();
        // Every reply the module sends to the game is collected here.
        sdk.setExtendFuncListener(game::add);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** Sends SmartRoutingGetIP for the domain (extra: more JSON fields) and waits for its reply. */
    private JSONObject lookup(String domain, String extra) throws Exception {
        // Polls for up to 10 seconds for a reply with this methodId and domain, idling the main
        // looper between checks in case the reply is posted there. The matching reply is removed,
        // so a later lookup of the same domain cannot see it again.
        sdk.ntExtendFunc("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"" + domain + "\"" + extra + "}");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (game) {
                for (String s : game) {
                    JSONObject j = new JSONObject(s);
                    if ("SmartRoutingGetIP".equals(j.optString("methodId")) && domain.equals(j.optString("domain"))) {
                        game.remove(s);
                        return j;
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("no reply for " + domain + ": " + game);
    }

    private JSONObject query(String json) throws Exception {
        // Cleared first so the only entry afterwards is this query's reply, which must already be
        // present when ntExtendFunc returns.
        game.clear();
        sdk.ntExtendFunc("{\"channel\":\"httpdns\",\"methodId\":\"queryCachedDNSResultForDomain\"," + json + "}");
        assertEquals(1, game.size());
        return new JSONObject(game.remove(0));
    }

    private static String addrs(JSONObject reply, String side) {
        // String.valueOf turns a missing array into "null", which the asserts compare against.
        return String.valueOf(reply.optJSONObject(side).optJSONArray("addrs"));
    }

    @Test
    public void initAndSmartRoutingForTwoDomains() throws Exception {
        List<Integer> codes = new ArrayList<Integer>();
        ((SdkBase) sdk).getSdkInstMap().get("httpdns").init(codes::add);
        assertEquals("[2]", codes.toString());

        // httpDnsOnly "false" also asks the system resolver, and oversea "0" selects the mainland
        // servers.
        String both = ",\"httpDnsOnly\":\"false\",\"oversea\":\"0\"";
        JSONObject local = lookup("localhost", both);
        // Both sides answered, so the code is 0, and the system side resolves localhost to
        // 127.0.0.1.
        assertEquals(0, local.getInt("code"));
        assertEquals("[\"127.0.0.1\"]", addrs(local, "httpdnsips"));
        assertEquals(60, local.getJSONObject("httpdnsips").getInt("ttl"));
        assertEquals("httpdns", local.getJSONObject("httpdnsips").getString("ip_from"));
        assertTrue(addrs(local, "dnsips").contains("127.0.0.1"));

        JSONObject game = lookup("game.example", both);
        // Only the HTTP DNS side knows game.example, giving code 3 with no dnsips addresses.
        assertEquals(3, game.getInt("code"));
        assertEquals("[\"127.0.0.7\",\"127.0.0.8\"]", addrs(game, "httpdnsips"));
        assertEquals("null", addrs(game, "dnsips"));
    }

    @Test
    public void resultCodesWhenASideFails() throws Exception {
        String both = ",\"httpDnsOnly\":\"false\",\"oversea\":\"0\"";
        // bind.example is in the hosts file only, none.example nowhere
        JSONObject dnsOnly = lookup("bind.example", both);
        // Only the system side answers, giving code 2; with neither side answering, code 1 is
        // returned.
        assertEquals(2, dnsOnly.getInt("code"));
        assertEquals("[\"127.0.0.1\"]", addrs(dnsOnly, "dnsips"));
        assertEquals("null", addrs(dnsOnly, "httpdnsips"));
        assertEquals(1, lookup("none.example", both).getInt("code"));
        // without httpDnsOnly "false" only the HTTP DNS side counts
        JSONObject httpdnsOnly = lookup("localhost", ",\"oversea\":\"0\"");
        // The code is 0 from HTTP DNS alone, and dnsips is an empty object.
        assertEquals(0, httpdnsOnly.getInt("code"));
        assertEquals("{}", httpdnsOnly.getJSONObject("dnsips").toString());
        // no oversea flag picks no server
        assertEquals(1, lookup("game.example", "").getInt("code"));
    }

    @Test
    public void overseaLookupAsksDnsOverHttps() throws Exception {
        // With oversea "1" the answer comes from DoH, tagged doh, with the entry's TTL of 300.
        JSONObject reply = lookup("game.example", ",\"oversea\":\"1\"");
        assertEquals(0, reply.getInt("code"));
        assertEquals("doh", reply.getJSONObject("httpdnsips").getString("ip_from"));
        assertEquals(300, reply.getJSONObject("httpdnsips").getInt("ttl"));
        assertEquals("[\"127.0.0.7\",\"127.0.0.8\"]", addrs(reply, "httpdnsips"));
    }

    @Test
    public void lookupThatTimesOutAnswersAtTheTimeout() throws Exception {
        // The socket accepts TCP connections on a free loopback port but never replies, so every
        // request to it waits until it times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            String server = "\"127.0.0.1:" + silent.getLocalPort() + "\"";
            // The mainland server list is replaced by this silent server, listed twice.
            sdk.setPropStr("HTTPDNS_ANYCAST_IPS", "{\"mainland\":[" + server + "," + server + "]}");
            long start = System.currentTimeMillis();
            JSONObject reply = lookup("none.example", ",\"httpDnsOnly\":\"false\",\"oversea\":\"0\",\"timeout\":1");
            // both servers stay silent for a second each; the watchdog answers after one, the
            // system DNS having failed (10000 maps to 3)
            assertTrue(System.currentTimeMillis() - start < 1900);
            assertEquals(3, reply.getInt("code"));
        }
    }

    @Test
    public void cachedResultsInBothFormsAndForUnknownDomain() throws Exception {
        // Fills the cache, the second result stored under project, token and source.
        lookup("game.example", ",\"oversea\":\"0\"");
        lookup("localhost", ",\"oversea\":\"0\",\"project\":\"p\",\"token\":\"t\",\"source\":\"s\"");

        assertEquals("[\"127.0.0.7\",\"127.0.0.8\"]", addrs(query("\"domain\":\"game.example\""), "httpdnsips"));
        // A different token still finds the result stored with the same domain, project and
        // source.
        JSONObject four = query("\"domain\":\"localhost\",\"project\":\"p\",\"token\":\"other\",\"source\":\"s\"");
        assertEquals("[\"127.0.0.1\"]", addrs(four, "httpdnsips"));
        // the cached answer is the result alone, without the lookup reply's methodId and code
        assertFalse(four.has("methodId") || four.has("code"));
        // the domain-only form does not see a result stored with project and source
        assertEquals("{}", query("\"domain\":\"localhost\"").getJSONObject("httpdnsips").toString());
        // An unknown domain still gets a reply naming the domain, with an empty httpdnsips.
        JSONObject unknown = query("\"domain\":\"nowhere.example\"");
        assertEquals("nowhere.example", unknown.getString("domain"));
        assertEquals("{}", unknown.getJSONObject("httpdnsips").toString());

        // a mix of empty and given project, token and source answers nothing
        game.clear();
        // project is given while token and source are not, and no reply is sent at all.
        sdk.ntExtendFunc("{\"channel\":\"httpdns\",\"methodId\":\"queryCachedDNSResultForDomain\",\"domain\":\"localhost\",\"project\":\"p\"}");
        assertTrue(game.isEmpty());
    }

    @Test
    public void repeatedLookupAnswersFromCacheOnlyWithHttpdnsAddresses() throws Exception {
        lookup("game.example", ",\"oversea\":\"0\"");
        lookup("bind.example", ",\"httpDnsOnly\":\"false\",\"oversea\":\"0\"");
        // After caching, the server's answers change: game.example now has no addresses and
        // bind.example has 127.0.0.9.
        HttpdnsEndpoints.put("game.example", 300);
        HttpdnsEndpoints.put("bind.example", 60, "127.0.0.9");

        // The cached game.example result holds HTTP DNS addresses, so it is returned as it was,
        // with the old addresses and code 0.
        JSONObject cached = lookup("game.example", ",\"oversea\":\"0\"");
        assertEquals(0, cached.getInt("code"));
        assertEquals("[\"127.0.0.7\",\"127.0.0.8\"]", addrs(cached, "httpdnsips"));
        // a cached result with system DNS addresses alone starts a new lookup
        JSONObject fresh = lookup("bind.example", ",\"httpDnsOnly\":\"false\",\"oversea\":\"0\"");
        // The new lookup for bind.example reaches the changed server and returns 127.0.0.9.
        assertEquals(0, fresh.getInt("code"));
        assertEquals("[\"127.0.0.9\"]", addrs(fresh, "httpdnsips"));
    }
}
