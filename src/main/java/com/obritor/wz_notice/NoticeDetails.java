/*
 * Shows one news article, fetched by id, with its title, HTML body and the titles of the previous
 * and next articles. `load` shows a loading dialog and sends an async GET with request code 1, and
 * the response comes back through `nofityUpdate`. `details` keeps the last article received, and
 * the pre/next taps read its neighbour ids to fetch another article into this same screen.
 */
package com.obritor.wz_notice;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obritor.base.ApiInterface;
import com.obritor.bean.NoticeInfo;
import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.Click;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.NAction;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.uibase.BaseActivity;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;

@ViewInject(R.layout.ui_notice_details)
public class NoticeDetails extends BaseActivity {

	@ViewInject(R.id.pre)
	TextView pre;
	@ViewInject(R.id.next)
	TextView next;

	@ViewInject(R.id.title)
	TextView title;

	@ViewInject(R.id.web_content)
	WebView web_content;

	@ViewInject(R.id.scrollView)
	ScrollView scrollView;

	String id;
	@Override
	protected void initView() {
		setTitle("平台资讯");
		// The id comes from the "id" extra that the list screen puts on the intent; without that
		// extra, `load` receives null.
		id = getIntent().getStringExtra("id");
		// 去除滚动条
		web_content.getSettings().setSupportZoom(false);
		web_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		web_content.setVerticalScrollBarEnabled(false); // 垂直不显示
		web_content.setVerticalScrollbarOverlay(false); // 叠加
		web_content.setHorizontalScrollBarEnabled(false); // 水平不显示
		web_content.setHorizontalScrollbarOverlay(false); // 叠加

		web_content.getSettings().setDefaultTextEncodingName("UTF-8");
		web_content.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the page load on any certificate error instead of going on.
				handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				Logger.E("页面加载完毕");
				super.onPageFinished(view, url);
			}
		});

		load(id);
	}

	NoticeInfo details;
	@Override
	public void nofityUpdate(int requestCode, BaseBean bean) {
		switch (requestCode) {

			case 1:
				// Only status 1 updates the screen; any other status leaves the previous article
				// and `details` as they were.
				if (bean.status ==1){
					details = (NoticeInfo) bean.Data();
					pre.setText("上一篇: "+ details.pre_title);
					next.setText("下一篇: "+ details.next_title);
					title.setText(details.title);
					// Loaded as it is, in UTF-8, so '#' and '%' in the article are not read as URL
					// escapes.
					web_content.loadDataWithBaseURL(null, details.content, "text/html", "UTF-8", null);
					Logger.E(details.content);
				}
				break;

			default:
				break;
		}
	}

	@Click(R.id.pre)
	public void prev(View v){
		// `details` is null until the first response, and an article with no previous neighbour
		// has a null `pre_id`, so the tap then does nothing.
		if(details !=null && details.pre_id != null){
			load(details.pre_id);
		}
	}

	@Click(R.id.next)
	public void next(View v){
		if(details !=null && details.next_id != null) {
			load(details.next_id);
		}
	}

	public void resetHeight() {
	}

	/**
	 * Every load reuses request code 1, so prev/next replace the content of this activity in place
	 * instead of opening a new screen.
	 */
	private void load(String id){
		UiUtils.showLoadDialog(that);
		requestAsynGet(new NAction()
				.setRequestCode(1)
				.setUrl(ApiInterface.NEWS_DETAIL)
				.put("id",id)
				.setResultDataType(NoticeInfo.class)
		);
	}
}
