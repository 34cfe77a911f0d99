// Stand-in for the sing-box core (libbox.aar, built with gomobile), which no registry serves: see README.
// It checks configs for real and drives the platform callbacks the way the core does; it moves no traffic.
package io.nekohasekai.libbox;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Libbox {
    public static final int CommandClashMode = 12;

    static SetupOptions options;

    private Libbox() {}

    public static void setup(SetupOptions opts) throws Exception {
        if (opts.basePath.isEmpty()) throw new Exception("setup: empty base path");
        options = opts;
    }

    /** Fails on JSON that does not parse, or on a reference to an outbound or DNS server that is not defined. */
    public static void checkConfig(String configJson) throws Exception {
        JSONObject root;
        try {
            root = new JSONObject(configJson);
        } catch (Exception e) {
            throw new Exception("decode config: " + e.getMessage());
        }
        // Beyond JSON syntax, only tag references are checked here. sing-box's own check decodes
        // every option strictly, so unknown fields or wrong types fail there, and it also builds
        // the whole box before closing it.
        Set<String> outbounds = tags(root.optJSONArray("outbounds"));
        JSONArray obs = root.optJSONArray("outbounds");
        for (int i = 0; obs != null && i < obs.length(); i++) {
            JSONObject o = obs.getJSONObject(i);
            JSONArray members = o.optJSONArray("outbounds");
            for (int j = 0; members != null && j < members.length(); j++) {
                need(outbounds, members.getString(j), "outbound " + o.optString("tag"));
            }
            if (o.has("detour")) need(outbounds, o.getString("detour"), "outbound " + o.optString("tag"));
        }
        JSONObject dns = root.optJSONObject("dns");
        Set<String> dnsServers = tags(dns == null ? null : dns.optJSONArray("servers"));
        if (dns != null) {
            JSONArray servers = dns.optJSONArray("servers");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                JSONObject s = servers.getJSONObject(i);
                if (s.has("detour")) need(outbounds, s.getString("detour"), "dns server " + s.optString("tag"));
                if (s.has("domain_resolver")) need(dnsServers, s.getString("domain_resolver"), "dns server " + s.optString("tag"));
            }
            JSONArray rules = dns.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject r = rules.getJSONObject(i);
                if (r.has("server")) need(dnsServers, r.getString("server"), "dns rule[" + i + "]");
            }
            if (dns.has("final")) need(dnsServers, dns.getString("final"), "dns.final");
        }
        JSONObject route = root.optJSONObject("route");
        if (route != null) {
            JSONArray rules = route.optJSONArray("rules");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject r = rules.getJSONObject(i);
                if (r.has("outbound")) need(outbounds, r.getString("outbound"), "route rule[" + i + "]");
            }
            if (route.has("final")) need(outbounds, route.getString("final"), "route.final");
        }
    }

    public static BoxService newService(String configJson, PlatformInterface platform) throws Exception {
        checkConfig(configJson);
        return new BoxService(new JSONObject(configJson), platform);
    }

    private static Set<String> tags(JSONArray items) {
        Set<String> out = new HashSet<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && !o.optString("tag").isEmpty()) out.add(o.optString("tag"));
        }
        return out;
    }

    private static void need(Set<String> defined, String tag, String where) throws Exception {
        if (!defined.contains(tag)) throw new Exception(where + ": tag not found: " + tag);
    }
}
