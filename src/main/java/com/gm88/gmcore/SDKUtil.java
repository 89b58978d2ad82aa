/*
 * Builds SDKPayInfoBean objects from the game's payment parameters, given either as a string map
 * or as a JSON object whose members are first copied into such a map.
 */
package com.gm88.gmcore;

import com.gm88.gmutils.SDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {
    private final static String TAG = SDKUtil.class.toString();

    /**
     * 由游戏的支付参数生成支付信息
     */
    public static SDKPayInfoBean buildSDKPayInfoBean(Map<String, String> map) {
        // A key missing from the map leaves its field null, and extra keys are ignored:
        // {productPrice=6, foo=x} gives price "6" and every other field null.
        SDKPayInfoBean bean = new SDKPayInfoBean();
        bean.productPrice = map.get("productPrice");
        bean.productName = map.get("productName");
        bean.roleId = map.get("roleId");
        bean.zoneId = map.get("zoneId");
        bean.gameReceipts = map.get("gameReceipts");
        bean.ext = map.get("ext");
        return bean;
    }

    /**
     * The JSON form takes the same keys as the map form.
     */
    public static SDKPayInfoBean buildSDKPayInfoBean(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            SDKLog.e(TAG, "pay params are not JSON: " + json, e);
        }
        return buildSDKPayInfoBean(map);
    }
}
