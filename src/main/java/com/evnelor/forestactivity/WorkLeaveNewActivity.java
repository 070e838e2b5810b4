/*
 * Screen for filing a new leave request: the user picks a start and an end date in two date
 * dialogs, types the reason, and a recipient id comes either from the launching intent or from a
 * selector screen. The send button checks the fields and calls loadData, which posts them with
 * xUtils HttpUtils. The server's reply is read by its "type" field, and type 1 is passed to
 * getDTOArray, which closes the screen on success. Both date dialogs share the mYear, mMonth and
 * mDay fields, so each one opens on the date last picked in either of them.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WorkLeaveNewActivity extends ActionItems {
	private TextView starttimeText;
	private TextView endtimeText;
	private EditText contentText;
	private static final int REQUEST_CODE = 200;
	private TextView nameText;
	private View sendView;
	/**
	 * Recipient id and name, set in initResource from intent extras or in onActivityResult from
	 * the selector. receiveId is posted as it stands, so it is null if neither source ran.
	 */
	private String receiveId;
	private String checkName;

	public WorkLeaveNewActivity() {
		super("");// 标题
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_new_work_leave);
		initResource();
	}

	private void initResource() {
		Intent intent = getIntent();
		// 初始化标头的按钮
		TextView new_btn = (TextView) findViewById(R.id.action_bar_new);
		new_btn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.leave_new_title);
		TextView back_btn = (TextView) findViewById(R.id.action_bar_back);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This is the same action_bar_new view hidden above; it is shown again here as the send
		// button.
		TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.com_new_send_btn_text);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both date texts must be non-blank; otherwise the leave_time_tishi toast is shown
				// and nothing is sent.
				if (starttimeText.getText().toString().trim().length() >= 1
						&& endtimeText.getText().toString().trim().length() >= 1) {
					// The texts are the picker's dates ("yyyy-M-d "), parsed as "yyyy-MM-dd". If
					// either text fails to parse, the exception is only logged and the content check
					// still runs.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date d1;
					try {
						d1 = df.parse(starttimeText.getText().toString());
						Date d2 = df.parse(endtimeText.getText().toString());
						long diff = d2.getTime() - d1.getTime();
						// An end date before the start date is rejected; the same day is one day's
						// leave.
						if (diff < 0) {
							Toast.makeText(
									getApplicationContext(),
									"开始时间必须小于结束时间", Toast.LENGTH_LONG)
									.show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The content is trimmed before the check, so text made only of spaces counts
					// as empty and is refused.
					if (contentText.getText().toString().trim().length() < 1) {
						Toast.makeText(WorkLeaveNewActivity.this,
								R.string.com_new_content_lenth_text,
								Toast.LENGTH_LONG).show();
						return;
					} else {
						loadData();
					}
				} else {
					Toast.makeText(WorkLeaveNewActivity.this,
							R.string.leave_time_tishi, Toast.LENGTH_LONG).show();
				}

			}
		});

		sendView = findViewById(R.id.new_info_send_view);
		// The view starts hidden, but its listener is attached anyway so that it works if it is
		// shown.
		sendView.setVisibility(View.GONE);// 当选择公司中人员的时候打开
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WorkLeaveNewActivity.this,
						InfoSelectorActivity.class);

				// The result comes back in onActivityResult, which fills receiveId and checkName.
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		/* Capture our button from layout */
		View starttimeView = findViewById(R.id.startLayout);
		/* Add a click listener to the button */
		starttimeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		/* Capture our button from layout */
		View endtimeView = findViewById(R.id.endLayout);
		/* Add a click listener to the button */
		endtimeView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID2);
			}
		});

		starttimeText = (TextView) findViewById(R.id.leave_start_timebox_tv_content);
		endtimeText = (TextView) findViewById(R.id.leave_end_timebox_tv_content);

		contentText = (EditText) findViewById(R.id.com_notify_content);
		nameText = (TextView) findViewById(R.id.info_new_send_text);

		// 如果是从其它地方过来的请假，就用那个人的ID
		if (intent != null
				&& !TextUtils.isEmpty(intent.getStringExtra("receiveId"))
				&& !TextUtils.isEmpty(intent.getStringExtra("checkName"))) {
			Log.i("aaaa", "receiveIds = " + receiveId + " , " + checkName);
			receiveId = intent.getStringExtra("receiveId");
			checkName = intent.getStringExtra("checkName");
			nameText.setText(checkName);
			sendView.setEnabled(false);
		}

		// get the current date
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is tested, so any RESULT_OK reply fills the recipient from its extras,
		// whatever the request code.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();

			receiveId = bundle.getString("receiveId");
			checkName = bundle.getString("checkName");
			nameText.setText(checkName);

			break;

		default:
			break;
		}
	}

	private int mHour;
	private int mMinute;

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			starttimeText.setText(updateDisplay());
		}
	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener2 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			endtimeText.setText(updateDisplay());
		}
	};

	/** Builds the date text shown in the TextView */
	private String updateDisplay() {
		// The month gets +1 because DatePicker months count from 0. For example, month 2 and day 5
		// give "Y-3-5 " for year Y: single digits are not padded, and there is a trailing space.
		return mYear + "-" + (mMonth + 1) + "-" + mDay + " ";
	}

	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private static final int DATE_DIALOG_ID = 1;
	private static final int DATE_DIALOG_ID2 = 2;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * With the activity-managed dialogs used by showDialog, this runs once per id and the dialog
	 * is then reused. An id other than 1 or 2 returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		case DATE_DIALOG_ID2:
			dialog = new DatePickerDialog(this, mDateSetListener2, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * This runs before every showing of a cached dialog, so each opening moves the picker to the
	 * shared date last set. Without it, a dialog would keep the date it was first built with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case DATE_DIALOG_ID2:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private LeProgressDialog mProgressDialog;

	/**
	 * 提交请假申请
	 */
	private void loadData() {
		// All five values go in the POST body. The dates are sent as the raw picker texts,
		// trailing space included.
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("receive_id", receiveId);
		params.addBodyParameter("content",contentText.getText().toString().trim());
		params.addBodyParameter("start_time", starttimeText.getText().toString());
		params.addBodyParameter("end_time", endtimeText.getText().toString());
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WORK_LEAVE_NEW_URL, params,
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
						// Any progress dialog is dismissed before the reply is read. The call
						// passes false, so no new dialog is built.
						setProgressDialog(false);
						Log.i("aaaa",
								" task add  responseInfo.result = "
										+ responseInfo.result);

						// A reply without "type" (no answer of the server) is handled as a failed
						// send. A value other than -1, 0 or 1 does nothing.
						if (getdatatoArray(responseInfo.result).get("type") == null) {
							onFailure(null, responseInfo.result);
							return;
						}
						// The reply string is parsed by getdatatoArray again for each field it
						// reads.
						int type = Integer.parseInt(getdatatoArray(
								responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result)
								.get("message");
						switch (type) {
						case -1:// 登录失败
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							// A login failure starts a new login and closes this screen, so the
							// typed request is dropped.
							relogin();
							finish();
							break;
						case 0:// 操作失败
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							break;
						case 1:
							// Type 1 alone does not mean success: getDTOArray still checks the
							// "success" field itself.
							getDTOArray(responseInfo.result);
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network errors and replies without a type both end here with the same
						// loading_fail toast.
						setProgressDialog(false);
						Toast.makeText(WorkLeaveNewActivity.this,
								R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {

			// A missing "success" key or invalid JSON throws here. The catch below only prints it,
			// so the user sees no toast and the screen stays open.
			JSONObject jobj = new JSONObject(jsonString);

			// 判断取得的数据是否有效
			if (jobj == null || (!jobj.getString("success").equals("1"))) {
				Toast.makeText(WorkLeaveNewActivity.this, R.string.loading_fail,
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Toast.makeText(WorkLeaveNewActivity.this,
						R.string.com_new_send_success, Toast.LENGTH_LONG)
						.show();
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示登录网络请求提示界面
	 * 
	 * @param isShow
	 */
	private void setProgressDialog(boolean isShow) {

		// Any dialog still showing is always dismissed and the reference cleared, so at most one
		// progress dialog is kept. A new one is built only when isShow is true.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(this,
					R.string.login_loading, true);
			if (mProgressDialog != null) {

				mProgressDialog.show();
			}

		}

	}

}
