/*
 * Wraps the system resolver and builds URL query strings, logging failures instead of throwing
 * them.
 */
package com.netease.ntunisdk.httpdns.utils;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * System DNS lookups and query strings.
 */
public class Utils {

    /** The addresses that the system resolver gives for the domain; empty when it finds none. */
    public static ArrayList<String> dns(String domain) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            // Every address the resolver returns is kept, IPv4 and IPv6 alike, in the resolver's
            // order; an unknown host throws before the loop, so the list stays empty.
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.i("Utils [dns] Exception=" + e);
        }
        return ips;
    }

    /** The params as a URL-encoded query string, without the leading "?". */
    public static String encodeQs(Map<String, ?> params) {
        StringBuilder qs = new StringBuilder();
        try {
            // {dn: "a b", t: 5} gives "dn=a+b&t=5", in the map's iteration order, and a null value
            // becomes "null"; a null map throws at once and gives "".
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (qs.length() > 0) {
                    qs.append('&');
                }
                qs.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            LogUtil.i("Utils [encodeQs] Exception=" + e);
        }
        return qs.toString();
    }
}
