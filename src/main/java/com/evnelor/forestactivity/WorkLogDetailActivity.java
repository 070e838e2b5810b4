/*
 * Shows one work report fetched from the server by the ID in the launching intent, lists its
 * replies, and lets the user post a reply. onCreate wires the views and then calls loadData, whose
 * POST callback passes a successful body to getDTOArray. getDTOArray refills replayList, which
 * ReplayListAdapter reads directly, then stretches the list to fit every row. A reply goes out
 * through replayData, and getDTOArrayForReplay calls loadData again on success so the count and
 * list refresh. The quick-reply button copies phrases from the cursor opened in initResource into
 * names, and the chosen phrase fills the edit box.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.entity.LogEntry;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkDetailReplayEntry;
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
import org.json.JSONObject;

public class WorkLogDetailActivity extends ActionItems {

	private TextView dataText;
	private TextView contentText;
	private ListView mListView;
	/**
	 * Report ID from the intent's "ID" extra, sent as "id" by both loadData and replayData; it
	 * stays null when the extra is missing or empty.
	 */
	private String logId;

	private ImageView replayImage;

	private LayoutInflater mInflater;
	/**
	 * Backing data for ReplayListAdapter; getDTOArray clears and refills it on each successful
	 * load, so it holds only the latest response.
	 */
	private List<WorkDetailReplayEntry> replayList = new ArrayList<WorkDetailReplayEntry>();

	private LogEntry logEntry;

	/**
	 * Created on the first successful load and only notified afterwards, so the ListView keeps a
	 * single adapter across reloads.
	 */
	private ReplayListAdapter mReplayListAdapter;
	
	private EditText mReplayEdite;
	private TextView replayText;

	/**
	 * Cursor over every quick-reply row, opened through managedQuery so the activity manages it;
	 * it is re-read on each quick-reply click.
	 */
	private Cursor cr;
	/**
	 * Rebuilt on each quick-reply click; the dialog's item listener indexes into it, so it must
	 * match the items the dialog was shown with.
	 */
	private String[] names;

	private Context mContext;

	private LeProgressDialog mProgressDialog;

	public WorkLogDetailActivity() {
		super("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.work_log_detail_activity);
		mContext = this;
		Intent intent = this.getIntent();
		// initResource must run before loadData, since loadData sends logId and its callback
		// writes to the views found here.
		initResource(intent);
		loadData();

	}

	private void initResource(Intent intent) {
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.action_bar_title_text);
		if (intent != null) {
			if (!TextUtils.isEmpty(intent.getStringExtra("ID"))) {
				logId = intent.getStringExtra("ID");

			}
			title.setText(intent.getStringExtra("type"));
		}
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dataText = (TextView)findViewById(R.id.info_detail_time);
		contentText = (TextView)findViewById(R.id.info_detail_content);
		replayImage = (ImageView) findViewById(R.id.info_detail_replay_list_image);
		replayText = (TextView)findViewById(R.id.info_detail_reply_num);
		// Shows the zero-replies plural form until the first response arrives.
		replayText.setText(Utils.getMainString(mContext, R.plurals.work_replay_list,0));
		mListView = (ListView) findViewById(R.id.info_task_detail_replay_list);
		mReplayEdite = (EditText) findViewById(R.id.wor_replay_edite);
		cr = managedQuery(QuickReplyTableMetaData.CONTENT_URI, null, null,
				null, null);
		TextView quickBtn = (TextView) findViewById(R.id.wor_replay_quick);
		quickBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The array is sized to the cursor's row count; with no rows, moveToFirst leaves
				// the cursor after the last row, the loop is skipped and the dialog lists nothing.
				names = new String[cr.getCount()];
				int i = 0;
				cr.moveToFirst();
				while (!cr.isAfterLast()) {
					int colid = cr
							.getColumnIndex(QuickReplyTableMetaData.CONTENT);
					names[i] = cr.getString(colid);
					i++;
					cr.moveToNext();
				}
				new AlertDialog.Builder(mContext).setTitle("请选择").setItems(
						names, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mReplayEdite.setText(names[which]);
							}
						}).show();
			}
		});

		TextView replayBtn = (TextView) findViewById(R.id.wor_replay_up);
		replayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Blank or whitespace-only input is rejected; otherwise the trimmed text is sent.
				if (mReplayEdite.getText() == null
						|| mReplayEdite.getText().toString().trim().isEmpty()) {
					Toast.makeText(mContext,
							R.string.com_new_content_lenth_text,
							Toast.LENGTH_LONG).show();
				} else {
					replayData(mReplayEdite.getText().toString().trim());
					// The edit box is cleared only after replayData has taken its string, so
					// clearing does not change the request.
					closedInput();
				}
			}
		});

	}
	private void closedInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);            
		imm.hideSoftInputFromWindow(mReplayEdite.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		mReplayEdite.clearFocus();
		//将edittext内容清空
		mReplayEdite.setText("");
	}
	private void loadData() {
		// The dialog opened here is closed by setProgressDialog(false) in both the success and
		// failure callbacks.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", logId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WORK_REPORT_DETAIL_URL, params,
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
						Log.i("aaaa", " infoDetail responseInfo.result = "
								+ responseInfo.result);
						setProgressDialog(false);
						// The body is parsed twice through getdatatoArray: "type" -1 shows the
						// message, calls relogin and closes; 0 only shows the message; 1 parses
						// the report; any other value is ignored.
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
						Toast.makeText(mContext, R.string.loading_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			replayList.clear();
			JSONObject jobj = new JSONObject(jsonString);
			JSONObject dataObj = new JSONObject(jobj.get("data").toString());

			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			logEntry = gson.fromJson(dataObj.toString(), LogEntry.class);

			// An empty-string "reply" means no replies: the list stays cleared and the count shows
			// zero.
			if (!dataObj.get("reply").toString().equals("")) {
				JSONArray jArrData = dataObj.getJSONArray("reply");
				Log.i("aaaa", " getworkDetail jArrData = " + jArrData);
				for (int i = 0; i < jArrData.length(); i++) {
					JSONObject replyObj = jArrData.optJSONObject(i);
					WorkDetailReplayEntry mReplayEntry = gson.fromJson(
							replyObj.toString(), WorkDetailReplayEntry.class);
					replayList.add(mReplayEntry);
				}
			}
			// The plural resource is chosen by the reply count; three replies pick the form for 3,
			// none picks the zero form.
			replayText.setText(Utils.getMainString(mContext, R.plurals.work_replay_list, replayList.size()));
			if (replayList.size() > 0) {
				replayImage.setVisibility(View.VISIBLE);
			} else {
				replayImage.setVisibility(View.GONE);
			}
			// notifyDataSetChanged is enough on reloads because the adapter reads replayList
			// itself.
			if (mReplayListAdapter == null) {
				mReplayListAdapter = new ReplayListAdapter();
				mListView.setAdapter(mReplayListAdapter);
			} else {
				mReplayListAdapter.notifyDataSetChanged();
			}
			// Must run after the adapter is attached and notified, since it measures rows through
			// the adapter.
			setListViewHeightBasedOnChildren(mListView);
			if(logEntry!=null){
				// Keeps only the first 16 characters of the time; a shorter string throws, the
				// catch below absorbs it and the content text is left unset.
				dataText.setText(logEntry.getTime().substring(0, 16));
				contentText.setText(logEntry.getContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sums every row's measured height plus the dividers between rows and fixes that as the list's
	 * height, so all rows show without the list scrolling. Example: three rows of 60 px with 2 px
	 * dividers give 180 + 2 × 2 = 184 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();   
        if (listAdapter == null) {
            return;
        }
      
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
      
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
      
        listView.setLayoutParams(params);  
    }  

	/**
	 * Reads replayList on every call, so changes to the list must be followed by
	 * notifyDataSetChanged.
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
			return posotion;
		}

		@Override
		public View getView(int posotion, View convertView, ViewGroup parent) {
			ViewHolder holder;
			WorkDetailReplayEntry mWorkDetail = replayList.get(posotion);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.work_replay_list_item,
						null);
				holder = new ViewHolder();
				holder.mReplayName = (TextView) convertView
						.findViewById(R.id.work_replay_name);
				holder.mReplayContent = (TextView) convertView
						.findViewById(R.id.work_replay_content);
				holder.mReplayTime = (TextView) convertView
						.findViewById(R.id.work_replay_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mReplayName.setText(mWorkDetail.getEmployee_name());
			holder.mReplayContent.setText(mWorkDetail.getReply_content());
			holder.mReplayTime.setText(mWorkDetail.getReply_time().substring(0,16));
			return convertView;
		}

		private class ViewHolder {
			TextView mReplayName;
			TextView mReplayContent;
			TextView mReplayTime;
		}
	}

	/**
	 * Posts the token, report ID and reply text. No progress dialog is shown here, so the
	 * callbacks' setProgressDialog(false) only clears a null field.
	 */
	private void replayData(String replayContent) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", logId);
		params.addBodyParameter("reply_content", replayContent);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WORK_REPORT_REPLAY_URL, params,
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
						Log.i("aaaa", " info reply responseInfo.result = "
								+ responseInfo.result);
						int resultType = Integer.parseInt(getdatatoArray(
								responseInfo.result).get("type"));
						String message = getdatatoArray(responseInfo.result)
								.get("message");
						// Same routing as loadData, except that a type-1 response goes to
						// getDTOArrayForReplay.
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
							getDTOArrayForReplay(responseInfo.result);
							break;

						default:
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
	 * Always dismisses and drops the current dialog first, so repeated show calls never stack two
	 * dialogs, and false only closes.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		mProgressDialog = null;

		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);

			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

}
