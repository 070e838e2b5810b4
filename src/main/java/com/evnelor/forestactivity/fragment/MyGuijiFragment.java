/*
 * A screen for picking a day and viewing that day's track. The date label starts at today and is
 * changed through DatePickerFragment. The view button calls downData, which posts the saved login
 * id and token together with the label's date. On a type 1 reply, getDTOArray reads each
 * employee's hour and kilometre totals and every coordinate pair, then opens GuiJiMap with the
 * points and both totals. A type -1 reply clears the stored login and opens the login screen; the
 * back button swaps in HomeFragment through MainActivity.
 */
package com.evnelor.forestactivity.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.GuijiPoint;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.guijimap.GuiJiMap;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGuijiFragment extends Fragment{

	private TextView timeview;
	private WebView webView;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private String date;
	private Context mContext;
	private LeProgressDialog mProgressDialog;
	/**
	 * Points of the last load. The list is cleared at the start of each parse and passed whole to
	 * the map intent, which stores it as a Serializable ArrayList extra.
	 */
	private ArrayList<GuijiPoint> list = new ArrayList<GuijiPoint>();
	private Button guiji_look_btn;
	/**
	 * Hour and kilometre text for the map screen. Both are reset to null on each parse, so a day
	 * without these values sends null extras.
	 */
	private String youxiaoshijian;
	private String youxiaojuli;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here and set again in onCreateView; both hold the hosting activity.
		mContext = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();	
		View view = inflater.inflate(R.layout.myguijidate_fragment, null);
		TextView rightbtn = (TextView)view.findViewById(R.id.action_bar_new);
		rightbtn.setVisibility(View.INVISIBLE);
		TextView centertext = (TextView) view.findViewById(R.id.action_bar_title_text);
		centertext.setVisibility(View.VISIBLE);
		centertext.setText(R.string.people_guiji);
		TextView backBtn = (TextView) view.findViewById(R.id.action_bar_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
	
				// Only a MainActivity host can switch content; under any other host the tap does
				// nothing.
				Fragment defaltFragment = new HomeFragment();
				if ((getActivity()!=null)) {					
					if (getActivity() instanceof MainActivity) {
						MainActivity fca = (MainActivity) getActivity();
						fca.switchContent(defaltFragment);
					}
				}
			
			}

		});
		View view1 = view.findViewById(R.id.work_guiji_linerlayout);
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This fragment is set as the picker's target so that onDateSet can write straight
				// into timeview.
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.setTargetFragment(MyGuijiFragment.this, 0);
				newFragment.show(getFragmentManager(), "datePicker");
				
			}
		});
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The label starts at today in yyyy-MM-dd form, the same form onDateSet writes. downData
		// sends the label text as showDate.
		date = sdf.format(new java.util.Date());
		timeview = (TextView) view.findViewById(R.id.guiji_time_text);
		timeview.setText(date);
		guiji_look_btn = (Button) view.findViewById(R.id.guiji_look_btn);
		guiji_look_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				downData();
			}	
		});
		return view;
	}
	
	/**
	 * When no token is stored, no request is sent and no message is shown. Otherwise it shows the
	 * dialog and posts the id, the token and the trimmed label date.
	 */
	private void downData(){
		SharedPreferences mSharedPreferences = getActivity()
				.getSharedPreferences(
						"LOGIN_SP",
						Context.MODE_MULTI_PROCESS);
		if (TextUtils.isEmpty(mSharedPreferences.getString(
				"LOGIN_TOKEN",""))) {
		} else {	
			setProgressDialog(true);	
			String login_id = mSharedPreferences.getString(
					"LOGIN_ID", "");
			String login_token = mSharedPreferences.getString(
					"LOGIN_TOKEN", "");
				RequestParams params = new RequestParams();
				params.addBodyParameter("login_token",login_token );
				params.addBodyParameter("employee_id",login_id);
				params.addBodyParameter("showDate", timeview.getText().toString().trim());
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,UrlEntry.COM_ZUOBIAOXIANGQING, params,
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
						// A reply that arrives after the fragment has left its activity is
						// dropped, since getActivity is then null.
						if (getActivity() == null) {
							return;
						}
						System.out.println(responseInfo.result);
						int i=Integer.parseInt(ActionItems.getdatatoArray1(responseInfo.result).get("type"));		
	    				String message=ActionItems.getdatatoArray1(responseInfo.result).get("message");
	    				switch (i) {
						case -1: {
							setProgressDialog(false);
							 Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		    				 Intent intent = new Intent(mContext ,LoginActivity.class);
		    				 // Blanks the same five LOGIN_SP fields that MailListNoCompairFragment
		    				 // clears, then opens the login screen.
		    				 SharedPreferences mSharedPreferences = mContext
										 .getSharedPreferences(
												 "LOGIN_SP",
													 Context.MODE_MULTI_PROCESS);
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
						case 0:
							setProgressDialog(false);
	    					 Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
							break;
						// For type 1 the dialog stays up until getDTOArray closes it, also on a
						// parse error.
						case 1:
							getDTOArray(responseInfo.result);
							break;
	    				}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						setProgressDialog(false);
						Toast.makeText(getActivity(), "获取数据失败，请检查网络", Toast.LENGTH_LONG).show();
					}
				});
			
	
		}

	}
	
	@SuppressWarnings("unchecked")
	public void getDTOArray(String jsonString) {
		// Resets the points and both totals first, so nothing from a previously viewed day carries
		// over.
		list.clear();
		youxiaoshijian = null;
		youxiaojuli = null;
		// Empty arrays become empty strings so missing data can be detected below
		String s = jsonString.replace("[]", "''"); 
		try {
			JSONObject jobj = new JSONObject(s);
			// Worked example: {"type":1,"data":[]} becomes {"type":1,"data":''}. The org.json
			// parser accepts single-quoted strings, so data reads as an empty string and the
			// no-track message is shown.
			if (!(jobj.get("data").toString()==""||jobj.get("data").toString().equals(""))) {
				JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
				if (!(jobj1.get("kqzbList").toString()==""||jobj1.get("kqzbList").toString().equals(""))) {
					// employeeList must parse as an object keyed per employee; any other shape
					// throws into the catch below.
					JSONObject jobemployee = new JSONObject(jobj1.get("employeeList").toString());
					Iterator<String> iter = jobemployee.keys();
					// With several employees, the last one holding each value wins; a value
					// missing or null for this day stays empty.
					while (iter.hasNext()) {
						String key = iter.next();
						JSONObject youxiaodata = jobemployee.getJSONObject(key);
						// opt gives JSONObject.NULL for a JSON null, and isNull is also true for
						// an absent key, so either case skips the value. For example, a
						// zaigangxiaoshi of 3.5 gives 3.5小时.
						if (!(youxiaodata.opt("zaigangxiaoshi")==JSONObject.NULL||youxiaodata.isNull("zaigangxiaoshi"))) {
							  youxiaoshijian=youxiaodata.getString("zaigangxiaoshi")+"小时";
						}
						if (!(youxiaodata.opt("zaiganggongli")==JSONObject.NULL||youxiaodata.isNull("zaiganggongli"))) {
							youxiaojuli=youxiaodata.getString("zaiganggongli")+"公里";
					   }				
			}
				    // Each key of kqzbList holds an array of two-element arrays. Element 0 goes to
				    // setJingdu and element 1 to setWeidu. Points from all keys are appended in
				    // key iteration order, so [["116.3","39.9"]] adds one point.
				    JSONObject jobj2 = new JSONObject(jobj1.get("kqzbList").toString());
					Iterator<String> iter1 = jobj2.keys();		
					while (iter1.hasNext()) {
						String key = iter1.next();
						JSONArray jArrData = jobj2.getJSONArray(key);
							for (int i=0;i < jArrData.length();i++) {
								System.out.println(jArrData.optJSONArray(i));
								JSONArray jArrDataguiji = jArrData.optJSONArray(i);
								GuijiPoint pt1 = new GuijiPoint();
								// A non-numeric or missing coordinate throws and aborts the whole
								// load; the catch below closes the dialog and tells the user.
								pt1.setJingdu(Double.parseDouble(jArrDataguiji.optString(0)));
								pt1.setWeidu(Double.parseDouble(jArrDataguiji.optString(1)));
								list.add(pt1);
							}							
						}
					// The dialog closes before the map opens; the intent carries the points and
					// both totals, either total possibly null.
					setProgressDialog(false);
					Intent intent = new Intent(getActivity(),GuiJiMap.class);
					intent.putExtra("list", list);
					intent.putExtra("shijian", youxiaoshijian);
					intent.putExtra("juli", youxiaojuli);
					startActivity(intent);				
					}
				else {
					setProgressDialog(false);
					Toast.makeText(getActivity(), "您当天没有轨迹信息！", Toast.LENGTH_SHORT).show();
				}
			} else {
				setProgressDialog(false);
				Toast.makeText(getActivity(), "您当天没有轨迹信息！", Toast.LENGTH_SHORT).show();
			}							 
		} catch (Exception e) {
			e.printStackTrace();
			setProgressDialog(false);
			Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Same show-or-close logic as the list screen, but the dialog is built on getActivity() rather
	 * than the stored context.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(getActivity(),
					R.string.xlistview_header_hint_loading, true);

			if (mProgressDialog != null) {

				mProgressDialog.show();
			}
		}
	}

	/**
	 * A static nested class, so the framework can recreate it without an outer instance. It
	 * reaches its caller only through getTargetFragment, which is cast to MyGuijiFragment.
	 */
	public static class DatePickerFragment extends DialogFragment 
    implements DatePickerDialog.OnDateSetListener {
		int _year = 1970,_month=0,_day=0;
 

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog opens on today's date, not on the date currently shown in the label.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        _year = year;
        // DatePicker months run from 0 to 11, hence the +1. A monthOfYear of 2 and a dayOfMonth of
        // 5 give a label ending in -03-05.
        _month = monthOfYear + 1;
        _day = dayOfMonth;
       	((MyGuijiFragment) getTargetFragment()).timeview.setText(""+_year+"-"+pad(_month)+"-"+pad(_day));
        Log.i("", "year="+year+",monthOfYear="+monthOfYear+",dayOfMonth="+dayOfMonth);
    }
 
    private String getValue() {
        return ""+_year+_month+_day;
    }
 
    /**
     * Pads one-digit values with a zero: 3 gives 03 and 12 stays 12. The month and day passed in
     * are always positive.
     */
    private String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
}

}
