/*
 * Both methods read JVM system properties on every call, so changing a property takes effect on
 * the next request or connection.
 */
package com.galvovo.miemie.util;

import java.net.InetSocketAddress;
import java.util.regex.Pattern;

/**
 * 服务地址设置：系统属性 miemie.server（host:port）设置后，发往代码里固定服务器的请求改发到这里，路径不变
 */
public class ServerAddress {

    /**
     * Matches the scheme, the host and an optional port only at the start of the URL, and only
     * when a slash or the end of the string follows, so the path and query stay untouched.
     */
    private static final Pattern FIXED_HOST = Pattern.compile("^https?://203\\.0\\.113\\.(10|1)(:\\d+)?(?=/|$)");

    public static String rewrite(String url) {
        String server = System.getProperty("miemie.server");
        if (server == null || url == null) {
            return url;
        }
        // The replacement always uses http, even for an https URL; a URL that does not match is
        // returned unchanged.
        return FIXED_HOST.matcher(url).replaceFirst("http://" + server);
    }

    //推送连接：设置了 miemie.server / miemie.push.port 时连到它的主机 / 这个端口
    public static InetSocketAddress push(String host, int port) {
        String server = System.getProperty("miemie.server"), p = System.getProperty("miemie.push.port");
        // The host is the server value with everything from its first colon removed, so host:9000
        // gives host. A non-numeric miemie.push.port makes parseInt throw.
        return new InetSocketAddress(server == null ? host : server.replaceFirst(":.*", ""), p == null ? port : Integer.parseInt(p));
    }
}
