/*
 * Shows tasks as an expandable pull-to-refresh list, grouped by the keys of the reply's "data"
 * object. loadData first replays the reply cached in SharedPreferences, then POSTs the login token
 * with type "toother" and bystatus "1" to UrlEntry.WORK_TASK_URL. A type 1 reply is parsed by
 * getDTOArray and stored as the new cache, type -1 wipes the saved login and opens LoginActivity,
 * and type 0 shows the server message. getDTOArray rebuilds the parallel group and childJson
 * lists, which the inner adapter and the child click handler read by position. Nothing loads until
 * a caller or the pull-to-refresh gesture calls loadData.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.WorkTaskDetailActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.WorkTaskEntry;
import com.evnelor.forestactivity.ui.ExpendableXListView;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A RelativeLayout rather than a Fragment: it inflates its layout into itself and registers as the
 * list's listener, so the list calls back onRefresh and onLoadMore.
 */
public class WorkTastMySendFragment extends RelativeLayout implements ExpendableXListView.IXListViewListener {

    private ExpendableXListView mXlistView;

    /**
     * group.get(i) is the header label of group i and childJson.get(i) holds its tasks;
     * getDTOArray appends to both together, so the same index works for the adapter and the click
     * handler.
     */
    private List<String> group = new ArrayList<String>();
    private List<List<WorkTaskEntry>> childJson = new ArrayList<List<WorkTaskEntry>>();

    /**
     * Null until the first successful parse, which creates it and sets it on the list; later
     * parses reuse it.
     */
    private ContactsInfoAdapter expandableListAdapter;

    private Context mContext;

    private LayoutInflater mInflater;

    private SharedPreferences mSharedPreferences;
    private static final String WORK_TASK_SEND_LIST = "WORK_TASK_SEND_LIST";
    private static final String CONTENT = "CONTENT";

