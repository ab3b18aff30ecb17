/*
 * Shows the page named by the launching Intent's "url" extra in a WebView under a fixed title.
 */
package com.solreza.sunshinelife.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradavel.sunnylife.R;
import com.solreza.sunshinelife.util.BaseActivity;

/**
 * 网页界面（广告类型为2的横幅）：显示 extra "url" 的网页
 */
public class WebViewActivity extends BaseActivity {
	private TextView titleName;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		titleName = (TextView) findViewById(R.id.tv_title_name);
		webView = (WebView) findViewById(R.id.webView);
		titleName.setText("详情");
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		// The client is set before loadUrl so that redirects during this first load also stay
		// inside the WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
