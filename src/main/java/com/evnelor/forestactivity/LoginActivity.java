package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：保存登录信息，开启定位服务，进入主界面
 */
public class LoginActivity extends Activity {
	private EditText comCodeEdit, userEdit, passwordEdit;
	private LeProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		comCodeEdit = (EditText) findViewById(R.id.login_edit_com_code);
		userEdit = (EditText) findViewById(R.id.login_edit_user);
		passwordEdit = (EditText) findViewById(R.id.login_edit_password);
		userEdit.setText(getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS)
				.getString("LOGIN_USER_PHONE", ""));
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String user = userEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog = LeProgressDialog.getProgressDialog(this, R.string.login_loading, true);
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("enterprise_code", comCodeEdit.getText().toString().trim());
		params.addBodyParameter("username", user);
		params.addBodyParameter("password", password);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlEntry.USER_LOGIN_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mProgressDialog.dismiss();
						Map<String, String> map = ActionItems.getdatatoArray1(responseInfo.result);
						if ("1".equals(map.get("type"))) {
							try {
								saveLogin(new JSONObject(responseInfo.result).getJSONObject("data"));
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							Toast.makeText(LoginActivity.this, R.string.login_succes, Toast.LENGTH_SHORT).show();
							// 新的会话：定位服务重新启动，读入新的login_token
							ActionItems.dingweistopServices(LoginActivity.this);
							ActionItems.dingweistartServices(LoginActivity.this);
							startActivity(new Intent(LoginActivity.this, MainActivity.class));
							finish();
						} else {
							Toast.makeText(LoginActivity.this, map.get("message"), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mProgressDialog.dismiss();
						Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** 保存登录信息：Utils、LOGIN_SP和GlobalUtils **/
	private void saveLogin(JSONObject data) throws JSONException {
		String token = data.getString("login_token");
		String id = data.getString("id");
		String uptime = data.getString("uptime");
		String name = data.getString("name");
		String role = data.getString("role");
		String photo = data.getString("photo");
		String phone = data.getString("phone");
		Utils.setLogin_token(token);
		Utils.setUserId(id);
		Utils.setUptime(uptime);
		Utils.setLogin_name(name);
		Utils.setLogin_role(role);
		Utils.setImg_url(photo);
		Utils.setLogin_userphone(phone);
		SharedPreferences.Editor editor = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS).edit();
		editor.putString("LOGIN_ID", id);
		editor.putString("LOGIN_TOKEN", token);
		editor.putString("UPTIME", uptime);
		editor.putString("ROLE", role);
		editor.putString("PHOTO", photo);
		editor.putString("LOGIN_NAME", name);
		editor.putString("BUMEN", data.getString("department_name"));
		editor.putString("LOGIN_USER_PHONE", phone);
		editor.commit();
		GlobalUtils app = (GlobalUtils) getApplication();
		app.setLogin_token(token);
		app.setUserId(id);
		app.setUptime(uptime);
		app.setLogin_name(name);
		app.setLogin_role(role);
		app.setImg_url(photo);
	}
}
