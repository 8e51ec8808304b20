/*
 * Runs httpdns lookups through ntExtendFunc against answers registered in HttpdnsEndpoints, then
 * queries the module's cache in both forms. lookup() sends one SmartRoutingGetIP and polls
 * HttpDNSProxy's cache until the domain has HTTP DNS addresses, so the cache queries that follow
 * find what each lookup stored.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;

import stubs.server.HttpdnsEndpoints;

/**
 * What the game does with the httpdns module: SmartRoutingGetIP lookups through extendFunc (both
 * sides, HTTP DNS alone, DoH for oversea) and the two forms of queryCachedDNSResultForDomain. The
 * replies come through the driver's extendFunc listener. The stand-in HTTP DNS and DoH servers
 * answer from the table given here; the server list is the config's HTTPDNS_ANYCAST_IPS.
 */
public class HttpdnsExample {

  public static void run() throws Exception {
    HttpdnsEndpoints.put("localhost", 60, "127.0.0.1");
    HttpdnsEndpoints.put("game.example", 300, "127.0.0.7", "127.0.0.8");
    GamerInterface sdk = SdkMgr.getInst();
    // system DNS and HTTP DNS both answer: code 0; only HTTP DNS knows game.example: code 3
    lookup(sdk, "localhost", "\"httpDnsOnly\":\"false\",\"oversea\":\"0\"");
    lookup(sdk, "game.example", "\"httpDnsOnly\":\"false\",\"oversea\":\"0\"");
    // oversea asks DoH; with project, token and source it is cached under those
    lookup(sdk, "localhost", "\"oversea\":\"1\",\"project\":\"p1\",\"token\":\"t1\",\"source\":\"s1\"");
    ext(sdk, "\"methodId\":\"queryCachedDNSResultForDomain\",\"domain\":\"game.example\"");
    ext(sdk, "\"methodId\":\"queryCachedDNSResultForDomain\",\"domain\":\"localhost\",\"project\":\"p1\",\"token\":\"t1\",\"source\":\"s1\"");
    ext(sdk, "\"methodId\":\"queryCachedDNSResultForDomain\",\"domain\":\"unknown.example\"");
  }

  private static void ext(GamerInterface sdk, String fields) {
    // fields are JSON members without braces, appended after the channel member. For example,
    // "\"domain\":\"x\"" gives {"channel":"httpdns","domain":"x"}.
    String json = "{\"channel\":\"httpdns\"," + fields + "}";
    System.out.println("httpdns: ntExtendFunc " + json);
    sdk.ntExtendFunc(json);
  }

  /** Starts a lookup and waits (at most 10 s) until its HTTP DNS addresses are cached, then for its reply to the game. */
  private static void lookup(GamerInterface sdk, String domain, String fields) throws Exception {
    ext(sdk, "\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"" + domain + "\"," + fields);
    // A lookup counts as keyed when its fields name a project. Keyed results are then read with
    // source s1, project p1 and token t1, so a keyed lookup must use exactly those values.
    boolean keyed = fields.contains("project");
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end && !(keyed
        ? HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain, "s1", "p1", "t1")
        : HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain)).getJSONObject("httpdnsips").has("addrs")) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Gives the reply to the game time to print before the next request is sent.
    Thread.sleep(50);
  }
}
