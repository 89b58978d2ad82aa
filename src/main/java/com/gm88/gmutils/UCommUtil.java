/*
 * Logs every entry of a string map at debug level, one "key = value" line each, under this class's
 * tag.
 */
package com.gm88.gmutils;

import java.util.Map;

public class UCommUtil {
    private final static String TAG = UCommUtil.class.toString();

    /**
     * 打印请求参数
     */
    public static void testMapInfo(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            SDKLog.d(TAG, entry.getKey() + " = " + entry.getValue());
        }
    }
}
