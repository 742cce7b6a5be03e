/*
 * onCreate fills the header from the layout, then adds a WebView built in code to the content
 * container. onBackPressed steps back through the WebView's history before it closes the page.
 */
package com.pritatro.modulebase.components.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pritatro.modulebase.R;

/**
 * Shows one agreement page: the intent's "title" in the header and its "url" in a WebView. The
 * back control closes the page.
 */
public class LyWebActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_webview);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        ((TextView) findViewById(R.id.tv_web_title)).setText(title == null ? "" : title);
        // The header control closes the page at once, unlike the back key, which first goes back
        // through the pages already visited.
        findViewById(R.id.rl_web_back).setOnClickListener(view -> finish());

        webView = new WebView(this);
        // JavaScript is enabled for the pages that are loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.rl_content_root)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without a url the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
