/*
 * Shows a contact list sorted by the pinyin of each name, as a RelativeLayout that loads its own
 * data. The constructor inflates the layout, wires the list and submits a task to ThreadPoolUtils
 * that calls loadData(false). loadData serves the JSON cached under CONTENT in the MAIL_LIST
 * preferences when present; otherwise it posts the login token to UrlEntry.MAIL_LIST_URL and
 * caches a type 1 reply. getDTOArray parses the JSON and filledData builds SortModel rows, which
 * MyHandler sorts and binds to a new SortAdapter. Pull-to-refresh calls loadData(true) to force
 * the request, and tapping a row opens MailListDetailActivity.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MailListDetailActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.adapter.SortAdapter;
import com.evnelor.forestactivity.entity.MailListEntry;
import com.evnelor.forestactivity.entity.SortModel;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.test.ThreadPoolUtils;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.XListView;
import com.evnelor.forestactivity.util.CharacterParser;
import com.evnelor.forestactivity.util.PinyinComparator;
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailListCompairFragment extends RelativeLayout implements XListView.IXListViewListener {

    /**
     * Name of the private preferences file that holds the last successful mail list response.
     */
    private static final String MAIL_LIST = "MAIL_LIST";
    /**
     * Key of the raw response text in that file; loadData treats an empty or absent value as no
     * cache.
     */
    private static final String CONTENT = "CONTENT";

    private XListView sortListView = null;
    private LeProgressDialog mProgressDialog;
    private TextView dialog;
    private SortAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Rows on screen: reassigned by each successful getDTOArray, sorted in place by MyHandler and
     * read by position in the item click listener.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private String jsonArray = "";
    /**
     * Entries of the last parse; getDTOArray clears it first, so entries from an earlier response
     * are never mixed into the new rows.
     */
    private List<MailListEntry> mMailList = new ArrayList<MailListEntry>();
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Must exist before the load task is submitted, because getDTOArray sends to it as soon as
     * parsing ends.
     */
    private MyHandler myHandler;

    public void setJsonData(String jsonArr) {
    	jsonArray = jsonArr;
    }

    public MailListCompairFragment(Context context) {
        this(context, null);
    }

    public MailListCompairFragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: inflate before initView, which finds the list by id; preferences before
     * the load task, which reads them; handler before the task, which may send to it.
     */
    public MailListCompairFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        inflate(context, R.layout.com_mail_compair_fragment, this);
        mSharedPreferences = mContext.getSharedPreferences(MAIL_LIST, Context.MODE_PRIVATE);
        initView();
        myHandler = new MyHandler();
        // The first load runs on a pool thread; on the cache path getDTOArray runs there too and
        // hands its rows over through myHandler.
        ThreadPoolUtils.execute(new MyRunnable());
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        sortListView.setPullRefreshEnable(true);
        sortListView.setXListViewListener(this);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the list header occupies position 0
                MailListEntry mComNotifyEntry = SourceDateList.get(position - 1).getmMailList();
                // Contact fields go out as string-keyed extras; DEPATMENT carries
                // getDepartment_name here, while the search in MailListFragment sends
                // getDepartment_name_list under the same key.
                Intent intent = new Intent();
                intent.putExtra("NAME", mComNotifyEntry.getName());
                intent.putExtra("DEPATMENT", mComNotifyEntry.getDepartment_name());
                intent.putExtra("PRISE", mComNotifyEntry.getEnterprise_id());
                intent.putExtra("PHONE", mComNotifyEntry.getPhone());
                intent.putExtra("ROLE", mComNotifyEntry.getRole());
                intent.putExtra("RECEIVEID", mComNotifyEntry.getId());
                intent.setClass(mContext, MailListDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * isNetWork true always sends the request; false uses the cache and falls back to the request
     * only when CONTENT is empty, as on a first launch.
     */
    public void loadData(boolean isNetWork) {
        if (isNetWork || TextUtils.isEmpty(mSharedPreferences.getString(CONTENT, ""))) {
            // 首次加载在线程池里，对话框要在主线程创建
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    setProgressDialog(true);
                }
            });
            // The request body has two fields: the current login token and bydepartment set to
            // "0".
            RequestParams params = new RequestParams();
            params.addBodyParameter("login_token", Utils.getLogin_token());
            params.addBodyParameter("bydepartment", "0");
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, UrlEntry.MAIL_LIST_URL,
                    params, new RequestCallBack<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("aaaa", " mail responseInfo.result = " + responseInfo.result);
                    setProgressDialog(false);
                    // Integer.parseInt throws NumberFormatException if type is missing or not a
                    // decimal integer, and nothing in this callback catches it.
                    int type = Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));
                    String message = ActionItems.getdatatoArray1(responseInfo.result).get("message");
                    // Type 0 shows the server message, 1 parses and caches, and -1 clears the
                    // login and opens LoginActivity; any other value only reaches onLoad.
                    switch (type) {
                        case 0:
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            // The reply is cached even if parsing fails, because getDTOArray
                            // catches its own exceptions.
                            getDTOArray(responseInfo.result);
                            SharedPreferences.Editor mEdit = mSharedPreferences.edit();
                            mEdit.putString(CONTENT, responseInfo.result);
                            mEdit.commit();
                            break;
                        case -1:
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            // This local shadows the field and opens a separate LOGIN_SP file; the
                            // cached mail list in MAIL_LIST is left in place.
                            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            edit.putString("LOGIN_ID", "");
                            edit.putString("LOGIN_TOKEN", "");
                            edit.putString("UPTIME", "");
                            edit.putString("ROLE", "");
                            edit.putString("PHOTO", "");
                            edit.commit();
                            mContext.startActivity(intent);
                            break;
                    }
                    // Stamps the refresh time and closes the pull header for every type. onFailure
                    // only closes the header.
                    onLoad();
                }

                // Unlike onSuccess, the refresh time is not updated here, so the header keeps the
                // last successful time.
                @Override
                public void onFailure(HttpException error, String msg) {
                    setProgressDialog(false);
                    sortListView.stopRefresh();
                    Toast.makeText(mContext.getApplicationContext(), R.string.loading_fail,
                            Toast.LENGTH_LONG).show();
                }

            });
        } else {
            // Cache path: no dialog, no request and no onLoad, so the pull header is not touched.
            getDTOArray(mSharedPreferences.getString(CONTENT, ""));
        }
    }

    @SuppressLint("NewApi")
    public void getDTOArray(String jsonString) {
        try {
            mMailList.clear();
            JSONObject jobj = new JSONObject(jsonString);

            // The "data" value is turned back into text and parsed again as an array; a value that
            // is not an array throws here.
            JSONArray jArrData = new JSONArray(jobj.get("data").toString());
            for (int i = 0; i < jArrData.length(); i++) {
                JSONObject jobj2 = jArrData.optJSONObject(i);
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                MailListEntry mComNotifyEntry = gson.fromJson(jobj2.toString(), MailListEntry.class);
                mMailList.add(mComNotifyEntry);
            }

            SourceDateList = filledData(mMailList);
            // The message code is not examined; MyHandler reacts to every message the same way.
            myHandler.sendEmptyMessage(1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry becomes a SortModel whose sort letter is the upper-cased first pinyin character
     * if it is A to Z, otherwise "#". For example, pinyin beginning "z" gives "Z", and pinyin
     * beginning with a digit gives "#".
     */
    private List<SortModel> filledData(List<MailListEntry> mailList) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < mailList.size(); i++) {
            SortModel sortModel = new SortModel();

            String name = mailList.get(i).getName();
            sortModel.setName(name);
            sortModel.setmMailList(mailList.get(i));
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            Log.i("pinyin", name + "==" + pinyin);
            // Entries whose pinyin is empty are skipped, so the row count can be smaller than
            // mailList.size().
            if (pinyin.length() == 0) continue;
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

			mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * Any dialog on screen is dismissed first, so calling with true twice does not stack dialogs,
     * and false leaves mProgressDialog null.
     */
    private void setProgressDialog(boolean show) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        if (show) {
            mProgressDialog = LeProgressDialog.getProgressDialog(mContext, R.string.loading, true);
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    private void onLoad() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
        // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any Date.
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        sortListView.setRefreshTime(str);
        sortListView.stopRefresh();
    }

    /**
     * Built with the no-argument constructor, it uses the looper of the thread that runs the
     * view's constructor. dispatchMessage is overridden, so every message sorts and rebinds
     * whatever its code. SourceDateList is always assigned before the only send.
     */
    private class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // Sorting happens here on the handler thread, just before the list is bound.
            Collections.sort(SourceDateList, pinyinComparator);
            // Each load assigns a new list, so the adapter is bound to it: rows and taps read the same list.
            adapter = new SortAdapter(mContext, SourceDateList);
            sortListView.setAdapter(adapter);
        }

    }

    /**
     * Submitted once from the constructor; it loads from cache when possible.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            loadData(false);
        }

    }

    /**
     * Pull-to-refresh bypasses the cache.
     */
    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * Empty: the list loads in a single request, with no further pages.
     */
    @Override
    public void onLoadMore() {
    }
}
