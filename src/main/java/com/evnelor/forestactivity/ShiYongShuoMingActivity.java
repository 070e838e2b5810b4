/*
 * Shows a titled web page chosen by the launching intent. The extras title and url set the action
 * bar text and the page the WebView loads, with JavaScript enabled, UTF-8 as the default text
 * encoding and caching turned off.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class ShiYongShuoMingActivity extends Activity {

	private TextView titletext;
	private WebView webView;
	private String url;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webdetail_fragment);

		titletext = (TextView) findViewById(R.id.action_bar_title_text);

		webView = (WebView) findViewById(R.id.webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// LOAD_NO_CACHE makes each load fetch the page from the network instead of using a cached
		// copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Intent intent = getIntent();
		if (intent != null) {
			titletext.setText(intent.getStringExtra("title"));
			url = intent.getStringExtra("url");
			webView.loadUrl(url);
		}
	}
	public void intenturl(View v){
		
	} 

}
