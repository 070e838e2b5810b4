/*
 * Lets the user edit an existing leave request and send the changes to the server. The approver,
 * start and end times and reason come prefilled from the launching Intent. The approver can be
 * replaced through a selector activity, and each time through its own date-time dialog. The two
 * dialogs share the mYear to mMinute fields: a row click loads them from the original time string,
 * onPrepareDialog pushes them into the dialog, and the listener writes the picked values back and
 * formats them into the matching TextView. On send, the inputs are validated and POSTed, and the
 * reply is dispatched on its type field.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.DateTimePickerDialog;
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

public class WorkLeaveUpdateActivity extends ActionItems {
	/**
	 * Passed to startActivityForResult for the approver selector; onActivityResult checks only the
	 * result code, not this value.
	 */
	private static final int REQUEST_CODE = 200;
	private View sendView;

	private TextView nameText;

	private LeProgressDialog mProgressDialog;
	/**
	 * Approver id sent as receive_id; it starts from the Intent and is replaced when the selector
	 * returns RESULT_OK.
	 */
	private String receiveId;
	private String checkName;
	private String start_time;
	private String end_time;
	private TextView starttimeText;
	private TextView endtimeText;
	private EditText contentText;
	private String reason;
	private String leaveId;

	public WorkLeaveUpdateActivity() {
		super("");
	}

	/**
	 * Scratch date-time fields shared by both picker dialogs and both listeners; mMonth is
	 * zero-based like Calendar.MONTH, so updateDisplay adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * Dialog ids for showDialog: 1 edits the start time and 2 edits the end time.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int DATE_DIALOG_ID2 = 2;

	/**
	 * Start-time listener: it stores the picked values in the shared fields and shows their
	 * formatted text in starttimeText.
	 */
	private DateTimePickerDialog.OnDateSetListener mDateSetListener = new DateTimePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, TimePicker timeview,
				int hourOfDay, int minut) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			mHour = hourOfDay;
			mMinute = minut;
			// 更新EditText控件日期 小于10加0
			updateDisplay();
			starttimeText.setText(updateDisplay());
		}
	};
	private DateTimePickerDialog.OnDateSetListener mDateSetListener2 = new DateTimePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, TimePicker timeview,
				int hourOfDay, int minut) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			mHour = hourOfDay;
			mMinute = minut;
			// 更新EditText控件日期 小于10加0
			updateDisplay();
			endtimeText.setText(updateDisplay());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_new_work_leave);
		initResource();
	}

	private void initResource() {

		Intent intent = getIntent();
		// action_bar_new为隐藏并显示new的隐藏发送按钮
		TextView action_bar_new = (TextView) findViewById(R.id.action_bar_new);
		action_bar_new.setVisibility(View.INVISIBLE);

		TextView action_bar_title_text = (TextView) findViewById(R.id.action_bar_title_text);
		// 显示标题栏的标题
		action_bar_title_text.setVisibility(View.VISIBLE);
		action_bar_title_text.setText(R.string.leave_new_title);
		TextView action_bar_back = (TextView) findViewById(R.id.action_bar_back);
		// 设置返回事件
		action_bar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//发送按钮
		TextView action_bar_new_send = (TextView) findViewById(R.id.action_bar_new);
		action_bar_new_send.setText(R.string.com_new_send_btn_text);
		action_bar_new_send.setVisibility(View.VISIBLE);
		//设置发送事件
		action_bar_new_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(updateDisplay())) {
					Toast.makeText(WorkLeaveUpdateActivity.this, R.string.com_new_send_cast_lenth_text,
							Toast.LENGTH_LONG).show();
				} else if (starttimeText.getText().toString().trim().length() >= 1
						&& endtimeText.getText().toString().trim().length() >= 1) {
					// Both texts are parsed with this pattern; numeric parsing also accepts the
					// unpadded month and day that updateDisplay writes.
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 这个是你要转成后的时间的格式
					try {
						Date d1 = df.parse(starttimeText.getText().toString());
						Date d2 = df.parse(endtimeText.getText().toString());
						// 用结束时间减去开始时间
						long de = d2.getTime() - d1.getTime();
						// A zero difference is rejected too, so the end must be strictly after the
						// start. If parsing throws, this check is skipped and sending continues.
						if (de <= 0) {
							Toast.makeText(getApplicationContext(), "开始时间必须小于结束时间", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (contentText.getText().toString().trim().length() < 1) {
						Toast.makeText(WorkLeaveUpdateActivity.this, R.string.com_new_content_lenth_text,
								Toast.LENGTH_LONG).show();
					} else {
						loadData();
					}
				} else {
					Toast.makeText(WorkLeaveUpdateActivity.this, R.string.leave_time_tishi, Toast.LENGTH_LONG).show();
				}
			}
		});

		sendView = findViewById(R.id.new_info_send_view);
		//设置发送对象
		sendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WorkLeaveUpdateActivity.this, InfoSelectorActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		// 设置开始时间
		View startTimeView = findViewById(R.id.startLayout);
		startTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads fixed positions of a "yyyy-MM-dd HH:mm" string: chars 0-3 year, 5-6 month,
				// 8-9 day, 11-12 hour, 14-15 minute. Month minus 1 makes it zero-based. Because
				// start_time is the Intent value, the dialog opens at the original time each time.
				mYear = Integer.parseInt(start_time.substring(0, 4));
				mMonth = Integer.parseInt(start_time.substring(5, 7)) - 1;
				mDay = Integer.parseInt(start_time.substring(8, 10));
				mHour = Integer.parseInt(start_time.substring(11, 13));
				mMinute = Integer.parseInt(start_time.substring(14, 16));
				showDialog(DATE_DIALOG_ID);
			}
		});
		// 设置结束时间
		View endTimeView = findViewById(R.id.endLayout);
		endTimeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mYear = Integer.parseInt(end_time.substring(0, 4));
				mMonth = Integer.parseInt(end_time.substring(5, 7))-1;
				mDay = Integer.parseInt(end_time.substring(8, 10));
				mHour = Integer.parseInt(end_time.substring(11, 13));
				mMinute = Integer.parseInt(end_time.substring(14, 16));
				showDialog(DATE_DIALOG_ID2);
			}
		});
		// Looked up here, after the listeners are attached; clicks only dispatch after onCreate
		// returns, so the handlers see these assigned.
		starttimeText = (TextView) findViewById(R.id.leave_start_timebox_tv_content);
		endtimeText = (TextView) findViewById(R.id.leave_end_timebox_tv_content);
		// 请假内容
		contentText = (EditText) findViewById(R.id.com_notify_content);
		nameText = (TextView) findViewById(R.id.info_new_send_text);
		if (intent != null) {
			receiveId = intent.getStringExtra("receive_id");
			checkName = intent.getStringExtra("receive_name");

			start_time = intent.getStringExtra("start_time");
			// Keeps the first 16 characters ("yyyy-MM-dd HH:mm"), dropping seconds; a missing or
			// shorter extra throws here.
			start_time = start_time.substring(0, 16);

			end_time = intent.getStringExtra("end_time");
			end_time = end_time.substring(0, 16);

			leaveId = intent.getStringExtra("leaveId");
			reason = intent.getStringExtra("reason");
			nameText.setText(checkName);
			starttimeText.setText(start_time);
			endtimeText.setText(end_time);
			contentText.setText(reason);
		}
		// Seeds the shared fields with the current time; each row click replaces them before its
		// dialog opens.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		System.out.println(mMonth);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is inspected; on RESULT_OK the approver id and name are taken from
		// the returned extras.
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

	// 更新EditText控件日期 小于10加0
	private String updateDisplay() {
		// Month and day stay unpadded while hour and minute are padded; e.g. mMonth 2, mDay 5,
		// mHour 9, mMinute 7 give "-3-5 09:07" after the year.
		return String.valueOf(mYear) + "-" + String.valueOf(mMonth + 1) + "-" + String.valueOf(mDay) + " "
				+ pad(mHour) + ":" + pad(mMinute);
	}

	/**
	 * Left-pads with one zero: pad(7) gives "07", pad(12) gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and caches the dialog; an id other than 1 or 2 returns
		// null.
		DateTimePickerDialog dp = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dp = new DateTimePickerDialog(this, mDateSetListener, mYear, mMonth, mDay, mHour, mMinute, false);
			break;
		case DATE_DIALOG_ID2:
			dp = new DateTimePickerDialog(this, mDateSetListener2, mYear, mMonth, mDay, mHour, mMinute, false);
			break;
		}
		return dp;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every show of a cached dialog, so a reopened dialog reflects the fields set
		// by the latest row click.
		switch (id) {
		case DATE_DIALOG_ID:
			((DateTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay, mHour, mMinute);
			break;
		case DATE_DIALOG_ID2:
			((DateTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay, mHour, mMinute);
			break;
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		// The times are sent exactly as displayed, in the updateDisplay or Intent format.
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", leaveId);
		params.addBodyParameter("receive_id", receiveId);
		params.addBodyParameter("reason", contentText.getText().toString().trim());
		params.addBodyParameter("start_time", starttimeText.getText().toString());
		params.addBodyParameter("end_time", endtimeText.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_LEAVE_EDIT_URL, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Dismisses any progress dialog still on screen before handling the reply.
				setProgressDialog(false);
				Log.i("aaaa", " task add  responseInfo.result = " + responseInfo.result);
				// A reply without a type field is handled like a network failure, with a null
				// error.
				if (getdatatoArray(responseInfo.result).get("type") == null) {
					onFailure(null, responseInfo.result);
					return;
				}
				// Reads type and message through getdatatoArray; a non-numeric type makes parseInt
				// throw.
				int type = Integer.parseInt(getdatatoArray(responseInfo.result).get("type"));// 获取返回的数据类型：1为返回的数据，0为提示信息，-1需要重新登录
				String message = getdatatoArray(responseInfo.result).get("message");// 获取服务器返回的提示信息
				switch (type) {
				// Type -1 shows the server message, calls relogin and closes this screen.
				case -1:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();// 弹窗提示服务器的提示信息
					relogin();// 登录错误显示，进行重新登录
					finish();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();// 弹窗提示服务器的提示信息

					break;
				case 1:
					// Type 1 hands the raw body to getDTOArray, which checks the success flag.
					getDTOArray(responseInfo.result);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				setProgressDialog(false);
				Toast.makeText(WorkLeaveUpdateActivity.this, R.string.loading_fail, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 获取服务器数据，显示提示信息
	 * 
	 * @param jsonString
	 */
	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {

		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null) {
				// Success "1" toasts and closes the screen; any other value shows the load-failure
				// toast. A missing key or bad JSON throws, and it is only printed, with no toast.
				if (jobj.getString("success").equals("1")) {
					Toast.makeText(this, R.string.com_new_send_success, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setProgressDialog(boolean isShow) {
		// Dismisses and drops any existing dialog first, so at most one is referenced; a new one
		// is created and shown only when isShow is true.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(this, R.string.login_loading, true);
			if (mProgressDialog != null)
				mProgressDialog.show();
		}
	}

}
