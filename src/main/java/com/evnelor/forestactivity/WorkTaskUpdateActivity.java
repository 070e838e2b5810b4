/*
 * Edits an existing work task on the same layout as the create screen. The form is prefilled from
 * the launching Intent's extras, and the result is POSTed with the task id, the unchanged status
 * and an empty comment. The deadline arrives as text, is cut to its first 16 characters, and is
 * split by fixed offsets into the m* fields that drive the date/time dialog. Choosing a time
 * rewrites timeText, and the send button takes the form's current values. The recipient can be
 * replaced through InfoSelectorActivity, which receives the current receiveId. Server replies
 * follow the same "type" and "success" handling as task creation.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Editing screen for a single task, identified by the taskId extra.
 */
public class WorkTaskUpdateActivity extends ActionItems {
    
    private static final int REQUEST_CODE = 200;
    private static final int DATE_DIALOG_ID = 1;
    
    private EditText titleText, contentText;
    private LeProgressDialog mProgressDialog;
    private TextView timeText, nameText;
    
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private View sendView;
    /**
     * The prefilled task state: status is sent back as it arrived, taskId becomes the "id"
     * parameter, and time is the 16-character deadline.
     */
    private String receiveId, checkName, time, taskId, status, title, content;
    
    public WorkTaskUpdateActivity() {
        super("");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the create screen's layout, so the view ids below match that form.
        setContentView(R.layout.activity_info_new_work_task);
        initResource();
    }
    
