/*
 * Web page viewer opened with "title" and "url" intent extras. It sets up a WebView with
 * JavaScript, DOM storage and cookies, loads the URL only for http or https, and shows the title
 * beside a close button; while started it raises MainActivity.activeTencentQuestionAireCount by
 * one.
 */
package com.beldelin.smsy;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class QuestionBrowser extends Activity {
    private WebView webView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_browser);
		
		String title = getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		// Third-party cookie acceptance is set per WebView only from Lollipop on; older versions
		// use the global cookie switch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}else{
			CookieManager.getInstance().setAcceptCookie(true);
		}

		webView.setWebViewClient(new WebViewClient());
		
		// A missing URL or any other scheme leaves the page blank.
		if (url != null && isWebUrl(url))
		    webView.loadUrl(url);
		
        ImageButton close_button_view = this.findViewById(R.id.close_button);
        close_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionBrowser.this.finish();
            }
        });
        
        TextView title_view = this.findViewById(R.id.title_text);
        if (title != null)
            title_view.setText(title);
        else
            title_view.setText("");
	}
	
	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the decrement in onStop, so each started instance counts once.
		MainActivity.activeTencentQuestionAireCount++;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MainActivity.activeTencentQuestionAireCount--;
	}
}