    public WorkTastMySendFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Inflates task_fragment with this view as parent, so the findViewById calls in initView
        // search that layout; initView must run after this.
        inflate(context, R.layout.task_fragment, this);
        // This file holds only the cached list reply under CONTENT.
        mSharedPreferences = mContext.getSharedPreferences(WORK_TASK_SEND_LIST, Context.MODE_PRIVATE);
        initView();
    }

    public WorkTastMySendFragment(Context context) {
        this(context, null);
    }

    public WorkTastMySendFragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // The layout's action bar and search view are hidden, leaving only the list.
        this.findViewById(R.id.action_bar_lay).setVisibility(View.GONE);
        this.findViewById(R.id.info_fragment_search_view).setVisibility(View.GONE);
        mXlistView = (ExpendableXListView) findViewById(R.id.info_framgment_xlistview);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pull-to-refresh on the list calls onRefresh here, which reruns loadData.
        mXlistView.setXListViewListener(this);
        mXlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosotion, int childPosotion, long arg4) {
                Intent intent = new Intent();
                // The positions come from the clicked row, so they index the same childJson the
                // adapter drew; the task id goes to WorkTaskDetailActivity as the "ID" extra.
                intent.putExtra("ID", childJson.get(groupPosotion).get(childPosotion).getId());
                intent.setClass(mContext, WorkTaskDetailActivity.class);
                mContext.startActivity(intent);
                // The return value reports the click as not handled; the detail screen is started
                // either way.
                return false;
            }
        });

    }

    /**
     * Two stages: the cached reply, if any, is drawn at once, then the server is asked and its
     * answer replaces the lists when it arrives.
     */
    public void loadData() {
        // getString defaults to "", so with no cache the replay is skipped and the list stays
        // empty until the server answers.
        if (!TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
            getDTOArray(mSharedPreferences.getString(CONTENT, ""));
        }
        // setProgressDialog has an empty body in this class, so no dialog appears while the
        // request runs.
        setProgressDialog(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("login_token", Utils.getLogin_token());
        params.addBodyParameter("type", "toother");
        params.addBodyParameter("bystatus", "1");
        HttpUtils http = new HttpUtils();
        // The request is asynchronous; loadData returns before any callback runs, so the replayed
        // cache is what shows in the meantime.
        http.send(HttpRequest.HttpMethod.POST, UrlEntry.WORK_TASK_URL, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("aaaa", " sendwork responseInfo.result = " + responseInfo.result);
                setProgressDialog(false);
                // The response is parsed for "type" and again for "message"; a reply without
                // "type" (no answer of the server) is handled as a failed load, which stops the
                // refresh header.
                if (ActionItems.getdatatoArray1(responseInfo.result).get("type") == null) {
                    onFailure(null, responseInfo.result);
                    return;
                }
                // ActionItems.getdatatoArray1 parses the whole reply once for each lookup; the
                // "type" value must be an integer string for parseInt.
                int type = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
                String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
                // Types other than -1, 0 and 1 match no case and only reach onLoad.
                switch (type) {
                    case -1: {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // This local shadows the cache field: in this branch the LOGIN_SP store is
                        // emptied and the task list cache is left as it was.
                        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor edit = mSharedPreferences.edit();
                        edit.putString("LOGIN_ID", "");
                        edit.putString("LOGIN_TOKEN", "");
                        edit.putString("UPTIME", "");
                        edit.putString("ROLE", "");
                        edit.putString("PHOTO", "");
                        // commit writes synchronously, so the cleared login is saved before
                        // LoginActivity starts.
                        edit.commit();
                        mContext.startActivity(intent);
                        break;
                    }
                    case 0:
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        // Parse first, then cache the raw reply; this exact string is what the
                        // next loadData replays before its own request.
                        getDTOArray(responseInfo.result);
                        SharedPreferences.Editor mEdit = mSharedPreferences.edit();
                        mEdit.putString(CONTENT, responseInfo.result);
                        mEdit.commit();
                        break;
                }
                // Runs after every matched or unmatched type, including -1 and 0, so the refresh
                // header stops whatever the server answered.
                onLoad();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                setProgressDialog(false);
                onLoad();
                Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
            }
        });
    }

    @SuppressLint("NewApi")
    public void getDTOArray(String jsonString) {
        try {
            // Both lists are cleared before parsing; if the JSON then fails to parse, the catch
            // below tells the list what is left of them.
            group.clear();
            childJson.clear();
            // "data" is an object of groups; an empty answer (no object) only empties the list.
            String result = jsonString.toString();
            // A reply without a "data" member makes jobj.get throw, and the catch runs with both
            // lists already cleared.
            JSONObject jobj = new JSONObject(result);
            if (jobj.get("data") instanceof JSONObject) {
                // Reparsing the value's text gives a separate JSONObject to iterate; each key
                // becomes one group whose value must be an array, or getJSONArray throws.
                JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
                Iterator<String> iter = jobj1.keys();
                while (iter.hasNext()) {
                    List<WorkTaskEntry> childJsonItem = new ArrayList<WorkTaskEntry>();
                    String key = iter.next();
                    JSONArray jArrData = jobj1.getJSONArray(key);
                    for (int i = 0; i < jArrData.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // then jobj2.toString() throws; the catch below drops the rest of the
                        // parse, keeping the groups read whole.
                        JSONObject jobj2 = jArrData.optJSONObject(i);
                        // A new Gson is built for every element; Gson fills WorkTaskEntry by
                        // matching JSON member names to its fields.
                        GsonBuilder gsonb = new GsonBuilder();
                        Gson gson = gsonb.create();
                        WorkTaskEntry mComNotifyEntry = gson.fromJson(jobj2.toString(), WorkTaskEntry.class);
                        childJsonItem.add(mComNotifyEntry);
                        Log.i("aaaa", " jobj2 = " + jobj2);
                    }
                    // Key and child list are appended only after the whole array has parsed, so a
                    // failure inside a group adds neither and both lists keep the same length.
                    group.add(key);
                    childJson.add(childJsonItem);
                }

                // setAdapter happens once; later calls only notify, which is enough because the
                // adapter reads the lists directly.
                if (expandableListAdapter == null) {
                    expandableListAdapter = new ContactsInfoAdapter();
                    mXlistView.setAdapter(expandableListAdapter);
                } else {
                    expandableListAdapter.notifyDataSetChanged();
                }
                // Every group is expanded after each parse, so all tasks show without tapping a
                // header.
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    mXlistView.expandGroup(i);
                }

                return;
            } else if (expandableListAdapter != null) {
                expandableListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The list is redrawn from whatever the lists hold after the failure.
            if (expandableListAdapter != null) expandableListAdapter.notifyDataSetChanged();
        }
    }

    private void setProgressDialog(boolean isShow) {
        // nothing to do
    }

    /**
     * Reads the enclosing view's group and childJson directly and keeps no copy, so any change to
     * those lists must be followed by notifyDataSetChanged before the list draws again.
     */
    class ContactsInfoAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childJson.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions and hasStableIds returns false, so ids carry no identity
            // across reloads.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childJson.get(groupPosition).size();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WorkTaskEntry mComNotifyEntry = new WorkTaskEntry();
            mComNotifyEntry = childJson.get(groupPosition).get(childPosition);
            // convertView is ignored and a new row is inflated on each call, so nothing from a
            // recycled row carries over.
            View view = mInflater.inflate(R.layout.info_fragment_list_item, null);
            TextView mTitle = (TextView) view.findViewById(R.id.info_list_name_text);
            TextView mInfo = (TextView) view.findViewById(R.id.info_list_type_text);
            TextView mType = (TextView) view.findViewById(R.id.info_list_type_text2);
            String title = mComNotifyEntry.getDesc();
            String info = mComNotifyEntry.getTitle();
            String type = mComNotifyEntry.getDead_days();
            mTitle.setText(title);
            mInfo.setText(info);
            mType.setText(type);
            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return group.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.info_select_group_item, null);
            ImageView mImageView = (ImageView) view.findViewById(R.id.info_select_group_image);
            // INVISIBLE hides the group image but keeps its space in the header.
            mImageView.setVisibility(View.INVISIBLE);
            TextView mInfo = (TextView) view.findViewById(R.id.info_select_group_text);
            mInfo.setText(group.get(groupPosition));
            // A group whose label equals the work_task_no_done string gets red text; each header
            // is freshly inflated, so the others keep the layout's color.
            if (group.get(groupPosition).equals(getResources().getString(R.string.work_task_no_done))) {
                mInfo.setTextColor(getResources().getColor(R.color.red));
            }
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Puts the current time, formatted with Chinese year, month and day characters, into the list
     * header and ends the refresh state; java.sql.Date extends java.util.Date, so SimpleDateFormat
     * still prints the time of day.
     */
    private void onLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mXlistView.setRefreshTime(str);
        mXlistView.stopRefresh();
    }
}
