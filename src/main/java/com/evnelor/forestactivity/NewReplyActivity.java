/*
 * Collects one quick-reply phrase, inserts it through the content resolver at
 * QuickReplyTableMetaData.CONTENT_URI and closes. The back button closes without saving anything.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evnelor.forestactivity.provider.PatrolProviderMetaData.QuickReplyTableMetaData;

/**
 * 新建常用回复：保存到QuickReplyProvider
 */
public class NewReplyActivity extends Activity {
	private EditText mReplyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_new_reply);
		mReplyEdit = (EditText) findViewById(R.id.setting_new_reply);
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.setting_fragment_newreply);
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
				// The text is trimmed first, so input made only of spaces counts as empty and gets
				// an error on the field instead of being saved.
				String content = mReplyEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					mReplyEdit.setError(getString(R.string.setting_fragment_hint));
					return;
				}
				ContentValues values = new ContentValues();
				values.put(QuickReplyTableMetaData.CONTENT, content);
				// Each new row gets status 1 next to its content, and the screen closes right
				// after the insert.
				values.put(QuickReplyTableMetaData.STATUS, 1);
				getContentResolver().insert(QuickReplyTableMetaData.CONTENT_URI, values);
				finish();
			}
		});
	}
}
