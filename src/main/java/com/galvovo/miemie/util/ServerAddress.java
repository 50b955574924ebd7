package com.galvovo.miemie.util;

import java.util.regex.Pattern;

/**
 * 服务地址设置：系统属性 miemie.server（host:port）设置后，发往代码里固定服务器的请求改发到这里，路径不变
 */
public class ServerAddress {

    private static final Pattern FIXED_HOST = Pattern.compile("^https?://203\\.0\\.113\\.(10|1)(:\\d+)?(?=/|$)");

    public static String rewrite(String url) {
        String server = System.getProperty("miemie.server");
        if (server == null || url == null) {
            return url;
        }
        return FIXED_HOST.matcher(url).replaceFirst("http://" + server);
    }
}
