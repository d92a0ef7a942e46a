/*
 * Opens a WebView screen from the title and url extras that turnUrl sets; a missing title hides
 * the bar.
 */
package com.obritor.support.uibase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;

/**
 * 网页详情: 标题栏加一个显示 url 的 WebView.
 */
@ViewInject(R.layout.ui_details_web)
public class DetailsForWebActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	WebView webview;

	public static void turnUrl(Activity act, String title, String url) {
		act.startActivity(new Intent(act, DetailsForWebActivity.class).putExtra("title", title).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		// Without a WebViewClient, clicked links would open outside the app instead of in this
		// view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
