/*
 * Creates a new work task: the screen collects a recipient, a deadline, a title and content, POSTs
 * them, and closes itself when the server reports success. The recipient comes from one of two
 * places. It can arrive in the launching Intent's "receiveId" and "checkName" extras, which also
 * disables the recipient picker, or it can come back from InfoSelectorActivity through
 * onActivityResult. The deadline is held in the five m* fields, which start at the current time.
 * The managed date/time dialog edits those fields, and the result is written into timeText, whose
 * text is sent as dead_line. The send button validates the form and opens the progress dialog,
 * then loadData's callback closes that dialog before it acts on the server's "type" code.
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
 * Screen for composing a task; the action bar's "new" slot is reused as its send button.
 */
public class WorkTaskNewActivity extends ActionItems {
    
    /**
     * Request code for the recipient selector; onActivityResult branches on resultCode alone.
     */
    private static final int REQUEST_CODE = 200;
    /**
     * Key for the Activity-managed dialog; showDialog, onCreateDialog and onPrepareDialog all
     * switch on this value.
     */
    private static final int DATE_DIALOG_ID = 1;
    
    private EditText titleText, contentText;
    private LeProgressDialog mProgressDialog;
    private TextView timeText, nameText;
    
    /**
     * Picker state shared by the dialog, its listener and updateDisplay; mMonth is zero-based, as
     * in Calendar.MONTH and DatePicker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private View sendView;
    /**
     * Both stay null until the Intent extras or the selector fill them, and send is refused while
     * receiveId is empty.
     */
    private String receiveId, checkName;
    
