/*
 * Shows an HTML string passed in the "link" intent extra inside a WebView, under a title bar set
 * up the same way as in the list screen. Both the title bar's left button and the back key set
 * result Const.STORE_ORDER_LIST and finish with a slide-right animation.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.easeui.widget.EaseTitleBar;

public class OrderingListWebViewActivity extends FragmentActivity  implements
		View.OnClickListener {
	private EaseTitleBar titleBar;
	private WebView webView;
	private String link;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordering_webciew_list);
		
		initView();
		initData();
		initonclick();
	}
	private void initonclick() {
		titleBar.setLeftLayoutClickListener(this);
	}
	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
		titleBar.setTitle("商品列表");
		titleBar.setLeftImageResource(R.mipmap.back);
		
		link=getIntent().getStringExtra("link");
		
		WebSettings ws=webView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Uses cached resources when they are available and goes to the network only for what is
		// not cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// the extra holds the page content itself, not a URL
		webView.loadDataWithBaseURL(null,link,"text/html","UTF-8",null);
	}
	private void initView() {
		titleBar=(EaseTitleBar)findViewById(R.id.order_list_webview_title);
		webView=(WebView)findViewById(R.id.order_list_webview_webview);
	}
	@Override
	public void onClick(View view) {
		int id=view.getId();
		
		switch (id) {
		case R.id.left_layout:
			 setResult(Const.STORE_ORDER_LIST);
		     finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives it.
		setResult(Const.STORE_ORDER_LIST);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
}
