/*
 * Shows a notice's detail from Intent extras, hiding each field whose extra is empty. The letter
 * text toggles between expanded and three lines on each tap. After filling the views, loadData
 * posts the token and the id to the notice-detail URL. The response is only logged and no view
 * changes.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * <p>
 * 【Title:公告详情】
 * <p>
 * 【Description:显示公告详情】
 **/
public class ComNotifyDetailActivity extends Activity {

	private String id = "";

	/**
	 * True means the next tap on the letter expands it; false means the next tap limits it to
	 * three lines.
	 */
	Boolean flag = false;

	private TextView letterText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.com_notify_detail);
		Intent intent = this.getIntent();
		initResource(intent);
	}

	/**
	 * 初始化
	 */
	private void initResource(Intent intent) {
		TextView title_text = (TextView) findViewById(R.id.action_bar_new);
		title_text.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		title.setVisibility(View.VISIBLE);
		TextView btn_back = (TextView) findViewById(R.id.action_bar_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ComNotifyDetailActivity.this.finish();
			}
		});

		TextView titleText = (TextView) findViewById(R.id.con_notify_detail_title);
		TextView nameText = (TextView) findViewById(R.id.con_notify_detail_name);
		TextView timeText = (TextView) findViewById(R.id.con_notify_detail_time);
		letterText = (TextView) findViewById(R.id.con_notify_detail_letter);
		// Set before any tap, so the first tap always expands the letter.
		flag = true;
		letterText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.i("tv.getLineCount()", letterText.getHeight() + "");
				if (flag) {
					flag = false;
					// Removing the ellipsis and turning off single-line mode (flag is now false)
					// lets the full letter show.
					letterText.setEllipsize(null);
					letterText.setSingleLine(flag);

				} else {
					flag = true;
					// Collapsing fixes the height at three lines; the ellipsis removed by the
					// expand branch is not restored.
					letterText.setLines(3);

				}

			}
		});
		TextView infoText = (TextView) findViewById(R.id.con_notify_detail_info);

		if (intent != null) {
			// The screen title is set only when an Intent is present.
			title.setText(R.string.notify_detail_title);
			if (!TextUtils.isEmpty(intent.getStringExtra("TITLE"))) {

				titleText.setText(intent.getStringExtra("TITLE"));
			} else {

				titleText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("NAME"))) {

				nameText.setText(intent.getStringExtra("NAME"));
			} else {

				nameText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("TIME"))) {

				timeText.setText(intent.getStringExtra("TIME"));
			} else {

				timeText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("TYPE"))) {
				// A "get" TYPE hides the letter. The LETTER branch below only sets text and never
				// makes the view visible again, so the letter stays hidden.
				if (intent.getStringExtra("TYPE").equals("get")) {
					letterText.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("LETTER"))) {

				letterText.setText(intent.getStringExtra("LETTER"));
			} else {

				letterText.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("INFO"))) {

				infoText.setText(intent.getStringExtra("INFO"));
			} else {

				infoText.setVisibility(View.GONE);
			}
			// Without an "ID" extra, id keeps its initial value and the request below still sends
			// it.
			if (!TextUtils.isEmpty(intent.getStringExtra("ID"))) {
				id = intent.getStringExtra("ID");
			}
		}
		// Runs whether or not an Intent was present.
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", id);
		HttpUtils http = new HttpUtils();
		String url = UrlEntry.COM_NOTIFY_DETAIL_URL;
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The result is written to the log only; nothing on screen depends on this
				// response.
				Log.i("aaaa", " comDetail responseInfo.result = " + responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

}
