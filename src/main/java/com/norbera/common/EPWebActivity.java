/*
 * Loads the intent's "url" into a JavaScript-enabled WebView, titled by the optional "title"
 * extra. Links starting with urn: go to NorbeRaLaunchFactory, and other URLs load in the view
 * itself.
 */
package com.norbera.common;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows a page (extra "url"); its urn: links open through NorbeRaLaunchFactory. */
public class EPWebActivity extends NorbeRaActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("title") != null)
            setTitle(getIntent().getStringExtra("title"));
        WebView webView = CreateWebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public static WebView CreateWebView(final Activity activity) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!EPUtility.IsURN(url))
                    return false;
                NorbeRaLaunchFactory.LaunchURN(activity, url);
                return true;
            }
        });
        return webView;
    }
}
