/*
 * Reads the title and url extras from the starting intent, shows the title through setMyTitle and
 * loads the url into the web view.
 */
package me.pritenia.jichusell.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.pritenia.jichusell.R;

/**
 * The web page screen: shows the "title" extra and loads the "url" extra.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setMyTitle(getIntent().getStringExtra("title"));
		WebView web_view = (WebView) findViewById(R.id.web_view);
		// A plain WebViewClient keeps clicked links loading inside this view.
		web_view.setWebViewClient(new WebViewClient());
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}
}
