/*
 * Shows one web page as the whole screen. startH5 puts the URL into the intent extra "url", and
 * onCreate loads it into a WebView that is the entire content view.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 显示网页，如下单失败时服务器给的提示页
 */
public class WebViewActivity extends Activity {

    public static void startH5(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // This key must match the one onCreate reads.
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
