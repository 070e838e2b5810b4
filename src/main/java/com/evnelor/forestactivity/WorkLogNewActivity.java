/*
 * Lets the user write a new work report, pick its type and submit it by POST, closing the screen
 * once the server accepts it. initResource wires the back button, the send button and the type
 * picker. The send button rejects blank text before calling loadData, whose callback hands a
 * type-1 response to getDTOArray. The type field is state shared between the picker and the send
 * button.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class WorkLogNewActivity extends ActionItems {

	private static final int REQUEST_CODE = 200;
	private static final int DATE_DIALOG_ID = 1;

	private EditText contentText;
	private TextView typeText;

	/**
	 * Sent as the "type" parameter; the picker sets it to the chosen index plus one, so the three
	 * entries map to "1", "2" and "3". It stays "1" if the picker is never opened.
	 */
	private String type = "1";

	private LeProgressDialog mProgressDialog;

	public WorkLogNewActivity() {
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_log_new_activity);
		initResource();
	}

	private void initResource() {
		this.getIntent();
		TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.work_logtitle);
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The same action-bar view is looked up again, labelled as send and made visible, so the
		// hiding a few lines above does not last.
		sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.com_new_send_btn_text);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimmed length under 1 rejects empty and whitespace-only reports.
				if (contentText.getText().toString().trim().length() < 1) {
					Toast.makeText(WorkLogNewActivity.this,
							R.string.com_new_content_lenth_text,
							Toast.LENGTH_LONG).show();
				} else {
					loadData(type);
				}
			}
		});
		View typeView = findViewById(R.id.work_type_linerlayout);
			typeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final String[] types = {"日志","周报","月报"};
					new AlertDialog.Builder(WorkLogNewActivity.this).setTitle("请选择").setItems(
							types, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Example: picking the second entry (which = 1) sets type to
									// "2" and shows that entry's label.
									type = String.valueOf(which+1);
									typeText.setText(types[which]);
									  System.out.println(type);
									
								}
							}).show();
				}
			});
		// These fields are assigned after the listeners are registered; that works because the
		// listeners read them only on click, after initResource returns.
		typeText = (TextView) findViewById(R.id.loginfo_new_time_text);
		contentText = (EditText) findViewById(R.id.com_notify_content);
	}
	

	/**
	 * Posts the token, the type, the trimmed content and a constant "source" of "1". The parameter
	 * hides the field, and the send button passes the field's current value.
	 */
	private void loadData(String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("type", type);
		params.addBodyParameter("content", contentText.getText().toString().trim());
		params.addBodyParameter("source", "1");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_REPORT_NEW_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						setProgressDialog(false);
						Log.i("aaaa", " task add  responseInfo.result = "
								+ responseInfo.result);
						// "type" -1 shows the message, calls relogin and closes; 0 only shows the
						// message; 1 goes to getDTOArray; any other value is ignored.
						int resultType = Integer.parseInt(getdatatoArray(
								responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result)
								.get("message");
						switch (resultType) {
						case -1:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							relogin();
							finish();
							break;
						case 0:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							getDTOArray(responseInfo.result);
							break;

						default:
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(WorkLogNewActivity.this,
								R.string.loading_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null && jobj.getString("success").equals("1")) {
				Toast.makeText(this, R.string.com_new_send_success,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses and drops any open dialog before showing a new one, so at most one is on screen.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = null;

		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(
					WorkLogNewActivity.this, R.string.login_loading, true);

			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

}
