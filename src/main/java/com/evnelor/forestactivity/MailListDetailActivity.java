package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录联系人详情：姓名、部门、企业、电话、角色；点电话拨号，可给他派任务
 */
public class MailListDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_list_detail_activity);
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.action_bar_title_text)).setText(R.string.address_main_title);
		findViewById(R.id.action_bar_new).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.mail_detail_name)).setText(intent.getStringExtra("NAME"));
		((TextView) findViewById(R.id.mail_detail_des)).setText(intent.getStringExtra("DEPATMENT"));
		((TextView) findViewById(R.id.mail_detail_title)).setText(intent.getStringExtra("PRISE"));
		((TextView) findViewById(R.id.mail_detail_phone)).setText(intent.getStringExtra("PHONE"));
		((TextView) findViewById(R.id.mail_list_detail_depatment)).setText(intent.getStringExtra("DEPATMENT"));
		((TextView) findViewById(R.id.mail_detail_role)).setText(intent.getStringExtra("ROLE"));
		findViewById(R.id.mail_detail_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + intent.getStringExtra("PHONE"))));
			}
		});
		// 给他派任务：新建任务页面的接收人为此人
		findViewById(R.id.mail_detail_assigned_task).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent task = new Intent();
				task.setClassName(MailListDetailActivity.this, "com.evnelor.forestactivity.WorkTaskNewActivity");
				task.putExtra("receiveId", intent.getStringExtra("RECEIVEID"));
				task.putExtra("checkName", intent.getStringExtra("NAME"));
				startActivity(task);
			}
		});
	}
}
