/*
 * Lets an HTTPS request reach a DNS server by its IP while the certificate is still matched to the
 * service host, and adds that host to the request's log form. NetProxy calls prepare after the
 * headers are set and before anything is sent, so the verifier is already in place when the TLS
 * handshake runs.
 */
package com.netease.ntunisdk.httpdns.net;

import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * A request to an HTTP DNS server that the url addresses by IP: the server's certificate is
 * checked against the service host name instead of the IP.
 */
public class NetHttpdnsRequest extends NetRequest {

    private String mHost;

    public NetHttpdnsRequest(String url, String host, String method, Map<String, Object> header, String body) {
        super(url, method, header, body);
        mHost = host;
    }

    @Override
    protected void prepare(HttpURLConnection conn) {
        // A plain http connection gets no verifier, so nothing is checked for it.
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier((hostname, session) -> {
                try {
                    Certificate[] certs = session.getPeerCertificates();
                    Collection<List<?>> names = ((X509Certificate) certs[0]).getSubjectAlternativeNames();
                    if (names != null) {
                        for (List<?> name : names) {
                            // Only dNSName entries (type 2 in X.509) count, and they are compared
                            // whole, ignoring case: host "dns.a.com" matches an entry "DNS.A.com"
                            // but not an IP entry or any other name.
                            if (Integer.valueOf(2).equals(name.get(0)) && mHost.equalsIgnoreCase((String) name.get(1))) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // not verified
                }
                // A certificate with no alternative names, any exception (a null mHost included)
                // or no match all end here, and the connection then fails.
                return false;
            });
        }
    }

    @Override
    protected JSONObject toJSON() {
        JSONObject json = super.toJSON();
        try {
            json.put("host", mHost);
        } catch (Exception e) {
            // logged without the host
        }
        return json;
    }
}
