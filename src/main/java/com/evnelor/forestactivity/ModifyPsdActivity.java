/*
 * Lets the signed-in user change the password. onCreate wires the back button to finish and the
 * action-bar done button to modifyPsd. modifyPsd checks the three fields locally, then posts the
 * login token with the old and new passwords to UrlEntry.Update_USER_PSD_URL, where the server
 * checks the old one. The reply is turned into a map by ActionItems.getdatatoArray1; its "message"
 * is shown as a toast and its "type" decides what happens next. mProgressDialog is created and
 * shown before each send, and both callbacks dismiss it.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 修改密码：原密码由服务器核对
 */
public class ModifyPsdActivity extends Activity {
	private EditText mOldPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmEdit;
	private LeProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_psd);
		mOldPwdEdit = (EditText) findViewById(R.id.ModifyPassword_edit_old_pwd);
		mNewPwdEdit = (EditText) findViewById(R.id.ModifyPassword_edit_new_pwd);
		mConfirmEdit = (EditText) findViewById(R.id.ModifyPassword_edit_confirm);
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.up_password_title_text);
		findViewById(R.id.action_bar_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView mDoneView = (TextView) findViewById(R.id.action_bar_new);
		mDoneView.setText(R.string.setting_fragment_done);
		mDoneView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPsd();
			}
		});
	}

	/**
	 * Checks run in the order old, new, confirm and stop at the first empty field, so only one
	 * error marker is shown at a time. The old password is never compared locally because the
	 * server checks it.
	 */
	private void modifyPsd() {
		for (EditText edit : new EditText[] { mOldPwdEdit, mNewPwdEdit, mConfirmEdit }) {
			if (TextUtils.isEmpty(edit.getText().toString())) {
				edit.setError(getString(R.string.up_password_edit_hint_title_text));
				return;
			}
		}
		// The confirm text must equal the new password exactly. Nothing is trimmed, so "abc " and
		// "abc" count as different.
		if (!mNewPwdEdit.getText().toString().equals(mConfirmEdit.getText().toString())) {
			mConfirmEdit.setError(getString(R.string.up_password_edit_confirm_panduan));
			return;
		}
		// A new dialog is made on every valid tap and stored in the field that both callbacks
		// dismiss.
		mProgressDialog = LeProgressDialog.getProgressDialog(this, R.string.loading, true);
		mProgressDialog.show();
		RequestParams params = new RequestParams();
		// The token and both passwords go in the POST body as form parameters under the names the
		// server reads.
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("old_password", mOldPwdEdit.getText().toString());
		params.addBodyParameter("new_password", mNewPwdEdit.getText().toString());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlEntry.Update_USER_PSD_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mProgressDialog.dismiss();
						Map<String, String> map = ActionItems.getdatatoArray1(responseInfo.result);
						Toast.makeText(ModifyPsdActivity.this, map.get("message"), Toast.LENGTH_LONG).show();
						// Type "1" closes the screen. "-1" means the token has expired. Any other
						// type only shows the message and leaves the form filled for another try.
						if ("1".equals(map.get("type"))) {
							finish();
						} else if ("-1".equals(map.get("type"))) { // Token过期
							// The saved login id and token are blanked and committed before the
							// login screen opens, so a later start cannot reuse the expired token.
							// This activity is not finished and stays in the back stack.
							SharedPreferences.Editor edit = getSharedPreferences("LOGIN_SP",
									Context.MODE_MULTI_PROCESS).edit();
							edit.putString("LOGIN_ID", "");
							edit.putString("LOGIN_TOKEN", "");
							edit.commit();
							startActivity(new Intent(ModifyPsdActivity.this, LoginActivity.class));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure only a generic message is shown, and the entered
						// text stays for a retry.
						mProgressDialog.dismiss();
						Toast.makeText(ModifyPsdActivity.this, R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}
}
