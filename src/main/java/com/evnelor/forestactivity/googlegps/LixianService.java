/*
 * Uploads locally stored coordinates on a timer: runTimer schedules upload after delay ms and then
 * every period ms on a Timer thread, and stopTimer cancels it. Each run reads the login token from
 * shared preferences and every ZuoBiaoEntry row through the ORMLite DAO. It posts them as one JSON
 * array together with the token, and on a recognised reply deletes the sent rows. Rows that the
 * server returns in data on a "0" reply are written back, so the next run sends them again.
 */
package com.evnelor.forestactivity.googlegps;

import android.content.Context;

import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.util.Utils;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线坐标定时上传：把数据库中的ZuoBiaoEntry批量发送到服务器，成功后删除
 */
public class LixianService {
	private Timer mTimer = null;
	/**
	 * Changing delay or period only affects the next runTimer call. The defaults give a first
	 * upload after 30 s, then one every 50 s.
	 */
	public int delay = 30000;
	public int period = 50000;

	public void runTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				upload();
			}
		}, delay, period);
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void upload() {
		String login_token = Utils.context.getSharedPreferences("LOGIN_SP",
				Context.MODE_MULTI_PROCESS).getString("LOGIN_TOKEN", "");
		try {
			Dao<ZuoBiaoEntry, Integer> dao = DataBaseHelper.getInstance(Utils.context).getZuoBiaoDao();
			List<ZuoBiaoEntry> list = dao.queryForAll();
			// With no rows or no stored token, nothing is sent.
			if (list.isEmpty() || login_token.equals("")) {
				return;
			}
			JSONArray arr = new JSONArray();
			for (ZuoBiaoEntry z : list) {
				JSONObject obj = new JSONObject();
				obj.put("lat", z.getLat());
				obj.put("lng", z.getLng());
				obj.put("type", z.getType());
				obj.put("dwtime", z.getDwtime());
				arr.put(obj);
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("login_token", login_token));
			params.add(new BasicNameValuePair("content", arr.toString()));
			HttpPost httppost = new HttpPost(UrlEntry.COM_UPLOADZUOBIAO_URL2);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				JSONObject jobj = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));
				String success = jobj.getString("success");
				// Any other success value, or a non-200 status, keeps every row for the next run.
				if (success.equals("1") || success.equals("0")) {
					dao.delete(list);
				}
				// 服务器拒收的坐标重新保存，下次再发
				if (success.equals("0") && jobj.optJSONArray("data") != null) {
					JSONArray data = jobj.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.getJSONObject(i);
						ZuoBiaoEntry z = new ZuoBiaoEntry();
						z.setLat(o.getString("lat"));
						z.setLng(o.getString("lng"));
						z.setType(o.getString("type"));
						z.setDwtime(o.getString("dwtime"));
						dao.create(z);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
