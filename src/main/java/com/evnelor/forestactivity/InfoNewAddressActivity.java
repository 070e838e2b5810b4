/*
 * Lets the user pick a province, city and county from three chained spinners backed by an address
 * database, type a street part, and return the joined text to the caller as an activity result.
 * Each spinner's adapter is loaded by parent code: the province list uses code 0, a province
 * selection reloads the city spinner, and a city selection reloads the county spinner, each using
 * the selected row id as the parent code. The selected names are kept in shared fields that the
 * send button concatenates and returns together with the position from the launching intent.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.evnelor.forestactivity.db.AddressDBHelper;

public class InfoNewAddressActivity extends Activity {
	private Intent intent;
	private String title;
	private EditText display;
	private Spinner provinceSpinner;
	private Spinner citySpinner;
	private Spinner countySpinner;
	/**
	 * Selected province, city, county and street text; seeded from the launching intent's extras,
	 * then overwritten by spinner selections and by the send button.
	 */
	private String shengfen;
	private String citys;
	private String quxian;
	private String jiedao;
	/**
	 * Row position passed in by the caller under "pos" (-1 when absent) and echoed back unchanged,
	 * so the caller can tell which entry the result belongs to.
	 */
	private int pos;
	private String province_city_quxian;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_info_new_address);
		intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			shengfen = intent.getStringExtra("shengfen");
			citys = intent.getStringExtra("city");
			quxian = intent.getStringExtra("quxian");
			jiedao = intent.getStringExtra("jiedao");
			pos = intent.getIntExtra("pos", -1);
		}
		// Runs after the extras are read because initView shows the title taken from them.
		initView();
	}

	private void initView() {
		display = (EditText) findViewById(R.id.display_edit);
		TextView mTitileView = (TextView) findViewById(R.id.action_bar_title_text);
		mTitileView.setText(title);
		View mBackView = findViewById(R.id.action_bar_back);
		mBackView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.com_new_send_btn_text);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty input gives an empty street part, replacing any jiedao value passed in by
				// the caller.
				if(!TextUtils.isEmpty(display.getText().toString())){
					jiedao = display.getText().toString();
				}else{
					jiedao ="";
				}
				// Parts are joined with no separator, e.g. "A" + "B" + "C" + "12" gives "ABC12".
				province_city_quxian = shengfen+citys+quxian+jiedao;
				Intent intent = new Intent(InfoNewAddressActivity.this,
						InfoNewActivity.class);
				intent.putExtra("pos", pos);
				intent.putExtra("checkItem", province_city_quxian);
				// Only the extras and RESULT_OK reach the caller's onActivityResult; the target
				// class set on this intent plays no part in delivering the result.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		loadSpinner();
	}

	/**
	 * 加载列表
	 */
	private void loadSpinner() {

		provinceSpinner = (Spinner) findViewById(R.id.province_spinner);
		provinceSpinner.setPrompt("请选择省份");
		// Province rows are the children of parent code 0.
		provinceSpinner.setAdapter(getSpinnerAdapter(0));
		// 添加事件Spinner事件监听
		provinceSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Adapter items are cursors positioned at the selected row, and the name
						// is read from its area_name column.
						Cursor cursor = (Cursor) parent.getSelectedItem();
						if (cursor != null) {
							shengfen = cursor.getString(cursor
									.getColumnIndex("area_name"));
						} else {
							shengfen ="";
						}
						citySpinner = (Spinner) findViewById(R.id.city_spinner);
						citySpinner.setPrompt("请选择城市");
						// The selected province's row id becomes the parent code for the city
						// list, so each province change rebuilds the city spinner and its
						// listener.
						citySpinner.setAdapter(getSpinnerAdapter(id));
						citySpinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> parent, View view,
											int position, long id) {
										Cursor cursor = (Cursor) parent
												.getSelectedItem();
										if (cursor != null) {
											citys = cursor
													.getString(cursor
															.getColumnIndex("area_name"));
										} else {
											citys ="";
										}
										countySpinner = (Spinner) findViewById(R.id.county_spinner);
										countySpinner.setPrompt("请选择县区");
										// The id here is this listener's own parameter, shadowing
										// the outer one, so the selected city's row id picks the
										// county rows.
										countySpinner
												.setAdapter(getSpinnerAdapter(id));
										countySpinner
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View view,
															int position,
															long id) {
														Cursor cursor = (Cursor) parent
																.getSelectedItem();
														if (cursor != null) {
															quxian = cursor
																	.getString(cursor
																			.getColumnIndex("area_name"));
														} else {
															quxian = "";
														}
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> arg0) {
													}
												});
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
	}

	/**
	 * 获取当前Spinner数据适配器
	 * 
	 * @param code
	 *            父类编码
	 * @return Spinner数据适配器
	 */
	private SpinnerAdapter getSpinnerAdapter(long code) {
		// Gets the shared helper, queries the children of the code as a decimal string (0 becomes
		// "0"), and closes the helper before handing back the adapter.
		AddressDBHelper helper = AddressDBHelper.getInstance(this);
		SpinnerAdapter adapter = helper.getListByParentCode(
				this, String.valueOf(code));
		helper.close();
		return adapter;
	}
}
