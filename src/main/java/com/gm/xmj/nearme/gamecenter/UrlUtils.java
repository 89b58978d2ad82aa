/*
 * Reads a URL's query string into a map: the text after the first '?' is split on '&', and each
 * pair is split at its first '='.
 */
package com.gm.xmj.nearme.gamecenter;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

    /**
     * url中的参数，如 a?x=1&y=2 得到 {x=1, y=2}
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name are dropped, values are kept as written, and
            // a repeated name keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
