/*
 * Shows one leave request and lets the applicant edit or delete it, or lets the approver approve
 * or reject it. onCreate binds the views and reads the request id from the launching intent. It
 * may pre-fill the fields from extras the caller passed, then always posts the id with the login
 * token to fetch the full record. The parsed record in mWorkLeaveEntry overwrites those fields and
 * decides which status panel, approval button and menu button stay visible. The approval button
 * posts a new status code, and the menu button opens the edit screen or posts a delete; all three
 * requests share the single mProgressDialog slot through setProgressDialog.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkLeaveEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkLeaveDetailActivity extends ActionItems {

	private TextView statusText;
	private TextView upNameText;
	private TextView reciveNameText;
	private TextView upTimeText;
	private TextView reciveTimeText;
	private TextView contentText;
	private TextView statusNoText;
	private TextView statusOkText;
	private TextView statusNoAgreeText;
	private TextView statusQuitText;
	private TextView task_detail_act_relati1_description;
	private TextView leave_detail;

	private Context mContext;
	/**
	 * Stays null until loadData succeeds with type 1; the menu button checks it before building
	 * its list, and the edit branch copies its fields into the edit screen's extras.
	 */
	private WorkLeaveEntry mWorkLeaveEntry;
	private LeProgressDialog mProgressDialog;
	private Button finishbtn;
	/**
	 * Set only when the "ID" extra is non-empty; otherwise it stays null and is still posted as
	 * "id" by every request.
	 */
	private String leaveId;
	private LayoutInflater mInflater;
	private TextView sendBtn;
	private RelativeLayout task_detail_act_relati1;
	private RelativeLayout task_detail_act_relati2;
	private RelativeLayout task_detail_act_relati3;
	private RelativeLayout task_detail_act_relati4;
	/**
	 * Index of the choice in the approve/reject dialog, written by the list listener and read by
	 * the confirm button; 0 sends status "2" and 1 sends status "3".
	 */
	private int checkwhich;// 当前选中的
	/**
	 * Kept in a field so the menu's click listener sees the list built at click time; a length of
	 * one means only the delete entry is shown.
	 */
	private String[] names;

	public WorkLeaveDetailActivity() {
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_leave_detail_activity);
		mContext = this;
		Intent intent = getIntent();
		// Runs first because initdata and loadData both use the views it binds, and loadData needs
		// the leaveId it reads.
		initResource(intent);
		// 从分组列表进入时只带"ID"，详情由loadData()取得
		if (intent.getStringExtra("status") != null) {
			initdata(intent);
		}
		// Runs even when extras were shown, so the server record replaces the pre-filled text and
		// decides the final panel and button visibility.
		loadData();
	}

	private void initdata(Intent intent) {
		upNameText.setText(intent.getStringExtra("name"));
		reciveNameText.setText(intent.getStringExtra("shenpi_name"));
		upTimeText.setText(intent.getStringExtra("start_time"));
		reciveTimeText.setText(intent.getStringExtra("end_time"));
		contentText.setText(intent.getStringExtra("content"));

		// Extras carry display labels, not codes: 未批 shows the pending panel, 拒绝 the rejected one,
		// 批准 the approved one, and any other label the last panel.
		if (intent.getStringExtra("status").equals("未批")) {
			task_detail_act_relati3.setVisibility(View.VISIBLE);
			statusNoText.setText(intent.getStringExtra("status"));
		} else if (intent.getStringExtra("status").equals("拒绝")) {
			sendBtn.setVisibility(View.INVISIBLE);
			task_detail_act_relati4.setVisibility(View.VISIBLE);
			statusNoAgreeText.setText(intent.getStringExtra("status"));
			// A "shenpi_content" extra must be present for the rejected and approved labels, since
			// equals is called on it; an empty string keeps the note hidden.
			if (!intent.getStringExtra("shenpi_content").equals("")) {
				leave_detail.setVisibility(View.VISIBLE);
				leave_detail.setText(intent.getStringExtra("shenpi_content"));
			}

		} else if (intent.getStringExtra("status").equals("批准")) {
			sendBtn.setVisibility(View.INVISIBLE);
			task_detail_act_relati1.setVisibility(View.VISIBLE);
			statusOkText.setText(intent.getStringExtra("status"));

			if (!intent.getStringExtra("shenpi_content").equals("")) {
				task_detail_act_relati1_description.setVisibility(View.VISIBLE);
				task_detail_act_relati1_description.setText(intent.getStringExtra("shenpi_content"));
			}
		} else {
			sendBtn.setVisibility(View.INVISIBLE);
			task_detail_act_relati2.setVisibility(View.VISIBLE);
		}
	}

	private void initResource(Intent intent) {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// An intent without a non-empty "ID" leaves leaveId untouched, so the later requests post
		// no usable id.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("ID"))) {
			leaveId = intent.getStringExtra("ID");
		}

		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkLeaveDetailActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		title.setText("请假详情");

		statusText = (TextView) findViewById(R.id.work_detail_assigned_task);
		upNameText = (TextView) findViewById(R.id.work_send_name);
		reciveNameText = (TextView) findViewById(R.id.work_recive_name);
		upTimeText = (TextView) findViewById(R.id.work_up_time);
		reciveTimeText = (TextView) findViewById(R.id.work_resove_time);
		contentText = (TextView) findViewById(R.id.work_detail_content);
		statusNoText = (TextView) findViewById(R.id.task_detail_act_relati3_taskundone);
		statusOkText = (TextView) findViewById(R.id.task_detail_act_relati1_complete);
		task_detail_act_relati1_description = (TextView) findViewById(R.id.task_detail_act_relati1_description);

		statusNoAgreeText = (TextView) findViewById(R.id.leave_detail_no);
		leave_detail = (TextView) findViewById(R.id.leave_detail);

		statusQuitText = (TextView) findViewById(R.id.task_detail_act_relati2_taskcancle);

		finishbtn = (Button) findViewById(R.id.task_detail_act_finish_btn);
		finishbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset on every click because the dialog preselects item 0; pressing confirm
				// without tapping an item must then mean approve, not the previous choice.
				checkwhich = 0;
				final String[] formats = new String[] { "同意", "不同意" };
				AlertDialog.Builder list_ad = new AlertDialog.Builder(mContext).setTitle("请选择").setSingleChoiceItems(formats, 0,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								checkwhich = which;// 表示选中的项
							}
						});
				list_ad.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {// 添加确定按钮
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 sends "2", the code getDTOArray shows in the approved
								// panel, and item 1 sends "3", shown in the rejected panel.
								switch (checkwhich) {
								case 0:
									UpStatus("2");
									break;
								case 1:
									UpStatus("3");
									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();// 点击取消后,列表dialog模式会自动退出
			}
		});

		task_detail_act_relati1 = (RelativeLayout) findViewById(R.id.task_detail_act_relati1);
		task_detail_act_relati2 = (RelativeLayout) findViewById(R.id.task_detail_act_relati2);
		task_detail_act_relati3 = (RelativeLayout) findViewById(R.id.task_detail_act_relati3);
		task_detail_act_relati4 = (RelativeLayout) findViewById(R.id.task_detail_act_relati4);

		sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.work_detail_update_btn);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWorkLeaveEntry == null) {
					Toast.makeText(mContext, R.string.work_leave_detail_empty, Toast.LENGTH_LONG).show();
				} else {
					// For records already at "2" or "3" only deletion is offered; any other status
					// offers edit and delete.
					if (mWorkLeaveEntry.getStatus().equals("3") || mWorkLeaveEntry.getStatus().equals("2")) {
						names = new String[] { "删除请假" };
					} else {
						names = new String[] { "编辑请假", "删除请假" };
					}
					AlertDialog.Builder list_ad = new AlertDialog.Builder(mContext).setTitle("请选择").setItems(names,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 只有"删除请假"一项时按删除处理
									switch (names.length == 1 ? 1 : which) {
									case 0:
										Intent intent = new Intent();
										intent.putExtra("leaveId", leaveId);
										intent.putExtra("status", mWorkLeaveEntry.getStatus());
										intent.putExtra("receive_id", mWorkLeaveEntry.getReceive_id());
										intent.putExtra("receive_name", mWorkLeaveEntry.getReceive_name());
										intent.putExtra("start_time", mWorkLeaveEntry.getStart_time());
										intent.putExtra("end_time", mWorkLeaveEntry.getEnd_time());
										intent.putExtra("reason", mWorkLeaveEntry.getReason());
										intent.setClass(mContext, WorkLeaveUpdateActivity.class);
										startActivity(intent);
										// Closes this screen once the edit screen starts, so it
										// does not remain under it in the back stack.
										finish();

										break;
									case 1:
										closeData();
										break;
									default:
										break;
									}
								}
							});
					list_ad.show();
				}
			}
		});
	}

	private void loadData() {
		// Replaces any dialog already showing; both callbacks below call setProgressDialog(false)
		// to remove it.
		setProgressDialog(true);

		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", leaveId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_LEAVE_DETAIL_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaaa", " getworkDetail responseInfo.result = " + responseInfo.result);

						setProgressDialog(false);

						// A reply without a "type" value is routed to onFailure with a null error,
						// which shows the generic loading-failure toast.
						if (getdatatoArray(responseInfo.result).get("type") == null) {
							onFailure(null, responseInfo.result);
							return;
						}
						// The reply is parsed again for each lookup. Type -1 shows the message,
						// calls relogin and closes this screen; 0 shows the message only; 1 parses
						// the record; other values are ignored.
						int type = Integer.parseInt(getdatatoArray(responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result).get("message");

						switch (type) {
						case -1:
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
							relogin();
							finish();

							break;
						case 0:
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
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
						Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	private void UpStatus(String status) {
		setProgressDialog(true);

		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		// The current user's id is sent as receive_id, so the decision is posted in the name of
		// whoever is viewing.
		params.addBodyParameter("receive_id", Utils.getUserId());
		params.addBodyParameter("id", leaveId);
		params.addBodyParameter("status", status);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_LEAVE_EDIT_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// getResult may call finish before the dialog is dismissed on the next
						// line; the dismissal still runs because finish does not stop this method.
						getResult(responseInfo.result);
						setProgressDialog(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		JSONObject jobj1;
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// The "data" value is turned back into text and re-parsed, so Gson receives a plain
			// JSON object string for WorkLeaveEntry.
			jobj1 = new JSONObject(jobj.get("data").toString());
			Log.i("aaaa", " getworkDetail jobj1 = " + jobj1);
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			mWorkLeaveEntry = gson.fromJson(jobj1.toString(), WorkLeaveEntry.class);
			// Only the applicant keeps the menu button; any other viewer loses edit and delete
			// regardless of status.
			if (!mWorkLeaveEntry.getEmployee_id().equals(Utils.getUserId())) {
				sendBtn.setVisibility(View.INVISIBLE);
			}
			if (mWorkLeaveEntry != null) {
				upNameText.setText(mWorkLeaveEntry.getEmployee_name());
				reciveNameText.setText(mWorkLeaveEntry.getReceive_name());
				// Keeps the first 16 characters, so a time written as "yyyy-MM-dd HH:mm:ss" shows
				// as "yyyy-MM-dd HH:mm"; a shorter string throws and is caught below, leaving the
				// remaining fields unset.
				upTimeText.setText(mWorkLeaveEntry.getStart_time().substring(0, 16));
				reciveTimeText.setText(mWorkLeaveEntry.getEnd_time().substring(0, 16));
				contentText.setText(mWorkLeaveEntry.getReason());

				// For status "1", a viewer other than the applicant gets the approval button,
				// while the applicant sees the pending panel with the server's status text.
				if (mWorkLeaveEntry.getStatus().equals("1")) {
					if (!mWorkLeaveEntry.getEmployee_id().equals(Utils.getUserId())) {
						finishbtn.setVisibility(View.VISIBLE);
					} else {
						task_detail_act_relati3.setVisibility(View.VISIBLE);
						statusNoText.setText(mWorkLeaveEntry.getStatus_desc());
					}

				} else if (mWorkLeaveEntry.getStatus().equals("3")) {
					sendBtn.setVisibility(View.INVISIBLE);
					task_detail_act_relati4.setVisibility(View.VISIBLE);
					statusNoAgreeText.setText(mWorkLeaveEntry.getStatus_desc());
					// After a decision ("3" or "2"), the receiver gets the approval button back,
					// so the decision can be posted again.
					if (mWorkLeaveEntry.getReceive_id().equals(Utils.getUserId())) {
						finishbtn.setVisibility(View.VISIBLE);
					}
				} else if (mWorkLeaveEntry.getStatus().equals("2")) {
					sendBtn.setVisibility(View.INVISIBLE);
					task_detail_act_relati1.setVisibility(View.VISIBLE);
					statusOkText.setText(mWorkLeaveEntry.getStatus_desc());
					if (mWorkLeaveEntry.getReceive_id().equals(Utils.getUserId())) {
						finishbtn.setVisibility(View.VISIBLE);
					}
				} else {
					sendBtn.setVisibility(View.INVISIBLE);
					task_detail_act_relati2.setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a "success" field: "1" shows the message and closes the screen, any other value
	 * shows the message and stays; a missing field throws JSONException, which is only printed.
	 */
	private void getResult(String jsonResult) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(jsonResult);
			if (jobj != null) {
				if (jobj.getString("success").equals("1")) {
					Toast.makeText(getApplicationContext(), jobj.getString("message").toString(), Toast.LENGTH_LONG)
							.show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), jobj.getString("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other two requests, no progress dialog is shown here; the callbacks'
	 * setProgressDialog(false) calls just clear the slot.
	 */
	private void closeData() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", leaveId);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_LEAVE_DELETE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						setProgressDialog(false);
						Log.i("aaaa", " login responseInfo.result = " + responseInfo.result);

						// Uses the same type handling as loadData, but type 1 leads to the
						// delete-result check instead of record parsing.
						if (getdatatoArray(responseInfo.result).get("type") == null) {
							onFailure(null, responseInfo.result);
							return;
						}
						int type = Integer.parseInt(getdatatoArray(responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result).get("message");

						switch (type) {
						case -1:
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
							relogin();
							finish();
							break;
						case 0:
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
							break;
						case 1:
							getDTOArrayForClosed(responseInfo.result);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArrayForClosed(String jsonString) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null) {
				if (jobj.getString("success").equals("1")) {

					Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always dismisses and drops the current dialog first, so at most one dialog exists. A new one
	 * is created only for true, and shown only if creation returned non-null.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext, R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

}
