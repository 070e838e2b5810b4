/*
 * Drives the home screen: it fills the header, progress text and pointer dial from stored values,
 * then keeps them current from broadcasts and server calls. Two SharedPreferences files act as the
 * shared state. LOGIN_SP supplies the department, the login name and the cached "content" tip
 * text. USER_WANCHENGLV holds the latest distance, time and wanchenglv values, which two receivers
 * and loadLastinfo write, and onCreateView reads back on the next inflate. The views are held in
 * static fields, so the static receiver can update them without a fragment instance.
 */
package com.evnelor.forestactivity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.RotatView;
import com.evnelor.forestactivity.ui.RotatView1;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeFragment extends Fragment {

	private static final String INFO_MINGCI = "INFO_MINGCI";
	private View view;
	private LayoutInflater mInflater;
	private GridView gridview;
	private SharedPreferences sp;
	/**
	 * Static so that mStatusReceiver, which has no fragment reference, can write to these views;
	 * they point at whichever view tree was inflated most recently.
	 */
	private static TextView gpsstatus, wenxintishitx, diary_form_time_end_tv2,
			zaigangshijiantx, wanchenglvtx;
	private TextView diary_form_name_tv2;
	
	private static RotatView rotatView;
	 private static RotatView1 rotatView1;
	private ImageView imageView;
	private TextView tv_tab2 = null;
	private int ScaleTimes = 1;
	private int ScaleAngle = 1;
	private LocationReceiver lr;
	private LeProgressDialog mProgressDialog;
	/**
	 * Reassigned by every writer before use, so each path opens USER_WANCHENGLV itself rather than
	 * relying on onCreateView having run first.
	 */
	private static SharedPreferences spwanchenglv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");

	}

	/**
	 * The whole setup runs only when view is still null, so a fragment that is shown again gets
	 * its existing view back without new receivers, timers or requests.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity) getActivity()).isHome = true;

		if (view == null) {

			view = inflater.inflate(R.layout.home_fragment, container, false);
			Log.i("slide", "JobFragment-rootView=null");
			Utils.activityList.add(getActivity());

			// 返回按钮和标题根据需要自行处理
			TextView backBtn = (TextView) view
					.findViewById(R.id.action_bar_back);
			// The back button is hidden because this is the top-level screen; the side menu button
			// below opens the drawer through MainActivity.toggle().
			backBtn.setVisibility(View.GONE);

			TextView newBtn = (TextView) view.findViewById(R.id.action_bar_new);
			newBtn.setVisibility(View.INVISIBLE);

			// 将侧滑按钮定义在主页面上
			ImageView menuBtn = (ImageView) view
					.findViewById(R.id.action_bar_menu);
			menuBtn.setVisibility(View.VISIBLE);
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (getActivity() != null
							&& (getActivity() instanceof MainActivity)) {
						MainActivity fca = (MainActivity) getActivity();
						fca.toggle();
					}
				}
			});

			// 设置actionbar 显示标题
			TextView title = (TextView) view
					.findViewById(R.id.action_bar_title_text);
			title.setText(getResources().getString(R.string.app_name));
			// This is the same action_bar_new view hidden just above; it ends up visible as the
			// refresh button.
			TextView sendBtn = (TextView) view.findViewById(R.id.action_bar_new);
			sendBtn.setText("刷新");
			sendBtn.setVisibility(View.VISIBLE);
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 重启定时任务并刷新最新数据
					ActionItems.newruntimer();
					ActionItems.lixianruntimer();
					// After the two ActionItems calls, this re-fetches the last check-in data and
					// redraws the text and dial.
					loadLastinfo();

				}
			});

			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// 防止添加布局时的冲突
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
				Log.i("slide", "JobFragment-removeView");
			}
			// Registered on the activity for NEWLOCATIONSENT and unregistered in onDestroy, so it
			// lives as long as the fragment and not just while it is visible.
			lr = new LocationReceiver();

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("NEWLOCATIONSENT");
			getActivity().registerReceiver(lr, intentFilter);

			sp = getActivity()
					.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
			String bumen = sp.getString("BUMEN", "");
			String name = sp.getString("LOGIN_NAME", "");
			gpsstatus = (TextView) view.findViewById(R.id.gpsstatus);
			wenxintishitx = (TextView) view.findViewById(R.id.wenxintishitx);
			// Shows the tip text cached by an earlier loadWenxintishi call straight away, before
			// the new request returns.
			if (!TextUtils.isEmpty(sp.getString("content", ""))) {
				wenxintishitx.setText(sp.getString("content", ""));
			}

			TextView diary_form_name_tv_description = (TextView) view
					.findViewById(R.id.diary_form_name_tv_description);
			TextView diary_form_name_tv_description2 = (TextView) view
					.findViewById(R.id.diary_form_name_tv_description2);
			diary_form_time_end_tv2 = (TextView) view
					.findViewById(R.id.diary_form_time_end_tv2);

			diary_form_name_tv2 = (TextView) view
					.findViewById(R.id.diary_form_name_tv2);
			wanchenglvtx = (TextView) view.findViewById(R.id.wanchenglvtx);
			zaigangshijiantx = (TextView) view
					.findViewById(R.id.zaigangyouxiaoshijian);
			rotatView = (RotatView) view.findViewById(R.id.myRotatView);
			 rotatView1 = (RotatView1) view.findViewById(R.id.myRotatView1);
			rotatView.setRotatDrawableResource(R.drawable.signsec_pointer_01,
					0);
			// The pointer starts at 0 and is only moved if a stored wanchenglv value exists.
			rotatView1.setRotatDrawableResource(R.drawable.signsec_dashboard_01);
			spwanchenglv = getActivity().getSharedPreferences(
					"USER_WANCHENGLV", Context.MODE_PRIVATE);
			// Each stored field is restored only when it is non-empty, so layout defaults stay in
			// place after the preferences were cleared.
			if (!TextUtils.isEmpty(spwanchenglv.getString("qizhishijian", ""))) {
				diary_form_time_end_tv2.setText(spwanchenglv.getString(
						"qizhishijian", ""));
			}
			if (!TextUtils.isEmpty(spwanchenglv.getString("xunshijuli", ""))) {
				wanchenglvtx.setText(spwanchenglv.getString("xunshijuli", ""));
			}
			if (!TextUtils.isEmpty(spwanchenglv.getString("youxiaoshijian", ""))) {
				zaigangshijiantx.setText(spwanchenglv.getString("youxiaoshijian", ""));
			}
			if (!TextUtils.isEmpty(spwanchenglv.getString("wanchenglv", ""))) {
				try {
					float juli = Float.valueOf(spwanchenglv.getString("wanchenglv", ""));
					// The same mapping is used everywhere: wanchenglv times 1.96, capped at 196.
					// For example 50 gives 98, and 120 gives 235.2, which is clamped to 196.
					float dushu = (float) (juli * 1.96);
					if (dushu >= 196) {
						dushu = 196;
					}
					rotatView.setRotatDrawableResource(R.drawable.signsec_pointer_01,
							dushu);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			diary_form_name_tv_description
					.setText(new StringBuilder(bumen).append(":").toString());
			diary_form_name_tv_description2.setText(name);

			// Utils.context is set before the ActionItems calls, which run right after it.
			Utils.context = getActivity();
			ActionItems.newruntimer();
			ActionItems.lixianruntimer();
			loadWenxintishi();
		}
		return view;
	}

	/**
	 * Does the same work as LocationReceiver for a Utils.BROADCAST_COUNTER_ACTION2 broadcast. It
	 * has no check for the "gps开启成功" text, so every message other than the failure text is parsed
	 * as JSON.
	 */
	public static BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("WANCHENGLV");
			// The failure text turns the GPS indicator red; anything else turns it green before
			// the payload is parsed.
			if (result.equals("gps开启失败")) {
				Drawable nav_up = context.getResources().getDrawable(
						R.drawable.red_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				gpsstatus.setCompoundDrawables(null, null, nav_up, null);

			} else {
				Drawable nav_up = context.getResources().getDrawable(
						R.drawable.green_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				gpsstatus.setCompoundDrawables(null, null, nav_up, null);
				try {
					JSONObject obj = new JSONObject(result);

					JSONObject dataBean = obj.getJSONObject("data");
					String xunshijuli = dataBean.get("xunshijuli")
							.toString();
					String mubiaojuli = dataBean.get("mubiaojuli")
							.toString();
					String youxiaoshijian = dataBean
							.get("youxiaoshijian").toString();
					String qizhishijian = "";
					// A JSON null in the data object stringifies as "null", so the distance is
					// stored and shown as 0 instead.
					if (xunshijuli.equals("null")) {
						xunshijuli = "0";
					}
					spwanchenglv = context.getSharedPreferences(
							"USER_WANCHENGLV", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEdit = spwanchenglv.edit();
					mEdit.putString("xunshijuli", xunshijuli);
					mEdit.putString("mubiaojuli", mubiaojuli);
					mEdit.putString("youxiaoshijian", youxiaoshijian);
					// optDouble falls back to 0 when the field is missing or not numeric, so the
					// stored string is always something like "0.0" or "42.5" that Float.valueOf
					// can parse.
					mEdit.putString("wanchenglv", String.valueOf(dataBean
							.optDouble("wanchenglv", 0)));
					// The start-time value is always written and shown as an empty string on this
					// path.
					mEdit.putString("qizhishijian", qizhishijian);
					mEdit.commit();

					diary_form_time_end_tv2.setText(qizhishijian);
					wanchenglvtx.setText(spwanchenglv.getString("xunshijuli", ""));
					zaigangshijiantx.setText(spwanchenglv.getString("youxiaoshijian", ""));
					// The stored string is read back to drive the dial. For example "42.5" becomes
					// 83.3 after the 1.96 scaling.
					float juli = Float.valueOf(spwanchenglv.getString("wanchenglv", ""));
					float dushu = (float) (juli * 1.96);
					if (dushu >= 196) {
						dushu = 196;
					}
					rotatView.setRotatDrawableResource(R.drawable.signsec_pointer_01,
							dushu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/*
	 * 注册
	 */
	private void registerMediaReceivers() {
		// Registers the static mStatusReceiver on the current activity; it needs a non-null
		// getActivity().
		IntentFilter f = new IntentFilter();
		f.addAction(Utils.BROADCAST_COUNTER_ACTION2);

		getActivity().registerReceiver(mStatusReceiver, f);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "homeFragment--onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreateView; it needs getActivity() to still be attached
		// at this point.
		getActivity().unregisterReceiver(lr);
		Log.i("slide", "homeFragment--onDestroy");
	}

	/**
	 * Posts the login token and takes data.content from the reply. The text is saved under
	 * "content" in LOGIN_SP for the next launch and shown now. Parse errors and network failures
	 * leave the old text untouched.
	 */
	private void loadWenxintishi() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.WENXINTISHI_URL, params,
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
						Log.i("mingci result", responseInfo.result);
						try {
							JSONObject jobj = new JSONObject(
									responseInfo.result);
							// The data value is re-parsed from its string form, so it must be a
							// JSON object; an array or a plain string ends in the JSONException
							// catch.
							JSONObject jobj1 = new JSONObject(jobj.get("data")
									.toString());
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("content", jobj1.get("content")
									.toString());
							edit.commit();
							wenxintishitx.setText(jobj1.get("content")
									.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Shows a progress dialog, posts the login token and then does one of three things with the
	 * reply. It fills the stored values and the dial when the last check-in is from today. It
	 * clears them and zeros the display when there is no check-in or it is older. It only shows a
	 * toast when data is empty.
	 */
	private void loadLastinfo() {
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.COM_GETLASTINFO_URL2, params,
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
						// When the fragment has been detached, the callback returns before any UI
						// work, and that includes dismissing the dialog.
						if (getActivity() == null) {
							return;
						}
						Log.i("lastinfo result", responseInfo.result);
						setProgressDialog(false);
						Toast.makeText(HomeFragment.this.getActivity(), "刷新成功!",
								Toast.LENGTH_SHORT).show();
						try {
							// Every "[]" in the raw reply becomes '', which the org.json parser
							// reads as an empty string. An empty array such as "data": []
							// therefore turns into "" and is caught by the check below.
							String result = responseInfo.result
									.replace("[]", "\'\'");
							JSONObject jobj = new JSONObject(result);
							if (!jobj.get("data").toString().equals("")) {

								JSONObject dataBean = jobj
										.getJSONObject("data");

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								String date = sdf.format(new Date());
								// The value matches JSONObject.NULL only when the key is present
								// with a JSON null. A missing key makes get throw, which lands in
								// the JSONException catch.
								if (dataBean.get("dwtime") == JSONObject.NULL
										&& dataBean.isNull("dwtime")) {
									Toast.makeText(
											HomeFragment.this.getActivity(),
											"数据为空!", Toast.LENGTH_SHORT).show();
									spwanchenglv = getActivity()
											.getSharedPreferences(
													"USER_WANCHENGLV",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor mEdit = spwanchenglv
											.edit();
									// Clearing removes every key, so the restore step in
									// onCreateView finds nothing and leaves the pointer at 0.
									mEdit.clear();
									mEdit.commit();

									wanchenglvtx.setText("0公里/0公里");
									zaigangshijiantx.setText("0小时/0小时");
									rotatView.setRotatDrawableResource(
											R.drawable.signsec_pointer_01, 0);
								} else {
									// Only the first ten characters are kept so they line up with
									// the yyyy-MM-dd format of today's date built above.
									String dwtime = dataBean.getString(
											"dwtime").substring(0, 10);
									if (dwtime.equals(date)) {// 比较最后一次打卡是否在当天
										String xunshijuli = dataBean.get(
												"xunshijuli").toString();
										String mubiaojuli = dataBean.get(
												"mubiaojuli").toString();
										String youxiaoshijian = dataBean.get(
												"youxiaoshijian").toString();
										String qizhishijian = "";
										// The same "null" to 0 substitution as in the receivers,
										// because a JSON null stringifies as "null".
										if (xunshijuli.equals("null")) {
											xunshijuli = "0";
										}
										spwanchenglv = getActivity()
												.getSharedPreferences(
														"USER_WANCHENGLV",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor mEdit = spwanchenglv
												.edit();
										mEdit.putString("xunshijuli",
												xunshijuli);
										mEdit.putString("mubiaojuli",
												mubiaojuli);
										mEdit.putString("youxiaoshijian",
												youxiaoshijian);
										mEdit.putString("wanchenglv", String.valueOf(
												dataBean.optDouble("wanchenglv", 0)));
										mEdit.putString("qizhishijian",
												qizhishijian);
										mEdit.commit();

										diary_form_time_end_tv2
												.setText(qizhishijian);
										wanchenglvtx.setText(spwanchenglv
												.getString("xunshijuli", ""));
										zaigangshijiantx
												.setText(spwanchenglv
														.getString(
																"youxiaoshijian",
																""));
										float juli = Float
												.valueOf(spwanchenglv
														.getString("wanchenglv",
																""));
										float dushu = (float) (juli * 1.96);
										if (dushu >= 196) {
											dushu = 196;
										}
										rotatView
												.setRotatDrawableResource(
														R.drawable.signsec_pointer_01,
														dushu);
									} else {
										// A check-in from an earlier day is treated like no data:
										// the stored values are wiped and the display reset to
										// zero.
										Toast.makeText(
												HomeFragment.this.getActivity(),
												"数据为空!", Toast.LENGTH_SHORT)
												.show();
										spwanchenglv = getActivity()
												.getSharedPreferences(
														"USER_WANCHENGLV",
														Context.MODE_PRIVATE);
										SharedPreferences.Editor mEdit = spwanchenglv
												.edit();
										mEdit.clear();
										mEdit.commit();
										wanchenglvtx.setText("0公里/0公里");
										zaigangshijiantx.setText("0小时/0小时");
										rotatView
												.setRotatDrawableResource(
														R.drawable.signsec_pointer_01,
														0);
									}
								}

							} else {
								Toast.makeText(HomeFragment.this.getActivity(),
										"数据为空!", Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() == null) {
							return;
						}
						setProgressDialog(false);
						Toast.makeText(HomeFragment.this.getActivity(),
								R.string.loading_fail, Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Any dialog that is showing is dismissed and the reference dropped first, so only one dialog
	 * is tracked at a time. Passing false just closes it.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(
					getActivity(), R.string.loading, true);
			// LeProgressDialog.getProgressDialog may return null, so show() is guarded.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Receives the NEWLOCATIONSENT broadcasts registered in onCreateView and updates the GPS
	 * indicator, stored values and dial like mStatusReceiver. Unlike mStatusReceiver, it treats
	 * "gps开启成功" as a status-only message.
	 */
	class LocationReceiver extends BroadcastReceiver {
		String locationMsg = "";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Kept in a field, so the last message received stays on the receiver instance.
			locationMsg = intent.getStringExtra("WANCHENGLV");
			if (locationMsg.equals("gps开启失败")) {
				Drawable nav_up = context.getResources().getDrawable(
						R.drawable.red_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				gpsstatus.setCompoundDrawables(null, null, nav_up, null);
			} else {
				Drawable nav_up = context.getResources().getDrawable(
						R.drawable.green_btn);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				gpsstatus.setCompoundDrawables(null, null, nav_up, null);
				// The success text only turns the indicator green; any other non-failure message
				// must be the JSON payload with a data object.
				if (!locationMsg.equals("gps开启成功")) {
					try {
						JSONObject obj = new JSONObject(locationMsg);
						JSONObject dataBean = obj.getJSONObject("data");
						String xunshijuli = dataBean.get("xunshijuli")
								.toString();
						String mubiaojuli = dataBean.get("mubiaojuli")
								.toString();
						String youxiaoshijian = dataBean
								.get("youxiaoshijian").toString();
						String qizhishijian = "";
						if (xunshijuli.equals("null")) {
							xunshijuli = "0";
						}
						spwanchenglv = context.getSharedPreferences(
								"USER_WANCHENGLV", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEdit = spwanchenglv.edit();
						mEdit.putString("xunshijuli", xunshijuli);
						mEdit.putString("mubiaojuli", mubiaojuli);
						mEdit.putString("youxiaoshijian", youxiaoshijian);
						mEdit.putString("wanchenglv", String.valueOf(dataBean
								.optDouble("wanchenglv", 0)));
						mEdit.putString("qizhishijian", qizhishijian);
						mEdit.commit();

						diary_form_time_end_tv2.setText(qizhishijian);
						wanchenglvtx.setText(spwanchenglv.getString("xunshijuli", ""));
						zaigangshijiantx.setText(spwanchenglv.getString("youxiaoshijian", ""));
						// The dial uses the same 1.96 scale and 196 cap as every other path. For
						// example 100 gives 196, and anything above 100 also stays at 196.
						float juli = Float.valueOf(spwanchenglv.getString("wanchenglv", ""));
						float dushu = (float) (juli * 1.96);
						if (dushu >= 196) {
							dushu = 196;
						}
						rotatView.setRotatDrawableResource(R.drawable.signsec_pointer_01,
								dushu);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

		}

	}
}
