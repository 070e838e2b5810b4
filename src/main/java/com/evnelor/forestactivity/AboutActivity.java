/*
 * Shows an about screen: the body text comes from the "about" entry of the "ABOUT" preferences
 * when it is not empty, a label shows the installed version name, and the back button finishes the
 * activity. Each onCreate also inserts one fixed coordinate row through the shared
 * DataBaseHelper's ZuoBiaoEntry DAO. The link and call handlers both go through dialog, which
 * starts a browser view or a phone call only after the positive button is pressed.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.googlegps.ZuoBiaoEntry;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class AboutActivity extends Activity {

	private TextView titletext;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		titletext=(TextView) findViewById(R.id.action_bar_title_text);
		text=(TextView) findViewById(R.id.text);
		titletext.setText("关于");


		SharedPreferences mSharedPreferences=getSharedPreferences("ABOUT", Activity.MODE_PRIVATE);

		// The layout's own text stays when the stored value is missing or empty, because getString
		// then falls back to the empty string.
		if(!TextUtils.isEmpty(mSharedPreferences.getString("about", ""))){
			text.setText(mSharedPreferences.getString("about", ""));
		}

		TextView backBtn = (TextView) this.findViewById(R.id.action_bar_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup throws, so the label then shows only its prefix.
		String nowCode="";
		try {
			nowCode=getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This local shadows the text field and points at the version label, not at the about
		// text.
		TextView text=(TextView)findViewById(R.id.banben);
		text.setText("当前版本：   "+nowCode);
		
		DataBaseHelper dbHelper = DataBaseHelper
				.getInstance(getApplicationContext());
		// Every onCreate creates a new row, so reopening the screen adds another identical entry;
		// a SQLException is only printed.
		try {
			Dao<ZuoBiaoEntry, Integer> zuobiaoDao = dbHelper.getZuoBiaoDao();
			ZuoBiaoEntry zuobiao=new ZuoBiaoEntry();
			zuobiao.setLat("34.81206833333333");
			zuobiao.setLng("113.65780166666667");
			zuobiao.setDwtime("2015-01-27 14:30:09");
			zuobiao.setType("1");
			zuobiaoDao.create(zuobiao);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获取当前程序的版本号
	 */
	private String getVersionName() throws Exception
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		return packInfo.versionName;
	}

	public void onClick(View v) {
		finish();
	}

	public void intenturl(View v){
		dialog("是否确定打开链接","uri");
	}
	public void callphone(View v){
		dialog("是否确定拨打电话","phone");
	}
	/**
	 * type is final so the listener can read it; "uri" opens the link with ACTION_VIEW, and any
	 * other value places a call with ACTION_CALL, which Android allows only with the call
	 * permission granted.
	 */
	protected void dialog(String message,final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(type.equals("uri")){
							Uri uri = Uri.parse("http://forest.vendor.example");  
							Intent it = new Intent(Intent.ACTION_VIEW, uri);  
							startActivity(it);
						}else{
							Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000"));
							startActivity(intent);
						}
						
					}
				});
		// A null listener makes the negative button just dismiss the dialog.
		builder.setNegativeButton("取消", null);
		builder.create().show();
    }
}
