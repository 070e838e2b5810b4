/*
 * Keeps session state in the Application object, which Android creates once per process: login
 * details, location strings, the chosen activity type, and lists of open activities and reply
 * entries, all read and written through plain accessors. onCreate stores the instance in a static
 * field so the static nested map-key listener, which has no outer reference, can reach it. Two
 * helpers that touch none of this state round a bitmap's corners and format a plural string. Utils
 * keeps its own static copy of the same fields, and writing one never updates the other.
 */
package com.evnelor.forestactivity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.evnelor.forestactivity.entity.SettingReply;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

//保存全局数据
public class GlobalUtils extends Application{

	/**
	 * 日志tag
	 */
	protected final String TAG = "Utils";

	/**
	 * Broadcast action strings whose text equals their field names, matching those in Utils; they
	 * are public and not final, so they can be reassigned.
	 */
	public String BROADCAST_COUNTER_ACTION = "BROADCAST_COUNTER_ACTION";

	/** 广播头像Tag***/
	public String BROADCAST_COUNTER_ACTION2= "BROADCAST_COUNTER_ACTION2";

	public String LOCATION_COUNTER_ACTION = "LOCATION_COUNTER_ACTION";
	public String TOUXIANG_ACTION = "TOUXIANG_ACTION";

	/** 上下文对象 **/
	public Context context;
	/** 登录对象上下文 **/
	public Context contextlogin;

	/** 用户ID  **/
	private  String id = "";
	/** 活动类型ID **/
	private  String typeId = "";
	/** 判断登录标签 **/
	private  boolean logflag = false;
	/** 当前点击活动类型TypeName **/
	private  String typeName = "";
	/** 登录返回Token **/
	private  String login_token = "";
	/** 登录更新时间 **/
	private  String uptime = "0";
	/** 登录名 **/
	private  String login_name = "";
	/** 登录角色 **/
	private  String login_role = "";
	/** 登录头像url **/
	private  String img_url = "";
	/** 经度 **/
	private  String longY = "";
	/** 纬度 **/
	private  String lat = "";
	/** 地址 **/
	private  String address = "";
	private  String dwtime = "";
	/** 记住密码 **/
	public Boolean flag = false;
	/**
	 * Holds 0 until setTypebianhao stores a value.
	 */
	private int typebianhao;

	/** 当前打开的所有Activity **/
	public List<Activity> activityList = new LinkedList<Activity>();
	/** 活动评论基本信息 **/
	public List<SettingReply> mReplyViewList = new ArrayList<SettingReply>();

	/**
	 * Computed once when the instance is constructed and not refreshed afterwards.
	 */
	public  String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public String INFO_LIST = "INFO_LIST";

	/** 百度地图管理 **/
	public BMapManager mBMapManager = null;
	/** 百度地图授权Key是否通过 **/
	public boolean m_bKeyRight = true;
	/**
	 * Null until onCreate runs; MyGeneralListener dereferences it without a check, so the listener
	 * must only be called after that.
	 */
	private static GlobalUtils mInstance;

	public GlobalUtils() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published only after super.onCreate has run.
		mInstance = this;
	}

	/** 百度地图授权Key检查结果 **/
	public static class MyGeneralListener implements MKGeneralListener {
		/**
		 * Any non-zero code counts as a rejected key; zero leaves m_bKeyRight at its initial true.
		 */
		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				// 授权Key错误
				mInstance.m_bKeyRight = false;
				Toast.makeText(mInstance, "百度地图授权Key不正确", Toast.LENGTH_LONG).show();
			}
		}
	}

	public boolean isLogflag() {
		return logflag;
	}
	public  void setLogflag(boolean logflag) {
		this.logflag = logflag;
	}
	public  int getTypebianhao() {
		return typebianhao;
	}
	public  void setTypebianhao(int typebianhao) {
		this.typebianhao = typebianhao;
	}
	public  Boolean getFlag() {
		return flag;
	}
	public  void setFlag(Boolean flag) {
		this.flag = flag;
	}
	public  String getDwtime() {
		return dwtime;
	}
	public  void setDwtime(String dwtime) {
		this.dwtime = dwtime;
	}
	public  String getLongY() {
		return longY;
	}
	public  void setLongY(String longY) {
		this.longY = longY;
	}
	public  String getLat() {
		return lat;
	}
	public  void setLat(String lat) {
		this.lat = lat;
	}
	public  String getAddress() {
		return address;
	}
	public  void setAddress(String address) {
		this.address = address;
	}
	public  String getLogin_name() {
		return login_name;
	}
	public  void setLogin_name(String login_name) {
		this.login_name = login_name;
	}
	public  String getLogin_role() {
		return login_role;
	}
	public  void setLogin_role(String login_role) {
		this.login_role = login_role;
	}
	public  String getImg_url() {
		return img_url;
	}
	public  void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public  String getUptime() {
		return uptime;
	}
	public  void setUptime(String uptime) {
		this.uptime = uptime;
	}
	public  String getLogin_token() {
		return login_token;
	}
	public  void setLogin_token(String login_token) {
		this.login_token = login_token;
	}
	
	
	/** 图片圆角化处理 **/
	public Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// 参数pixels 为圆角半径

		// 创建一个和原始图片一样大小位图
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// 创建带有位图output的画布
		Canvas canvas = new Canvas(output);
		// 创建画笔
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the destination has alpha, so the bitmap fills the
		// opaque rounded shape and the transparent corners stay clear; the grey's colour never
		// shows. For a 100x100 bitmap and pixels 10, each corner is cut along a 10 px arc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;

	}


	/**
	 * Takes the plural form matching numbers and uses it as a format string with numbers as its
	 * argument, so "%d replies" with 3 gives "3 replies". A NullPointerException in the lookup,
	 * such as from a null context, is caught and null is returned.
	 */
	public  String getMainString(Context context, int resID, int numbers){
		String tmp = null;
		try{
		tmp = context.getResources().getQuantityText(resID, numbers).toString();
		}catch(NullPointerException e){
			e.printStackTrace();
			return tmp;
		}
		tmp = String.format(tmp, numbers);
		return tmp;
	}

	/**
	 * Returns what setUserId stored, or an empty string before that.
	 */
	public  String getUserId_2() {
		return id;
	}
	public  void setUserId(String userId) {
		this.id = userId;
	}
	public  String getTypeId() {
		return typeId;
	}
	public  void setTypeId(String mTypeId) {
		this.typeId = mTypeId;
	}
	public  String getTypeName() {
		return typeName;
	}
	public  void setTypeName(String typename) {
		this.typeName = typename;
	}

}