    private void initResource()
    {
        Intent intent = getIntent();
        
        // action bar
        TextView titleBtn = (TextView) findViewById(R.id.action_bar_title_text);
        // Only the title is changed; the "new" slot is not hidden first here, and it is relabelled
        // as send below.
        titleBtn.setText(R.string.work_detail_update_title_btn);
        
        TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        View timeView = findViewById(R.id.work_task_new_select_time);
        TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
        sendBtn.setText(R.string.com_new_send_btn_text);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // The recipient is not checked, because it comes prefilled from the extras; only
                // the deadline, the title and the trimmed content are required.
                if (TextUtils.isEmpty(timeText.getText().toString())) {
                    Toast.makeText(WorkTaskUpdateActivity.this,
                                   R.string.com_new_send_cast_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                else if (titleText.getText().toString().trim().length() < 1) {
                    Toast.makeText(WorkTaskUpdateActivity.this,
                                   R.string.com_new_title_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                else if (contentText.getText().toString().trim().length() < 1) {
                    Toast.makeText(WorkTaskUpdateActivity.this,
                                   R.string.com_new_content_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                // Submits straight away with the current field values.
                upData();
            }
        });
        
        sendView = findViewById(R.id.new_info_send_view);
        sendView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(WorkTaskUpdateActivity.this, InfoSelectorActivity.class);
                // The current recipient is passed to the selector under "receiveId", the same key
                // the selector's reply is read with.
                intent.putExtra("receiveId", receiveId);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        
        timeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                showDialog(DATE_DIALOG_ID);
            }
        });
        
        timeText = (TextView) findViewById(R.id.info_new_time_text);
        nameText = (TextView) findViewById(R.id.info_new_send_text);
        titleText = (EditText) findViewById(R.id.com_notify_title);
        contentText = (EditText) findViewById(R.id.com_notify_content);
        
        if (intent != null) {
            // The extra keys here use underscores (receive_id, receive_name, dead_line), unlike
            // the camel-case keys the selector uses.
            receiveId = intent.getStringExtra("receive_id");
            checkName = intent.getStringExtra("receive_name");
            time = intent.getStringExtra("dead_line");
            // Keeps "yyyy-MM-dd HH:mm" and drops anything after the minutes, such as seconds; the
            // dead_line text must be at least 16 characters long.
            time = time.substring(0, 16);
            status = intent.getStringExtra("status");
            taskId = intent.getStringExtra("taskId");
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            nameText.setText(checkName);
            // The prefilled deadline already satisfies the send check, so an edit can be sent
            // without opening the picker.
            timeText.setText(time);
            titleText.setText(title);
            contentText.setText(content);
        }
        
        Calendar.getInstance();
        // the picker starts at the task's deadline, "yyyy-MM-dd HH:mm"
        mYear = Integer.parseInt(time.substring(0, 4));
        // Characters 5–6 hold the month, and the 1 is subtracted to match the zero-based picker.
        // For example, "03" gives mMonth 2.
        mMonth = Integer.parseInt(time.substring(5, 7)) - 1;
        mDay = Integer.parseInt(time.substring(8, 10));
        // Fixed offsets assume zero-padded fields: positions 8–9 are the day, 11–12 the hour and
        // 14–15 the minute.
        mHour = Integer.parseInt(time.substring(11, 13));
        mMinute = Integer.parseInt(time.substring(14, 16));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK replaces the recipient; the taskId and the other prefilled fields are not
        // touched.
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
    
    /**
     * Stores the confirmed values so that the next onPrepareDialog reopens the picker at them,
     * then rewrites timeText.
     */
    private DateTimePickerDialog.OnDateSetListener mDateSetListener = new DateTimePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth,
                              TimePicker timeview, int hourOfDay, int minute)
        {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            mHour = hourOfDay;
            mMinute = minute;
            updateDisplay();
            timeText.setText(updateDisplay());
        }
    };
    
    /**
     * Only the hour and minute are padded here; for example, mMonth 2, mDay 5, mHour 9, mMinute 7
     * gives "Y-3-5 09:07".
     */
    private String updateDisplay()
    {
        return mYear + "-" + (mMonth + 1) + "-" + mDay + " " + pad(mHour) + ":"
                + pad(mMinute);
    }
    
    /**
     * Adds a leading zero to values 0–9, for example 5 becomes "05".
     */
    private static String pad(int value)
    {
        if (value >= 10)
            return String.valueOf(value);
        else
            return "0" + String.valueOf(value);
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Unknown ids yield null; the dialog is created once and then reused by the Activity.
        DateTimePickerDialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DateTimePickerDialog(this,
                                                  mDateSetListener,
                                                  mYear,
                                                  mMonth,
                                                  mDay,
                                                  mHour,
                                                  mMinute,
                                                  false);
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DateTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay, mHour, mMinute);
                break;
        }
    }
    
    private void upData()
    {
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("login_token", Utils.getLogin_token());
        params.addBodyParameter("receive_id", receiveId);
        // taskId tells the server which task to change; status is resent as received, and comment
        // is always empty.
        params.addBodyParameter("id", taskId);
        params.addBodyParameter("title", titleText.getText().toString().trim());
        params.addBodyParameter("content", contentText.getText().toString().trim());
        // Either the trimmed original deadline or the last picker result, in updateDisplay's
        // format.
        params.addBodyParameter("dead_line", timeText.getText().toString());
        params.addBodyParameter("status", status);
        params.addBodyParameter("comment", "");
        
        HttpUtils http = new HttpUtils();
        // Asynchronous POST to the update endpoint; the result arrives in the callbacks below.
        http.send(HttpRequest.HttpMethod.POST,
                  UrlEntry.WORK_TASK_UPDATE_URL,
                  params,
                  new RequestCallBack<String>() {
                      
                      @Override
                      public void onStart()
                      {
                          
                      }
                      
                      @Override
                      public void onLoading(long total, long current, boolean isUploading)
                      {
                          
                      }
                      
                      @Override
                      public void onSuccess(ResponseInfo<String> responseInfo)
                      {
                          // Closes any progress dialog before the reply is examined.
                          setProgressDialog(false);
                          Log.i("aaaa",
                                " task add  responseInfo.result = "
                                        + responseInfo.result);
                          // A missing "type" is handled like a transport failure, through
                          // onFailure with a null error.
                          if (getdatatoArray(responseInfo.result).get("type") == null) {
                              onFailure(null, responseInfo.result);
                              return;
                          }
                          int type = Integer.parseInt(getdatatoArray(responseInfo.result)
                                  .get("type"));// 0具体错误1有结果-1未登陆或登陆超时
                          String message = getdatatoArray(responseInfo.result)
                                  .get("message");
                          // The same dispatch as task creation: 1 checks "success", 0 shows the
                          // server message, -1 shows it, calls relogin and closes this screen, and
                          // any other code is ignored.
                          switch (type) {
                              case 1:
                                  getDTOArray(responseInfo.result);
                                  break;
                              case 0:
                                  Toast.makeText(getApplicationContext(), message,
                                                 Toast.LENGTH_LONG)
                                          .show();
                                  break;
                              case -1:
                                  Toast.makeText(getApplicationContext(), message,
                                                 Toast.LENGTH_LONG)
                                          .show();
                                  relogin();
                                  finish();
                                  break;
                              default:
                                  break;
                          }
                      }
                      
                      @Override
                      public void onFailure(HttpException error, String msg)
                      {
                          setProgressDialog(false);
                          Toast.makeText(WorkTaskUpdateActivity.this,
                                         R.string.loading_fail,
                                         Toast.LENGTH_LONG).show();
                      }
                  });
        
    }
    
    /**
     * 检查返回结果是否成功，成功则关闭页面
     * 
     * @param jsonString
     */
    @SuppressLint("NewApi")
    public void getDTOArray(String jsonString)
    {
        
        // Parse errors and a missing "success" key are only printed, so the form stays open with
        // no toast.
        try {
            
            JSONObject jsonObject = new JSONObject(jsonString);
            // A "success" of "1", or a numeric 1 that getString turns into text, closes the screen
            // after the success toast.
            if (jsonObject != null && jsonObject.getString("success").equals("1")) {
                Toast.makeText(WorkTaskUpdateActivity.this,
                               R.string.com_new_send_success,
                               Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_LONG).show();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Always closes and forgets the current dialog; with true, a new one is created and shown if
     * getProgressDialog returns one.
     */
    private void setProgressDialog(boolean isShow)
    {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        
        mProgressDialog = null;
        if (isShow) {
            mProgressDialog = LeProgressDialog.getProgressDialog(this,
                                                                 R.string.login_loading,
                                                                 true);
            
            if (null != mProgressDialog) {
                mProgressDialog.show();
            }
        }
    }
}
