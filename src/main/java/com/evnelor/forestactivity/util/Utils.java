/*
 * Static copy of the session store: login, location, activity-type and list fields like those in
 * GlobalUtils, held as class statics so any code can read them without a Context, plus the same
 * rounded-corner and plural-string helpers. Values live as long as the class stays loaded in the
 * process and are independent of the GlobalUtils fields. The private constructor leaves static
 * access as the only use.
 */
package com.evnelor.forestactivity.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.evnelor.forestactivity.entity.SettingReply;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能列表：封装了常用工具方法
 *
 */
public class Utils {
	/**
	 * 广播tag
	 */
	public static String BROADCAST_COUNTER_ACTION = "BROADCAST_COUNTER_ACTION";
	
	/** 广播头像Tag***/
	public static String BROADCAST_COUNTER_ACTION2= "BROADCAST_COUNTER_ACTION2";
	
	/**
	 * Like the other action strings, these are public and non-final, so the shared value can be
	 * reassigned from anywhere.
	 */
	public static String LOCATION_COUNTER_ACTION = "LOCATION_COUNTER_ACTION";
	public static String TOUXIANG_ACTION = "TOUXIANG_ACTION";
	/**
	 * tag
	 */
	protected static final String TAG = "Utils";
	/** 上下文对象 **/
	public static Context context;
	/** 登录对象上下文 **/
	public static Context contextlogin;
	
	/** 用户ID  **/
	private static String id = "";
	/** 活动类型ID **/
	private static String typeId = "";
	/** 判断登录标签 **/
	private static boolean logflag = false;
	/** 当前点击活动类型TypeName **/
	private static String typeName = "";
	/** 登录返回Token **/
	private static String login_token = "";
	/** 登录更新时间 **/
	private static String uptime = "";
	/** 登录名 **/
	private static String login_name = "";
	/** 登录角色 **/
	private static String login_role = "";
	/** 登录头像url **/
	private static String img_url = "";
	/** 经度 **/
	private static String longY = "";
	/** 纬度 **/
	private static String lat = "";
	/** 地址 **/
	private static String address = "";
	/**
	 * Empty until setDwtime is called; kept and returned as given.
	 */
	private static String dwtime = "";
	/** 记住密码 **/
	public static Boolean flag = false;
	/** 当前打开的所有Activity **/
	public static List<Activity> activityList = new LinkedList<Activity>();
	/** 活动评论基本信息 **/
	public static List<SettingReply> mReplyViewList = new ArrayList<SettingReply>();
	
	/**
	 * Evaluated once, when Utils is first loaded, and not refreshed.
	 */
	public static String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String INFO_LIST = "INFO_LIST";
	
	public static boolean isLogflag() {
		return logflag;
	}
	public static void setLogflag(boolean logflag) {
		Utils.logflag = logflag;
	}
	/**
	 * Reads the field declared further down; static fields are visible to the whole class
	 * regardless of order, and it is 0 until set.
	 */
	public static int getTypebianhao() {
		return typebianhao;
	}
	public static void setTypebianhao(int typebianhao) {
		Utils.typebianhao = typebianhao;
	}
	private static int typebianhao;
	/**
	 * Only this store keeps the phone number; GlobalUtils has no matching field.
	 */
	private static String login_userphone;
	public static String getLogin_userphone() {
		return login_userphone;
	}
	public static void setLogin_userphone(String login_userphone) {
		Utils.login_userphone = login_userphone;
	}
	public static Boolean getFlag() {
		return flag;
	}
	public static void setFlag(Boolean flag) {
		Utils.flag = flag;
	}
	public static String getDwtime() {
		return dwtime;
	}
	public static void setDwtime(String dwtime) {
		Utils.dwtime = dwtime;
	}
	public static String getLongY() {
		return longY;
	}
	public static void setLongY(String longY) {
		Utils.longY = longY;
	}
	public static String getLat() {
		return lat;
	}
	public static void setLat(String lat) {
		Utils.lat = lat;
	}
	public static String getAddress() {
		return address;
	}
	public static void setAddress(String address) {
		Utils.address = address;
	}
	public static String getLogin_name() {
		return login_name;
	}
	public static void setLogin_name(String login_name) {
		Utils.login_name = login_name;
	}
	public static String getLogin_role() {
		return login_role;
	}
	public static void setLogin_role(String login_role) {
		Utils.login_role = login_role;
	}
	public static String getImg_url() {
		return img_url;
	}
	public static void setImg_url(String img_url) {
		Utils.img_url = img_url;
	}
	/**
	 * Starts as an empty string here, whereas GlobalUtils starts its copy at "0".
	 */
	public static String getUptime() {
		return uptime;
	}
	public static void setUptime(String uptime) {
		Utils.uptime = uptime;
	}
	public static String getLogin_token() {
		return login_token;
	}
	public static void setLogin_token(String login_token) {
		Utils.login_token = login_token;
	}

	/**
	 * 私有构造方法，禁止实例化
	 */
	private Utils() {
	}
	
	/** 图片圆角化处理 **/
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		// 参数pixels 为圆角半径

		// 创建一个和原始图片一样大小位图
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// 创建带有位图output的画布
		Canvas canvas = new Canvas(output);
		// 创建画笔
		Paint paint = new Paint();
		// Source and destination rectangles are identical, so the pixels map one-to-one with no
		// scaling.
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;

		paint.setAntiAlias(true);
		// Transparent background first, so whatever the rounded shape does not cover stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);

		// The opaque rounded rectangle acts as a mask, and SRC_IN then draws the bitmap only where
		// the mask has alpha. With a 64x64 bitmap and pixels 8, each corner is trimmed along an 8
		// px arc.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;

	}
	
	
	/**
	 * A NullPointerException anywhere in the lookup is caught and null is returned. Otherwise the
	 * text goes through String.format, so a resource with no format specifier, such as "no
	 * replies", comes back unchanged.
	 */
	public static String getMainString(Context context, int resID, int numbers){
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
	 * Holds whatever setUserId stored, and is an empty string at start.
	 */
	public static String getUserId() {
		return id;
	}
	public static void setUserId(String userId) {
		id = userId;
	}
	public static String getTypeId() {
		return typeId;
	}
	public static void setTypeId(String mTypeId) {
		typeId = mTypeId;
	}
	public static String getTypeName() {
		return typeName;
	}
	public static void setTypeName(String typename) {
		typeName = typename;
	}
	
}