    public WorkTaskNewActivity() {
        super("");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info_new_work_task);
        initResource();
    }
    
    private void initResource()
    {
        Intent intent = getIntent();
        
        TextView new_btn = (TextView) findViewById(R.id.action_bar_new);
        // Hidden first, but the same view is fetched again below as sendBtn and made visible with
        // the send label.
        new_btn.setVisibility(View.INVISIBLE);
        
        // action bar
        TextView titleBtn = (TextView) findViewById(R.id.action_bar_title_text);
        titleBtn.setVisibility(View.VISIBLE);
        titleBtn.setText(R.string.work_task_new_title_text);
        
        TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Same view id as new_btn, so this relabelling and setVisibility(VISIBLE) override the
        // hiding above.
        TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
        sendBtn.setText(R.string.com_new_send_btn_text);
        sendBtn.setVisibility(View.VISIBLE);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Checks run in a fixed order and stop at the first failure, showing one toast:
                // recipient or deadline, then title, then content.
                if (TextUtils.isEmpty(receiveId) || TextUtils.isEmpty(timeText.getText().toString())) {
                    Toast.makeText(WorkTaskNewActivity.this,
                                   R.string.com_new_send_cast_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                else if (titleText.getText().toString().trim().length() < 1) {
                    Toast.makeText(WorkTaskNewActivity.this,
                                   R.string.com_new_title_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                else if (contentText.getText().toString().trim().length() < 1) {
                    Toast.makeText(WorkTaskNewActivity.this,
                                   R.string.com_new_content_lenth_text,
                                   Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog opens before the request starts; both onSuccess and onFailure close
                // it through setProgressDialog(false).
                setProgressDialog(true);
                loadData();
            }
        });
        
        sendView = findViewById(R.id.new_info_send_view);
        sendView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(WorkTaskNewActivity.this, InfoSelectorActivity.class);
                // The reply is handled in onActivityResult, which reads "receiveId" and
                // "checkName" from the returned extras.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        
        View timeView = findViewById(R.id.work_task_new_select_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // The first call builds the dialog in onCreateDialog, and every call, the first
                // included, refreshes it in onPrepareDialog.
                showDialog(DATE_DIALOG_ID);
            }
        });
        
        timeText = (TextView) findViewById(R.id.info_new_time_text);
        nameText = (TextView) findViewById(R.id.info_new_send_text);
        titleText = (EditText) findViewById(R.id.com_notify_title);
        contentText = (EditText) findViewById(R.id.com_notify_content);
        
        // Both extras must be non-empty; if only one is present, neither field is set and the
        // picker stays enabled.
        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("receiveId"))
                    && !TextUtils.isEmpty(intent.getStringExtra("checkName"))) {
                Log.i("aaaa", "receiveIds = " + receiveId + " , " + checkName);
                receiveId = intent.getStringExtra("receiveId");
                checkName = intent.getStringExtra("checkName");
                nameText.setText(checkName);
                // With the recipient fixed by the caller, the selector row no longer responds, so
                // the recipient cannot be changed here.
                sendView.setEnabled(false);
            }
        }
        
        // Seeds the picker with the current time only; timeText stays empty, so send is blocked
        // until the user confirms a time.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On RESULT_OK, data and its extras are used directly; any other result code, such as a
        // cancel, leaves the current recipient unchanged.
        switch (resultCode) {
            case RESULT_OK:
                Bundle bundle = data.getExtras();
                receiveId = bundle.getString("receiveId");
                checkName = bundle.getString("checkName");
                // Only the name is shown, while receiveId is what loadData sends.
                nameText.setText(checkName);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Called when the user confirms the date/time dialog; it stores all five values so that the
     * next onPrepareDialog reopens at this choice.
     */
    private DateTimePickerDialog.OnDateSetListener mDateSetListener = new DateTimePickerDialog.OnDateSetListener() {
                                                                        
                                                                        @Override
                                                                        public void onDateSet(DatePicker view, int year,
                                                                                int monthOfYear, int dayOfMonth,
                                                                                TimePicker timeview, int hourOfDay,
                                                                                int minute)
                                                                        {
                                                                            mYear = year;
                                                                            mMonth = monthOfYear;
                                                                            mDay = dayOfMonth;
                                                                            mHour = hourOfDay;
                                                                            mMinute = minute;
                                                                            updateDisplay();
                                                                            // The rendered string goes into timeText, which both
                                                                            // unblocks send and becomes the dead_line parameter.
                                                                            timeText.setText(updateDisplay());
                                                                        }
                                                                    };
    
    /**
     * The month is shifted to one-based and padded, and so are the hour and minute, but the day is
     * not. For example, mMonth 0, mDay 5, mHour 9, mMinute 7 gives "Y-01-5 09:07", where Y is the
     * year.
     */
    private String updateDisplay()
    {
        return mYear + "-" + pad(mMonth + 1) + "-" + mDay + " " + pad(mHour) + ":"
                + pad(mMinute);
    }
    
    /**
     * Adds a leading zero to single-digit values: 7 becomes "07", while 12 stays "12".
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
        // Any id other than DATE_DIALOG_ID returns null; the Activity caches the dialog it gets
        // back and reuses it on later showDialog calls.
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
        // The cached dialog would otherwise keep the values it was built with, so it is reset to
        // the current m* fields before each showing.
        switch (id) {
            case DATE_DIALOG_ID:
                ((DateTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay, mHour, mMinute);
                break;
        }
    }
    
    private void loadData()
    {
        RequestParams params = new RequestParams();
        // The login token comes from Utils, and receive_id is whatever the extras or the selector
        // supplied.
        params.addBodyParameter("login_token", Utils.getLogin_token());
        params.addBodyParameter("receive_id", receiveId);
        params.addBodyParameter("title", titleText.getText().toString().trim());
        params.addBodyParameter("content", contentText.getText().toString().trim());
        // Sent as displayed text, so updateDisplay's format is what the server receives.
        params.addBodyParameter("dead_line", timeText.getText().toString());
        
        HttpUtils http = new HttpUtils();
        // The request runs asynchronously, so the send handler returns at once and the result
        // arrives in one of the callbacks below.
        http.send(HttpRequest.HttpMethod.POST,
                  UrlEntry.WORK_TASK_NEW_URL,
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
                          // The dialog is closed before anything is parsed, so it is also gone on
                          // every branch below.
                          setProgressDialog(false);
                          Log.i("aaaa",
                                " task add  responseInfo.result = "
                                        + responseInfo.result);
                          // A reply with no "type" entry is handled like a network failure, by
                          // calling onFailure with a null error and the raw body.
                          if (getdatatoArray(responseInfo.result).get("type") == null) {
                              onFailure(null, responseInfo.result);
                              return;
                          }
                          // The reply is run through getdatatoArray again for each key it reads;
                          // "type" must be an integer string.
                          int type = Integer.parseInt(getdatatoArray(responseInfo.result)
                                  .get("type"));// 0具体错误1有结果-1未登陆或登陆超时
                          String message = getdatatoArray(responseInfo.result)
                                  .get("message");
                          // Code 1 hands the body to getDTOArray for the "success" check. Codes 0
                          // and -1 show the server's message, and -1 also calls relogin and closes
                          // this screen. Any other code does nothing.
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
                          Toast.makeText(WorkTaskNewActivity.this, R.string.loading_fail,
                                         Toast.LENGTH_LONG)
                                  .show();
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
        
        // A body that cannot be parsed, or one with no "success" key, ends in the catch, which
        // only prints the trace and leaves the screen open with no toast.
        try {
            
            JSONObject jsonObject = new JSONObject(jsonString);
            // getString turns a non-string value into text, so a numeric 1 matches "1" too. Any
            // other value shows the failure toast and keeps the form.
            if (jsonObject != null && jsonObject.getString("success").equals("1")) {
                Toast.makeText(WorkTaskNewActivity.this, R.string.com_new_send_success,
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
     * Any dialog that is showing is closed and the reference cleared; with isShow true, a fresh
     * dialog is built and shown.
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
            
            // getProgressDialog's result is null-checked before showing.
            if (null != mProgressDialog) {
                mProgressDialog.show();
            }
        }
    }
}
