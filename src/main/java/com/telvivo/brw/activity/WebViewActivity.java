/*
 * Loads the page named by the "url" extra in a WebView with JavaScript enabled, and shows each
 * loaded page's title in the title bar. finish is overridden so that every way of closing reports
 * RESULT_OK to the caller.
 */
package com.telvivo.brw.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvivo.brw.R;
import com.telvivo.brw.base.BaseActivity;

/**
 * 显示网页(extra "url"):轮播图的链接,网页支付。关闭时返回RESULT_OK
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TextView left = (TextView) findViewById(R.id.titlebar_left);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load, so following a link also updates the title.
				setTitleByStr(view.getTitle());
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		// Set here rather than in onClick, so closing with the back key, which also finishes,
		// returns the same result.
		setResult(RESULT_OK);
		super.finish();
	}
}
