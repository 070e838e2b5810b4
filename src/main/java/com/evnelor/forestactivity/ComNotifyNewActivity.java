/*
 * Lets the user compose a notice and send it to recipients picked on another screen. Tapping the
 * recipient row opens ComNotifySelectorActivity for a result, whose extras fill receiveIds,
 * departmentIds and the shown name. The action-bar send button checks that departments were chosen
 * and that title and content are non-blank, then loadData posts all fields with the login token to
 * UrlEntry.COM_NOTIFY_ADD while a progress dialog is shown. The reply's type picks the outcome,
 * and type 1 hands the raw reply to getDTOArray, which reads its success field to finish, force a
 * fresh login or show the server message.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class ComNotifyNewActivity extends ActionItems {
	/**
	 * Recipient data from the selector stays null until a RESULT_OK result arrives, and only
	 * departmentIds is tested by the send check.
	 */
	private String receiveIds;
	private String departmentIds;
	private String checkName;
	private TextView nameText;
	private EditText titleText;
	private EditText contentText;
	private View sendView;
	/**
	 * Request code used to open the selector; onActivityResult does not compare against it.
	 */
	private static final int REQUEST_CODE = 200;
	private LeProgressDialog mProgressDialog;

	public ComNotifyNewActivity() {
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_new_com_notify);
		Utils.activityList.add(this);
		// 为界面获取资源
		initResource();
	}

	private void initResource() {

		// This is the same view as newTextView below: it is hidden here and then shown again with
		// the send label, so it ends visible.
		TextView sendConStView = (TextView) findViewById(R.id.action_bar_new);
		sendConStView.setVisibility(View.INVISIBLE);
		TextView titleTextView = (TextView) findViewById(R.id.action_bar_title_text);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.up_com_notify_new_title);
		TextView backTextView = (TextView) findViewById(R.id.action_bar_back);
		backTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComNotifyNewActivity.this.finish();
			}
		});

		TextView newTextView = (TextView) findViewById(R.id.action_bar_new);
		newTextView.setText(R.string.com_new_send_btn_text);
		newTextView.setVisibility(View.VISIBLE);
		// Checks run in order and only the first failure is toasted; trimming means a title of
		// only spaces counts as empty, and receiveIds is not checked.
		newTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 对数据进行判断

				if (TextUtils.isEmpty(departmentIds)) {
					Toast.makeText(ComNotifyNewActivity.this,
							R.string.com_new_send_cast_lenth_text,
							Toast.LENGTH_LONG).show();

				} else if (titleText.getText().toString().trim().length() <= 0) {
					Toast
							.makeText(ComNotifyNewActivity.this,
									R.string.com_new_title_lenth_text,
									Toast.LENGTH_LONG).show();
				} else if (contentText.getText().toString().trim().length() <= 0) {
					Toast.makeText(ComNotifyNewActivity.this,
							R.string.com_new_content_lenth_text,
							Toast.LENGTH_LONG).show();
				} else
					loadData();
			}
		});
		nameText = (TextView) findViewById(R.id.info_new_send_text);
		sendView = findViewById(R.id.new_info_send_view);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ComNotifyNewActivity.this,
						ComNotifySelectorActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		titleText = (EditText) findViewById(R.id.com_notify_title);
		contentText = (EditText) findViewById(R.id.com_notify_content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is tested, so any RESULT_OK return is read as the selector's extras; a
		// cancelled pick leaves earlier choices and the shown name untouched.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			receiveIds = bundle.getString("receiveIds");
			departmentIds = bundle.getString("departmentIds");
			checkName = bundle.getString("checkName");
			nameText.setText(checkName);
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// The dialog is dismissed in both onSuccess and onFailure, so each reply path closes it.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("receive_ids", receiveIds);
		// Title and content are trimmed here just as in the send check, so surrounding spaces are
		// never sent.
		params.addBodyParameter("title", titleText.getText().toString().trim());
		params.addBodyParameter("content", contentText.getText().toString()
				.trim());
		params.addBodyParameter("department_ids", departmentIds);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.COM_NOTIFY_ADD,
				params, new RequestCallBack<String>() {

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
						Log.i("notice",
								" notice responseInfo.result = "
										+ responseInfo.result);
						// 应答无法解析时没有type，走default
						String result = ComNotifyNewActivity.this
								.getdatatoArray(responseInfo.result).get(
										"type");
						// A missing type becomes -2, which falls to default: the dialog closes and
						// nothing else is shown.
						int state = result == null ? -2 : Integer.parseInt(result);
						String message = ComNotifyNewActivity.this
								.getdatatoArray(responseInfo.result).get(
										"message");
						// For example, type 1 passes the whole body to getDTOArray, which looks at
						// its separate success field, while type -1 shows the message, calls
						// relogin and closes this screen.
						switch (state) {
						case 0:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							getDTOArray(responseInfo.result);
							break;
						case -1:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							relogin();
							finish();
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(ComNotifyNewActivity.this,
								R.string.loading_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String responseInfo) {

		try {
			JSONObject jobj = new JSONObject(responseInfo);
			// A success of "1" shows the sent toast and closes the composer.
			if (jobj != null && jobj.getString("success").equals("1")) {
				Toast.makeText(this, R.string.com_new_send_success,
						Toast.LENGTH_LONG).show();
				this.finish();
			} else if (jobj != null && jobj.getString("success").equals("-1")) {
				Toast.makeText(this, jobj.get("message").toString(),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(this, LoginActivity.class);
				// Blanks every stored login field and commits synchronously before the login
				// screen starts, so that screen finds no saved token.
				SharedPreferences mSharedPreferences = getSharedPreferences(
				"LOGIN_SP", Context.MODE_MULTI_PROCESS);
		        Editor edit = mSharedPreferences.edit();
		        edit.putString("LOGIN_ID", "");
		        edit.putString("LOGIN_TOKEN", "");
		        edit.putString("UPTIME", "");
		        edit.putString("ROLE", "");
		        edit.putString("PHOTO", "");
		        edit.commit();
				startActivity(intent);
				this.finish();

			} else if (jobj != null && jobj.getString("success").equals("0")) {
				Toast.makeText(this, jobj.get("message").toString(),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Bad JSON or a missing success field ends here and is only printed; a success value
			// other than 1, -1 or 0 also does nothing.
			e.printStackTrace();
		}
	}

	private void setProgressDialog(boolean isShow) {
		// Any existing dialog is dismissed and dropped first, so two calls with true do not stack
		// dialogs and a call with false always clears it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;

		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(this,
					R.string.login_loading, true);

			// The dialog from the factory is null-checked before it is shown.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}
}
