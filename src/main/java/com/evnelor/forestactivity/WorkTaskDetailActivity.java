/*
 * Shows one work task fetched from the server by the "ID" intent extra, together with its reply
 * thread, and lets the user reply, mark the task done, edit it or delete it. onCreate wires the
 * views and then calls loadData, whose success path reaches getDTOArray; that method fills
 * mWorkTaskEntry and replayList, which the menu, the buttons and ReplayListAdapter all read
 * afterwards. Each server call posts login_token and taskId and branches on a "type" value of -1,
 * 0 or 1 taken from the response. A reply that succeeds calls loadData again, so the whole screen
 * is rebuilt from a fresh server copy rather than patched locally.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.db.SettingReplyDB;
import com.evnelor.forestactivity.entity.SettingReply;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkDetailReplayEntry;
import com.evnelor.forestactivity.entity.WorkTaskEntry;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData.QuickReplyTableMetaData;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskDetailActivity extends ActionItems {
	private Context mContext;
	private LayoutInflater mInflater;
	private String taskId;
	private TextView statusText, upNameText, reciveNameText, upTimeText,
			reciveTimeText, contentText, taskText, replayText;
	private TextView statusNoText, statusQuitText, statusOkText;
	private RelativeLayout task_detail_act_relati1, task_detail_act_relati2,
			task_detail_act_relati3;
	private Button finishbtn;
	private ImageView replayImage;
	private ListView mListView;
	private ReplayListAdapter mReplayListAdapter;
	private EditText mReplayEdite;
	private TextView sendBtn;
	/**
	 * Backing list for ReplayListAdapter; getDTOArray clears and refills it on every load, so the
	 * adapter must be notified after each change.
	 */
	private List<WorkDetailReplayEntry> replayList = new ArrayList<WorkDetailReplayEntry>();
	private LeProgressDialog mProgressDialog;
	/**
	 * Quick-reply texts, rebuilt from the cursor each time the quick button is pressed and read
	 * again by the dialog's item callback.
	 */
	private String[] replytx;
	/**
	 * Quick-reply rows from the content provider, obtained through managedQuery so the Activity
	 * manages the cursor's lifecycle.
	 */
	private Cursor cr;
	/**
	 * Menu labels chosen per click from the task status; the dialog callback checks its length to
	 * tell the one-item menu from the two-item menu.
	 */
	private String[] names;
	/**
	 * Null until the first successful load; the action-bar menu refuses to open while it is null.
	 */
	private WorkTaskEntry mWorkTaskEntry;
	
	private List<SettingReply> mReplyViewList;
	private SettingReplyDB replyDao;
	
	public WorkTaskDetailActivity(){
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_task_detail_activity);
		mContext = this;
		Intent intent = getIntent();
		// Views and listeners must exist before loadData, because its callback writes into them.
		initResource(intent);
		
		replyDao = new SettingReplyDB(this);
		mReplyViewList = replyDao.SelectAllSettingRelyMsgs();
		
		// Starts the network fetch; the screen stays mostly empty until getDTOArray runs.
		loadData();
	}

	private void initResource(Intent intent) {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If the extra is missing or empty, taskId stays null and every request sends that null as
		// "id".
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("ID"))){
			taskId =intent.getStringExtra("ID");
		}
		
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView actionBarTit = (TextView) findViewById(R.id.action_bar_title_text);
		actionBarTit.setText("任务详情");
		statusText = (TextView) findViewById(R.id.work_detail_assigned_task);
		replayImage = (ImageView) findViewById(R.id.work_detail_replay_list_image);
		taskText = (TextView) findViewById(R.id.work_detail_task);
		upNameText = (TextView) findViewById(R.id.work_send_name);
		reciveNameText = (TextView) findViewById(R.id.work_recive_name);
		upTimeText = (TextView) findViewById(R.id.work_up_time);
		reciveTimeText = (TextView) findViewById(R.id.work_resove_time);
		contentText = (TextView) findViewById(R.id.work_detail_content);
		replayText = (TextView) findViewById(R.id.work_detail_reply_num);
		// Shows a count of zero until the real reply count arrives.
		replayText.setText(Utils.getMainString(mContext,
				R.plurals.work_replay_list, 0));
		statusNoText = (TextView) findViewById(R.id.task_detail_act_relati3_taskundone);
		statusOkText = (TextView) findViewById(R.id.task_detail_act_relati1_complete);
		statusQuitText = (TextView) findViewById(R.id.task_detail_act_relati2_taskcancle);
		finishbtn = (Button) findViewById(R.id.task_detail_act_finish_btn);
		finishbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UpStatus();
			}
		});
		task_detail_act_relati1 = (RelativeLayout) findViewById(R.id.task_detail_act_relati1);
		task_detail_act_relati2 = (RelativeLayout) findViewById(R.id.task_detail_act_relati2);
		task_detail_act_relati3 = (RelativeLayout) findViewById(R.id.task_detail_act_relati3);

		// Queried once; each press of the quick-reply button reads the same cursor again from its
		// first row.
		cr = managedQuery(QuickReplyTableMetaData.CONTENT_URI, null, null,
				null, null);
		mListView = (ListView) findViewById(R.id.work_task_detail_replay_list);
		
		mReplayEdite = (EditText) findViewById(R.id.wor_replay_edite);
		TextView quickBtn = (TextView) findViewById(R.id.wor_replay_quick);
		quickBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The array is sized to the row count so each row's CONTENT column fills one slot,
				// e.g. 3 rows give a 3-item picker.
				replytx = new String[cr.getCount()];
				int i = 0;
				cr.moveToFirst();
				while (!cr.isAfterLast()) {
					int colid = cr
							.getColumnIndex(QuickReplyTableMetaData.CONTENT);
					replytx[i] = cr.getString(colid);
					i++;
					cr.moveToNext();
				}
				new AlertDialog.Builder(mContext)
						.setTitle("请选择")
						.setItems(replytx,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Picking an item only fills the edit box; the user still
										// has to press send.
										mReplayEdite.setText(replytx[which]);
									}
								}).show();
			}
		});
		TextView replayBtn = (TextView) findViewById(R.id.wor_replay_up);
		replayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whitespace-only text counts as empty, so "   " shows the length toast and
				// nothing is posted.
				if (mReplayEdite.getText() == null
						|| mReplayEdite.getText().toString().trim().isEmpty()) {
					Toast.makeText(mContext,
							R.string.com_new_content_lenth_text,
							Toast.LENGTH_LONG).show();
				} else {
					replayData(mReplayEdite.getText().toString().trim());
					// The box is cleared and the keyboard hidden at once, before the server
					// answers, so a failed reply loses the typed text.
					closedInput();
				}
			}
		});
		sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.work_detail_update_btn);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mWorkTaskEntry == null){
					Toast.makeText(mContext, R.string.work_detail_empty,
							Toast.LENGTH_LONG).show();
				}else{
					// A task with status "3" offers only deletion, so the edit entry is left out
					// of the menu.
					if(mWorkTaskEntry.getStatus().equals("3")){
						names = new String[] { "删除任务" };
					}else{
						names = new String[] { "编辑任务", "删除任务" };
					}
					new AlertDialog.Builder(mContext)
							.setTitle("请选择")
							.setItems(names,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// 已完成的任务只有"删除任务"一项
											switch (names.length == 1 ? 1 : which) {
											case 0:
												// The edit screen gets the current task fields as
												// extras, and this screen closes so the edited task
												// is not shown stale.
												Intent intent = new Intent();
												intent.putExtra("taskId", taskId);
												intent.putExtra("status", mWorkTaskEntry.getStatus());
												intent.putExtra("receive_id", mWorkTaskEntry.getReceive_id());
												intent.putExtra("receive_name", mWorkTaskEntry.getReceive_name());
												intent.putExtra("dead_line", mWorkTaskEntry.getDead_line());
												intent.putExtra("title", mWorkTaskEntry.getTitle());
												intent.putExtra("content", mWorkTaskEntry.getContent());
												intent.setClass(mContext, WorkTaskUpdateActivity.class);
												startActivity(intent);
												finish();
												break;
											case 1:
												closeData();
												break;
											}
										}
									}).show();
				}
			}
		});
	}
	
	/**
	 * 回复内容发送完毕需要收起输入法
	 */
	private void closedInput(){
		// HIDE_NOT_ALWAYS hides the keyboard unless it was forced open; focus is cleared as well
		// so it does not reopen on the box.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mReplayEdite.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mReplayEdite.clearFocus();
		mReplayEdite.setText("");
	}
	
	private void loadData(){			
			// The dialog is dismissed in both onSuccess and onFailure, so it never outlives the
			// request.
			setProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("login_token", Utils.getLogin_token());
			params.addBodyParameter("id", taskId);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					UrlEntry.WORK_TASK_DETAIL_URL, params,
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
							// A response without a "type" value is handled through the same
							// failure toast as a network error.
							if (getdatatoArray(responseInfo.result).get("type") == null) {
								onFailure(null, responseInfo.result);
								return;
							}
							int type = Integer.parseInt(getdatatoArray(
									responseInfo.result).get("type"));
							String message = getdatatoArray(responseInfo.result)
									.get("message");
							// -1 shows the server message, calls relogin and closes this screen; 0
							// only shows the message; 1 parses the task; any other value does
							// nothing.
							switch (type) {
							case -1:
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
								relogin();
								finish();
								break;
							case 0:
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
								break;
							case 1:
								getDTOArray(responseInfo.result);
								break;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							setProgressDialog(false);
							Toast.makeText(mContext, R.string.loading_fail,
									Toast.LENGTH_LONG).show();
						}
					});
	}
	
	/**
	 * Marks the task finished by posting status "3"; this button is only made visible to a user
	 * who did not create the task.
	 */
	private void UpStatus(){			
			setProgressDialog(true);
			RequestParams params = new RequestParams();
			params.addBodyParameter("login_token", Utils.getLogin_token());
			params.addBodyParameter("id", taskId);
			params.addBodyParameter("status", "3");
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					UrlEntry.WORK_TASK_UPDATE_URL, params,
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
							// getResult may finish the Activity before the dialog is dismissed on
							// the next line; the dismiss still runs on the same object.
							getResult(responseInfo.result);
							setProgressDialog(false);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							setProgressDialog(false);
							Toast.makeText(mContext, R.string.loading_fail,
									Toast.LENGTH_LONG).show();
						}
					});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			// Cleared first so that a reload after a reply replaces the thread instead of
			// appending a duplicate copy.
			replayList.clear();
			JSONObject jobj = new JSONObject(jsonString);
			// The "data" value is re-parsed from its string form, so the task fields and the
			// "reply" array both come from this one object.
			JSONObject  jobj1 = new JSONObject(jobj.get("data").toString());
			
			Log.i("aaaa", " getworkDetail jobj1 = "+jobj1);
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			mWorkTaskEntry = gson.fromJson(jobj1.toString(),WorkTaskEntry.class);
			// Only the creator (employee_id equal to the current user id) keeps the edit/delete
			// action in the action bar.
			if(!mWorkTaskEntry.getEmployee_id().equals(Utils.getUserId())){
				sendBtn.setVisibility(View.INVISIBLE);
			}
			//回复状态
			JSONArray jArrData = jobj1.getJSONArray("reply");
			
			Log.i("aaaa", " getworkDetail jArrData = "+jArrData);
			// Each array element becomes one WorkDetailReplayEntry, in server order, which is the
			// order the list shows.
			for(int i=0;i<jArrData.length();i++){
				JSONObject jobj2 = jArrData.optJSONObject(i);
				WorkDetailReplayEntry mReplayEntry = gson.fromJson(jobj2.toString(),WorkDetailReplayEntry.class);
				replayList.add(mReplayEntry);
			}
			// The plural resource picks the wording for the count, e.g. 1 versus 5 replies.
			replayText.setText(Utils.getMainString(mContext,
					R.plurals.work_replay_list, replayList.size()));
			
			if (replayList.size() >0){
				replayImage.setVisibility(View.VISIBLE);
			}else{
				replayImage.setVisibility(View.GONE);
			}
			
			if (mWorkTaskEntry != null){
				taskText.setText(mWorkTaskEntry.getTitle());
				upNameText.setText(mWorkTaskEntry.getEmployee_name());
				reciveNameText.setText(mWorkTaskEntry.getReceive_name());
				// Only the first 16 characters are shown, e.g. a "yyyy-MM-dd HH:mm:ss" value loses
				// its seconds; a value shorter than 16 characters throws, and the catch below then
				// skips the remaining updates.
				upTimeText.setText(mWorkTaskEntry.getCreate_date().substring(0, 16));
				reciveTimeText.setText(mWorkTaskEntry.getDead_line().substring(0, 16));
				contentText.setText(mWorkTaskEntry.getContent());
				// Status "0" or "1" means still open: a non-creator gets the finish button, the
				// creator sees the undone label; "3" shows the completed label; anything else
				// shows the cancelled label.
				if (mWorkTaskEntry.getStatus().equals("0") || mWorkTaskEntry.getStatus().equals("1")){
					if(!mWorkTaskEntry.getEmployee_id().equals(Utils.getUserId())){
						finishbtn.setVisibility(View.VISIBLE);
					}else{
					task_detail_act_relati3.setVisibility(View.VISIBLE);
					}	
				}else if (mWorkTaskEntry.getStatus().equals("3")){
					task_detail_act_relati1.setVisibility(View.VISIBLE);
				}else{
					task_detail_act_relati2.setVisibility(View.VISIBLE);
				}
			}
			// The adapter is created on the first load and only notified on later loads, since it
			// reads replayList directly.
			if (mReplayListAdapter == null) {
				mReplayListAdapter = new ReplayListAdapter();
				mListView.setAdapter(mReplayListAdapter);
			} else {
				mReplayListAdapter.notifyDataSetChanged();
			}
			// Runs after the adapter is set so the height is measured from the rows just loaded.
			setListViewHeightBasedOnChildren(mListView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getResult(String jsonResult) {
		try {
			JSONObject jobj = new JSONObject(jsonResult);
			// Only a "success" value of "1" closes the screen; any other value leaves it open with
			// no message, and a missing key is caught and printed.
			if (jobj != null && jobj.getString("success").equals("1")) {
				Toast.makeText(getApplicationContext(),
						R.string.com_new_send_success, Toast.LENGTH_LONG)
						.show();
				finish();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Renders replayList rows; it holds no copy of the data, so its row count changes as soon as
	 * the list is changed.
	 */
	private class ReplayListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replayList.size();
		}

		@Override
		public Object getItem(int position) {
			return replayList.get(position);
		}

		@Override
		public long getItemId(int posotion) {
			// Rows have no stable ids, so the position doubles as the id.
			return posotion;
		}

		@Override
		public View getView(int posotion, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			WorkDetailReplayEntry mWorkDetail = replayList.get(posotion);
			// Recycled rows reuse the ViewHolder stored in the tag, avoiding findViewById calls on
			// every scroll.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_replay_list_item,
						null);
				holder = new ViewHolder();
				holder.mReplayName = (TextView) convertView
						.findViewById(R.id.work_replay_name);
				holder.mReplayContent = (TextView)convertView.findViewById(R.id.work_replay_content);
				holder.mReplayTime = (TextView) convertView.findViewById(R.id.work_replay_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mReplayName.setText(mWorkDetail.getName());
			holder.mReplayContent.setText(mWorkDetail.getReply_content());
			holder.mReplayTime.setText(mWorkDetail.getDate());
			return convertView;
		}

		private class ViewHolder {
			TextView mReplayName, mReplayContent,mReplayTime;
		}
	}
	
	 /**
	  * Sets the ListView's height to the sum of its rows so every reply shows at once without the
	  * list scrolling itself.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {  
	        // 获取ListView对应的Adapter  
	        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            // Each row is built fresh through the adapter only to be measured; the created
	            // view is then discarded.
	            View listItem = listAdapter.getView(i, null, listView);  
	            // A spec of 0 is UNSPECIFIED, so each row reports its natural height regardless of
	            // the list's width.
	            listItem.measure(0, 0); // 计算子项View 的宽高  
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	        }  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        // Dividers sit between rows, so there is one fewer than the row count, e.g. 3 rows of
	        // 100px with a 2px divider give 300 + 2 * 2 = 304px.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        // listView.getDividerHeight()获取子项间分隔符占用的高度  
	        // params.height最后得到整个ListView完整显示需要的高度  
	        listView.setLayoutParams(params);  
	    } 
	 
	 /**
	  * Posts a reply; unlike the other calls it does not show a progress dialog first, though its
	  * callbacks still dismiss one.
	  */
	 private void replayData(String replayContent) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("login_token", Utils.getLogin_token());
			params.addBodyParameter("id",taskId);
			params.addBodyParameter("reply_content",replayContent);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					UrlEntry.WORK_TASK_REPLAY_URL, params,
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
							Log.i("aaaa", " login responseInfo.result = "
									+ responseInfo.result);

							// Same type handling as loadData: -1 means relogin and close, 0 means
							// show the message, 1 means check the result.
							if (getdatatoArray(responseInfo.result).get("type") == null) {
								onFailure(null, responseInfo.result);
								return;
							}
							int type = Integer.parseInt(getdatatoArray(
									responseInfo.result).get("type"));
							String message = getdatatoArray(responseInfo.result)
									.get("message");
							switch (type) {
							case -1:
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
								relogin();
								finish();
								break;
							case 0:
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_LONG).show();
								break;
							case 1:
								getDTOArrayForReplay(responseInfo.result);
								break;
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							setProgressDialog(false);
							Toast.makeText(mContext, R.string.loading_fail,
									Toast.LENGTH_LONG).show();
						}
					});
	}
	
	@SuppressLint("NewApi")
	public void getDTOArrayForReplay(String jsonString) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			// A successful reply triggers a full reload, which fetches the new reply count and the
			// updated thread.
			if (jobj != null && jobj.getString("success").equals("1")) {
				Toast.makeText(mContext, R.string.work_replay_success,
						Toast.LENGTH_LONG).show();
				loadData();
			} else {
				Toast.makeText(mContext, R.string.loading_fail,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes the task on the server; reached only from the action-bar menu, which requires
	 * mWorkTaskEntry to be loaded.
	 */
	private void closeData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id",taskId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WORK_TASK_DELETE_URL, params,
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
						Log.i("aaaa", " login responseInfo.result = "
								+ responseInfo.result);
						if (getdatatoArray(responseInfo.result).get("type") == null) {
							onFailure(null, responseInfo.result);
							return;
						}
						int type = Integer.parseInt(getdatatoArray(
								responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result)
								.get("message");
						// Type 1 hands the raw result to getDTOArrayForClosed, which closes the
						// screen only when "success" is "1".
						switch (type) {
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
							getDTOArrayForClosed(responseInfo.result);
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(mContext, R.string.loading_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}
	
	@SuppressLint("NewApi")
	public void getDTOArrayForClosed(String jsonString) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null && jobj.getString("success").equals("1")) {
				Toast.makeText(mContext,
						R.string.work_closed_success,
						Toast.LENGTH_LONG).show();
				// After deletion the task no longer exists, so the screen closes instead of
				// reloading.
				finish();
			} else {
				Toast.makeText(mContext, R.string.loading_fail,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Any dialog already showing is always dismissed first, so at most one is tracked; with false
	 * and no dialog it only clears the field.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);
			// getProgressDialog may return null, in which case nothing is shown and later dismiss
			// calls find nothing to close.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}
}
