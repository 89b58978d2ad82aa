/*
 * Loads the SDK's key/value settings once from a properties file in the app's assets and serves
 * them through getters. The context passed on the first getInstance call decides where the file is
 * read; later calls ignore their context. If the file is missing or unreadable, the error is
 * logged and every getter returns null.
 */
package com.gm88.gmcore;

import android.content.Context;
import android.text.TextUtils;

import com.gm88.gmutils.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * SDK配置，读取 assets/sdk_config.properties
 */
public class SDKConfigManager {
    private final static String TAG = SDKConfigManager.class.toString();
    private final static String CONFIG_FILE = "sdk_config.properties";

    private static SDKConfigManager mInstance;
    /**
     * This field is package-private, so other gmcore classes can read raw keys without a getter.
     */
    final Properties settings = new Properties();

    private SDKConfigManager(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            settings.load(in);
            in.close();
        } catch (IOException e) {
            SDKLog.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
    }

    public static SDKConfigManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new SDKConfigManager(context);
        }
        return mInstance;
    }

    public String getApiUrl() {
        return settings.getProperty("api_url");
    }

    public String getCreatOrderApiUrl() {
        return settings.getProperty("creat_order_api_url");
    }

    public String getAppId() {
        return settings.getProperty("app_id");
    }

    public String getAppKey() {
        return settings.getProperty("app_key");
    }

    public String getChannelId() {
        return settings.getProperty("channel_id");
    }

    public String getThirdSdkId() {
        return settings.getProperty("third_sdk_id");
    }

    public String getMiliSdkVersionName() {
        return settings.getProperty("mili_sdk_version_name");
    }

    /**
     * 外接model的类名，未配置时为null
     */
    public List<String> readMiliModels() {
        // The "" default avoids a null when the key is absent. A value that is blank after
        // trimming also returns null, not an empty list.
        String models = settings.getProperty("mili_models", "");
        if (TextUtils.isEmpty(models.trim())) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Names are comma-separated, trimmed, and blanks are skipped: " A, ,B " splits into " A",
        // " ", "B " and gives [A, B].
        for (String model : models.split(",")) {
            if (!TextUtils.isEmpty(model.trim())) {
                list.add(model.trim());
            }
        }
        return list;
    }
}
