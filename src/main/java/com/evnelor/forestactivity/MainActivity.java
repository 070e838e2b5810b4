package com.evnelor.forestactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.entity.InfoType;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.fragment.HomeFragment;
import com.evnelor.forestactivity.fragment.ComLinyeKnowledgeFragment;
import com.evnelor.forestactivity.fragment.MailListFragment;
import com.evnelor.forestactivity.fragment.MyGuijiFragment;
import com.evnelor.forestactivity.fragment.MySelfInfoFragment;
import com.evnelor.forestactivity.fragment.SettingFragment;
import com.evnelor.forestactivity.fragment.WorkLogFragment;
import com.evnelor.forestactivity.util.AsyncImageLoader;
import com.evnelor.forestactivity.util.AsyncImageLoader.ImageCallback;
import com.evnelor.forestactivity.util.Utils;
import com.evnelor.forestactivity.fragment.NoticeFragment;
import com.evnelor.forestactivity.fragment.WorkTaskFragment;
import com.evnelor.forestactivity.fragment.WorkQingjiaFragment;
import com.evnelor.forestactivity.fragment.InfoFragment;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：侧滑菜单 + 内容区，启动时显示首页
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/** 当前内容是否为首页 **/
	public boolean isHome = true;
	/** 菜单头像 **/
	private ImageView mHeadImage;

	/** 更换头像后(TOUXIANG_ACTION，extra "url")刷新菜单头像 **/
	private BroadcastReceiver mTouxiangReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new AsyncImageLoader(getApplicationContext()).downloadImage(intent.getStringExtra("url"), true,
					new ImageCallback() {
						@Override
						public void onImageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								mHeadImage.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onError(Exception e) {
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.responsive_content_frame);
		setBehindContentView(R.layout.menu_frame);
		View menu = getLayoutInflater().inflate(R.layout.sliding_list, null);
		((ViewGroup) findViewById(R.id.menu_frame)).addView(menu);
		SharedPreferences sp = getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		((TextView) menu.findViewById(R.id.sliding_list_name)).setText(sp.getString("LOGIN_NAME", ""));
		((TextView) menu.findViewById(R.id.sliding_list_des)).setText(sp.getString("BUMEN", ""));
		mHeadImage = (ImageView) menu.findViewById(R.id.sliding_list_head);
		mTouxiangReceiver.onReceive(this, new Intent().putExtra("url", sp.getString("PHOTO", "")));
		registerReceiver(mTouxiangReceiver, new IntentFilter(Utils.TOUXIANG_ACTION));
		menu.findViewById(R.id.sliding_list_personal).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_com_knowledge).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_guiji).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_setting).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_log).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_com_address).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_com_notice).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_task).setOnClickListener(this);
		menu.findViewById(R.id.sliding_list_qingjia).setOnClickListener(this);
		loadInfoTypes((ViewGroup) menu.findViewById(R.id.sliding_list_guiji).getParent());
		switchContent(new HomeFragment());
	}

	/** 上报类型：从服务器取来存为InfoType，菜单中每类一行，点开即该类的上报列表 **/
	private void loadInfoTypes(final ViewGroup rows) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, UrlEntry.INFO_TYPE_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONArray types = new JSONObject(responseInfo.result).getJSONArray("data");
					for (int i = 0; i < types.length(); i++) {
						final InfoType type = new Gson().fromJson(types.getString(i), InfoType.class);
						DataBaseHelper.getInstance(MainActivity.this).getInfoDao().createOrUpdate(type);
						View row = getLayoutInflater().inflate(R.layout.sliding_list_item, rows, false);
						((TextView) row.findViewById(R.id.sliding_list_item_text)).setText(type.getName());
						row.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Utils.setTypeId(String.valueOf(type.getId()));
								Utils.setTypeName(type.getName());
								Utils.setTypebianhao(type.getId());
								switchContent(new InfoFragment());
							}
						});
						rows.addView(row);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/** 切换内容区的Fragment并收起菜单 **/
	public void switchContent(Fragment fragment) {
		isHome = false;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sliding_list_personal:
			switchContent(new MySelfInfoFragment());
			break;
		case R.id.sliding_list_com_knowledge:
			switchContent(new ComLinyeKnowledgeFragment());
			break;
		case R.id.sliding_list_guiji:
			switchContent(new MyGuijiFragment());
			break;
		case R.id.sliding_list_setting:
			switchContent(new SettingFragment());
			break;
		case R.id.sliding_list_log:
			switchContent(new WorkLogFragment());
			break;
		case R.id.sliding_list_com_address:
			switchContent(new MailListFragment());
			break;
		case R.id.sliding_list_com_notice:
			switchContent(new NoticeFragment());
			break;
		case R.id.sliding_list_task:
			switchContent(new WorkTaskFragment());
			break;
		case R.id.sliding_list_qingjia:
			switchContent(new WorkQingjiaFragment());
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTouxiangReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (isHome) {
			super.onBackPressed();
		} else {
			switchContent(new HomeFragment());
		}
	}
}
