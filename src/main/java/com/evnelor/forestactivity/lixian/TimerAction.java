/*
 * Uploads offline-recorded data to the server on a repeating java.util.Timer. Each tick, when the
 * network is up, it looks for pending work in three local stores: info content rows and image rows
 * through ORMLite DAOs, and coordinate rows through a content provider. Each tick picks at most
 * one kind of work, in the order info, images, coordinates. When it finds work it stops the timer
 * and posts a message to the handler built in runTimer, which passes a SendRunnable to
 * ThreadPoolUtils. sendOfflineData then runs HTTP POST uploads on a per-call ThreadPoolExecutor,
 * waits for that pool to terminate and posts message 1 to myHandler, which starts the timer again.
 * Successful uploads delete the local rows, and a content row's images are uploaded one after
 * another once the server has returned an id for it.
 */
package com.evnelor.forestactivity.lixian;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.entity.InfoContent;
import com.evnelor.forestactivity.entity.InfoImage;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.provider.PatrolProviderMetaData.ZuoBiaoTableMetaData;
import com.evnelor.forestactivity.test.ThreadPoolUtils;
import com.evnelor.forestactivity.util.FileUtils;
import com.evnelor.forestactivity.util.Utils;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerAction extends ActionItems {
	/**
	 * 定时器
	 */
	private Timer mTimer = null;

	/**
	 * Set on each networked timer tick and read later by the send path and upload helpers, so
	 * sends rely on a tick having filled them first.
	 */
	private Dao<InfoContent, Integer> infoDao;
	private Dao<InfoImage, Integer> imgDao;
	private DataBaseHelper dbHelper;

	
	/**
	 * Read again from the "LOGIN_SP" file on every sendOfflineData call, so a token saved after
	 * login is picked up on the next send.
	 */
	public SharedPreferences mSharedPreferences;
	public static String dwtime,uptime;
	/**
	 * True while no task is scheduled. runTimer acts only when it is true, startTimer clears it
	 * and stopTimer sets it again.
	 */
	public static boolean isStop=true;
	public static  String lng="";
	public static  String lat="";
	public static  String dingshitime="";
	public static  String type="";
	public TimerTask mTimerTask = null;
	/**
	 * Milliseconds: the first tick comes 30 s after scheduling, then one every 50 s. Both are read
	 * only when startTimer schedules the task.
	 */
	public int delay = 30000;
	public int period = 50000;
	private static final String TAG = "LixianService";

	/**
	 * These values serve both as Handler message codes and as the sendtype handed to SendRunnable.
	 * SEND_INFO_CON_TYPE_ID is used only inside RunnableImpl, to upload a single content row.
	 */
	private static final int SEND_ZUOBIAO_TYPE_ID = 0;
	private static final int SEND_INFO_TYPE_ID = 1;
	private static final int SEND_INFO_IMG_TYPE_ID = 2;
	private static final int SEND_INFO_CON_TYPE_ID = 3;

	/**
	 * Null until runTimer creates it. A tick that finds work while it is null stops the timer and
	 * posts nothing.
	 */
	public Handler handle;
	/**
	 * Holds the list passed to the latest upimagedata call. That method shrinks the list as each
	 * image is accepted.
	 */
	private List<InfoImage> imglist;
	/**
	 * Formats the timestamps written to the log file.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");

	@Override
	public void onDestroy() {
		// Cancels both the timer and the task so no tick runs after destruction.
		Log.i(TAG, "onDestroy");
		stopTimer();
	}
	/**
	 * Receives message 1 from sendOfflineData after a batch finishes and restarts the timer.
	 */
	private Handler myHandler = new MyHandler();
	
	public TimerAction() {
		super("lixian");
	}

	/**
	 * Overrides dispatchMessage itself, so every message lands here and only what == 1 is acted
	 * on. It is built with no Looper argument, so it runs on the Looper of the thread that creates
	 * this object.
	 */
	private class MyHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				System.out.println("startTimer");
				startTimer();
				break;
			}
		}
	}
	/**
	 * 开启定时任务
	 */
	public void runTimer() {
		// Does nothing while a task is running. Otherwise it schedules the timer and builds
		// handle, whose handleMessage turns each send code into a SendRunnable on the shared pool.
		if (isStop) {
			startTimer();
			handle = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case SEND_ZUOBIAO_TYPE_ID:
						ThreadPoolUtils.execute(new SendRunnable(SEND_ZUOBIAO_TYPE_ID));
						break;
					case SEND_INFO_TYPE_ID:
						ThreadPoolUtils.execute(new SendRunnable(SEND_INFO_TYPE_ID));
						break;
					case SEND_INFO_IMG_TYPE_ID:
						ThreadPoolUtils.execute(new SendRunnable(SEND_INFO_IMG_TYPE_ID));
						break;
					}
				}
			};
		}
	}

	/**
	 * 启动定时任务
	 */
	public void startTimer() {
		// Clears isStop first, then reuses the existing Timer and TimerTask or builds new ones.
		// New ones are needed after stopTimer, because it nulls both.
		isStop = false;
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Writes one line to the log file each time the task runs, whether or not the
					// network is up.
					appendToFile("mnt/sdcard/testlocation.txt","   进入循环： "+sDateFormat.format(new Date()) + "\r\n");
					// 没有网络时本轮不做任何处理
					if (!isConnect(Utils.context.getApplicationContext())) {
						System.out.println("没有网络");
					} else {

						// Counts the coordinate rows through the content provider. The cursor is
						// closed in the finally block below.
						ContentResolver cr = Utils.context.getContentResolver();
						Cursor c = cr.query(
								ZuoBiaoTableMetaData.CONTENT_URI,
								null, null, null,
								"_id asc");

						System.out.println(c.getCount());
						// 创建数据源
						dbHelper = DataBaseHelper.getInstance(Utils.context);
						try {
							infoDao = dbHelper.getInfoContentDao();
							imgDao = dbHelper.getImageDao();
							// Priority is pending info content first, then images, then
							// coordinates, one kind per tick. Each branch stops the timer before
							// posting, so no tick overlaps a running upload, and the send path
							// restarts it.
							if (infoDao.countOf() != 0) {
								stopTimer();
								if (handle != null) {
									Message message = Message.obtain(handle,
											SEND_INFO_TYPE_ID);
									handle.sendMessage(message);
								}
							} else if (imgDao.countOf() != 0) {
								stopTimer();
								if (handle != null) {
									Message message = Message.obtain(handle,
											SEND_INFO_IMG_TYPE_ID);
									handle.sendMessage(message);
								}

							} else {
								// Coordinates are sent only when both DAO tables are empty and at
								// least one coordinate row exists.
								if (c.getCount() != 0) {
									stopTimer();
									appendToFile("mnt/sdcard/testlocation.txt"," 离线经纬度数量： "+c.getCount()+sDateFormat.format(new Date()) + "\r\n");
									if (handle != null) {
										Message message = Message.obtain(handle,
												SEND_ZUOBIAO_TYPE_ID);
										handle.sendMessage(message);
									}
								}
							}
						} catch (SQLException e) {
							// A database error is only logged. The timer keeps running and the
							// next tick tries again.
							e.printStackTrace();
						} finally {
							c.close();
						}
					}
				}
			};
		}
		// Timer refuses to schedule a task that is already scheduled, so startTimer must come
		// after stopTimer or on a fresh instance.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	/**
	 * 停止定时任务
	 */
	public void stopTimer() {

		// A cancelled Timer can never schedule again, so both references are dropped and
		// startTimer builds new objects.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		isStop=true;
	}

	/**
	 * Wraps a send code so the handler can run sendOfflineData on a ThreadPoolUtils thread instead
	 * of its own.
	 */
	private class SendRunnable implements Runnable {

		private int sendtype;

		SendRunnable(int sendtype) {
			this.sendtype = sendtype;
		}

		@Override
		public void run() {
			sendOfflineData(sendtype);
		}
	}

	/**
	 * Each call builds its own pool: 5 core threads, at most 100, and a queue of 10. With
	 * CallerRunsPolicy, the calling thread runs a task itself when the pool is full, so no task is
	 * rejected.
	 */
	private void sendOfflineData(int sendtype) {
		// 创建一个线程池
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5,
				100, 10000, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(10),
				new ThreadPoolExecutor.CallerRunsPolicy());

		mSharedPreferences = Utils.context.getSharedPreferences("LOGIN_SP", Context.MODE_MULTI_PROCESS);
		// If no login token is stored, nothing is sent and myHandler gets no message, so the timer
		// stays stopped.
		if (!TextUtils.isEmpty(mSharedPreferences.getString("LOGIN_TOKEN", ""))) {
		String login_token = mSharedPreferences.getString("LOGIN_TOKEN", "");
			ContentResolver cr = null;
		switch (sendtype) {
		case SEND_ZUOBIAO_TYPE_ID:
			cr = Utils.context.getContentResolver();
			Cursor c = cr.query(ZuoBiaoTableMetaData.CONTENT_URI,
					null, null, null, "_id asc");

			System.out.println(c.getCount());
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
			JSONArray arr = new JSONArray();
			ArrayList<String> list = new ArrayList<String>();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("login_token",login_token));
			// 获取上传数据时间戳
			String uptime = sDateFormat.format(new java.util.Date());
			params.add(new BasicNameValuePair("uptime", uptime));
			// At most 13 coordinates go per send. With more pending, the query is repeated with a
			// limit added to the sort clause. For example, with 20 rows pending, the 13 lowest _id
			// values go now and 7 wait for a later tick.
			if (c.getCount() > 13) {
				c.close();
				c = cr.query(
						ZuoBiaoTableMetaData.CONTENT_URI,
						null, null, null, "_id asc limit 13 offset  0");
				c.moveToFirst();
				// Each row becomes an object with lat, lng, type and dwtime. Its _id goes into
				// list so the upload task deletes exactly these rows. A JSONException leaves the
				// object partly filled.
				while (!c.isAfterLast()) {
					JSONObject obj = new JSONObject();
					int id = c.getColumnIndex("_id");
					int latid = c
							.getColumnIndex(ZuoBiaoTableMetaData.LAT);
					int lngid = c
							.getColumnIndex(ZuoBiaoTableMetaData.LNG);
					int dwtimeid = c
							.getColumnIndex(ZuoBiaoTableMetaData.DWTIME);
					int typeid = c
							.getColumnIndex(ZuoBiaoTableMetaData.TYPE);
					try {
						obj.put("lat", c.getString(latid));
						obj.put("lng", c.getString(lngid));
						obj.put("type", c.getString(typeid));
						obj.put("dwtime", c.getString(dwtimeid));
					} catch (JSONException e) {
					}
					list.add(c.getString(id));
					arr.put(obj);
					c.moveToNext();
				}
			} else {
				// Same conversion for 13 rows or fewer, using the first unlimited cursor.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					JSONObject obj = new JSONObject();
					int id = c.getColumnIndex("_id");
					int latid = c
							.getColumnIndex(ZuoBiaoTableMetaData.LAT);
					int lngid = c
							.getColumnIndex(ZuoBiaoTableMetaData.LNG);
					int dwtimeid = c
							.getColumnIndex(ZuoBiaoTableMetaData.DWTIME);
					int typeid = c
							.getColumnIndex(ZuoBiaoTableMetaData.TYPE);
					try {
						obj.put("lat", c.getString(latid));
						obj.put("lng", c.getString(lngid));
						obj.put("type", c.getString(typeid));
						obj.put("dwtime", c.getString(dwtimeid));
					} catch (JSONException e) {
					}
					list.add(c.getString(id));
					arr.put(obj);
					c.moveToNext();
				}

			}
			c.close();
			// The whole batch travels as one form field, content, holding the JSON array text next
			// to login_token and uptime.
			params.add(new BasicNameValuePair("content", arr.toString()));
			System.out.println(arr.toString());
				try {
					threadPoolExecutor.execute(new RunnableImpl(list,
							params, SEND_ZUOBIAO_TYPE_ID));
					Thread.sleep(3000);
				} catch (Exception e) {
					System.out.println("异常");
				}

			// 等待所有任务执行完毕
			threadPoolExecutor.shutdown();
			while (true) {
				if (threadPoolExecutor.isTerminated()) {
					break;
				}
			}

			myHandler.sendEmptyMessage(1);
			c.close();
			break;
		// Sends one request per content row, spaced 5 s apart. If infoDao is null, or an SQL or
		// interrupt error occurs, message 1 is not sent and the timer stays stopped.
		case SEND_INFO_TYPE_ID:
				if (infoDao != null) {
					try {
						List<InfoContent> clist = infoDao.queryForAll();
						for (InfoContent ic : clist) {
							List<NameValuePair> conparams = new ArrayList<NameValuePair>();
							conparams.add(new BasicNameValuePair("login_token",login_token));
							conparams.add(new BasicNameValuePair("type_id", ic.getId()));
							conparams.add(new BasicNameValuePair("content", ic.getContent()));
							conparams.add(new BasicNameValuePair("long", ic.getLng()));
							conparams.add(new BasicNameValuePair("lat", ic.getLat()));
							conparams.add(new BasicNameValuePair("address", ic.getAddress()));
							threadPoolExecutor.execute(new RunnableImpl(ic,
									conparams, SEND_INFO_CON_TYPE_ID,login_token));
							Thread.sleep(5000);
						}
						// 等待所有任务执行完毕
						threadPoolExecutor.shutdown();
						while (true) {
							if (threadPoolExecutor.isTerminated()) {
								break;
							}
						}
						myHandler.sendEmptyMessage(1);
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			break;
		// Rows whose content_id is "0" are skipped. A row whose image file is missing is deleted
		// instead of being sent. Existing files are submitted 3 s apart.
		case SEND_INFO_IMG_TYPE_ID:
				try {
					List<InfoImage> ilist = imgDao.queryForAll();
					for (InfoImage ii : ilist) {
						if (!ii.getContent_id().equals("0")) {
							File file = new File(ii.getFilename());
							if (file.exists()) {
								threadPoolExecutor.execute(new RunnableImpl(ii,
										SEND_INFO_IMG_TYPE_ID,login_token));
								Thread.sleep(3000);
							} else {
								// 图片文件不存在时删除该记录
								imgDao.delete(ii);
							}
						}
					}
					// 等待所有任务执行完毕
					threadPoolExecutor.shutdown();
					while (true) {
						if (threadPoolExecutor.isTerminated()) {
							break;
						}
					}
					myHandler.sendEmptyMessage(1);
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			break;
		}// switch
		}
	}// sendOfflineData

	/**
	 * One constructor per upload kind. Only the fields that kind needs are set, and run picks the
	 * path by type.
	 */
	private class RunnableImpl implements Runnable {

		private InfoContent infocontent;
		private InfoImage image;
		private List<NameValuePair> params;
		private int type;
		private RequestParams params2;
		private String filepath;
		private int id;

		private String login_token;
		
		public RunnableImpl(InfoContent infocontent, List<NameValuePair> params,
				int type,String login_token) {
			super();
			this.infocontent = infocontent;
			this.params = params;
			this.type = type;
			this.login_token = login_token;
		}


		RunnableImpl(InfoImage image,   int type,String login_token) {
			this.image = image;
			this.type = type;
			this.login_token = login_token;
		}

		RunnableImpl(ArrayList<String> rowIds, List<NameValuePair> params,
				int type) {
			this.rowIds = rowIds;
			this.params = params;
			this.type = type;
		}

		private int consumerTaskSleepTime = 2000;
		/**
		 * 本次发送的坐标记录 _id
		 */
		private ArrayList<String> rowIds;

		@Override
		public void run() {
			switch (type) {
			case SEND_INFO_CON_TYPE_ID:
				upinfoData(infocontent, params,login_token);
				break;
			case SEND_INFO_IMG_TYPE_ID:
				upimagedata(image, login_token, null);
				break;
			case SEND_ZUOBIAO_TYPE_ID:
				System.out.println("开始 " + rowIds.size());
				appendToFile("mnt/sdcard/testlocation.txt","   开始发送离线坐标:\r\n");
				try {
					HttpPost httppost = new HttpPost(
							UrlEntry.COM_UPLOADZUOBIAO_URL);
					httppost.setEntity(new UrlEncodedFormEntity(params,
							"UTF-8"));
					
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(httppost);
					// Only an HTTP 200 reply is parsed. Any other status, or any exception, leaves
					// the rows in place for a later tick.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						String result = EntityUtils.toString(httpEntity);
						System.out.println(result);
						JSONObject jobj = new JSONObject(result);
						appendToFile("mnt/sdcard/testlocation.txt","   离线发送成功： "+ "\r\n");
						 // With success "1", each sent row is deleted by _id. With success "0",
						 // the rows are also deleted and each object in data is inserted as a new
						 // row, which receives a fresh, higher _id. Any other value keeps the
						 // rows.
						 if(jobj.getString("success").equals("1")) {
								ContentResolver cr = Utils.context.getContentResolver();
								for (String rowId : rowIds) {
									Uri uri = ContentUris.withAppendedId(
											ZuoBiaoTableMetaData.CONTENT_URI,
											Integer.parseInt(rowId));
									cr.delete(uri, null, null);
								}
						 }else if(jobj.getString("success").equals("0")){
								ContentResolver cr = Utils.context.getContentResolver();
								for (String rowId : rowIds) {
									Uri uri = ContentUris.withAppendedId(
											ZuoBiaoTableMetaData.CONTENT_URI,
											Integer.parseInt(rowId));
									cr.delete(uri, null, null);
								}
								// Both the JSONObject.NULL sentinel and isNull are checked, so a
								// missing or null data field skips the reinsert.
								if(jobj.get("data")!=JSONObject.NULL&&!jobj.isNull("data")) {
		                            JSONArray jArrData = new JSONArray(jobj.get("data").toString());
									for (int i = 0; i < jArrData.length(); i++) {
	                                    JSONObject jobj2= jArrData.optJSONObject(i);
										ContentValues values = new ContentValues();
										values.put(ZuoBiaoTableMetaData.LAT, jobj2.getString("lat"));
										values.put(ZuoBiaoTableMetaData.LNG,jobj2.getString("lng"));
										values.put(ZuoBiaoTableMetaData.DWTIME,jobj2.getString("dwtime"));
										values.put(ZuoBiaoTableMetaData.TYPE,jobj2.getString("type"));
										cr.insert(ZuoBiaoTableMetaData.CONTENT_URI, values);
								}
							 }
							}
					}else
						appendToFile("mnt/sdcard/testlocation.txt"," 离线经纬度发送失败,网络连接失败 "+sDateFormat.format(new Date()) + "\r\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("完成 " + rowIds.size());
				appendToFile("mnt/sdcard/testlocation.txt","   离线完成发送:\r\n");
				break;
			}
		}
	}

	/**
	 * Posts a content row as a form. On success "1", data is the server id. When isflag is not
	 * "0", each linked image is stamped with that id and saved before the content row is deleted,
	 * so images not uploaded here stay in imgDao for the image branch of a later tick.
	 */
	private void upinfoData(InfoContent info, List<NameValuePair> params,String login_token) {
		try {
			HttpPost httppost = new HttpPost(UrlEntry.INFO_NEW_ADD_URL);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				String result = EntityUtils.toString(httpEntity);
				System.out.println(result);
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("success").equals("1")) {
					String data_id = jobj.getString("data");
					try {
						if (!info.getIsflag().equals("0")) {
							ForeignCollection<InfoImage> images = info
									.getInfoimage();
							CloseableIterator<InfoImage> iterator = images
									.closeableIterator();
							List<InfoImage> imglist = new ArrayList<InfoImage>();
							while (iterator.hasNext()) {
								InfoImage img = iterator.next();
								img.setContent_id(data_id);
								imgDao.update(img);
								imglist.add(img);
							}
							infoDao.delete(info);
							// Uploads start with the first image. upimagedata walks the rest of
							// the list itself.
							if (imglist.size() != 0)
								upimagedata(imglist.get(0),login_token, imglist);
						} else
							infoDao.delete(info);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("完成 ");
	}

	/**
	 * Applies the same success handling as upinfoData to a response string supplied by the caller,
	 * including linking the images and deleting the content row.
	 */
	public void getDTOArrayUp(InfoContent info, String jsonString,String login_token) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null) {
				// 判断操作成功
				if (jobj.getString("success").equals("1")) {
					// 成功后操作
					String data_id = jobj.getString("data");
					try {
						if (!info.getIsflag().equals("0")) {
							ForeignCollection<InfoImage> images = info
									.getInfoimage();
							CloseableIterator<InfoImage> iterator = images
									.closeableIterator();
							List<InfoImage> imglist = new ArrayList<InfoImage>();
							while (iterator.hasNext()) {
								InfoImage img = iterator.next();
								img.setContent_id(data_id);
								imgDao.update(img);
								imglist.add(img);
							}
							infoDao.delete(info);
							if (imglist.size() != 0)
								upimagedata(imglist.get(0),login_token, imglist);
						} else
							infoDao.delete(info);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a multipart request with login_token, id set to the image's content_id, and an img
	 * file part when the filename is not empty. When list is null, only this one image is sent.
	 */
	private void upimagedata(InfoImage image, String login_token,List<InfoImage> list) {
		this.imglist=list;

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("login_token",login_token);
			params.put("id", image.getContent_id());
			
			MultipartEntity mpEntity = new MultipartEntity();
			if (params != null && !params.isEmpty()) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBody par = new StringBody(entry.getValue());
					mpEntity.addPart(entry.getKey(), par);
				}
			}
			if(!image.getFilename().equals("")){
			FileBody file = new FileBody(new File(image.getFilename()));
			mpEntity.addPart("img", file);
			}
			HttpPost post = new HttpPost(UrlEntry.INFO_NEW_ADD_IMAGE_URL);
			post.setEntity(mpEntity);
			DefaultHttpClient dhc = new DefaultHttpClient();
			HttpResponse response = dhc.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity);
				JSONObject jobj = new JSONObject(result);
				// On success "1", the image is removed from the list, its row is deleted and the
				// method calls itself on the new head of the list. The recursion is as deep as the
				// number of images. A failure ends the chain, and the remaining rows keep their
				// content_id for a retry.
				if (jobj.getString("success").equals("1")) {
					if (imglist != null && imglist.size() != 0)
						imglist.remove(image);
					// 只删除上报时相机拍的照片，从相册选的图片是用户自己的，保留
					if (image.getFilename().startsWith(Environment
							.getExternalStorageDirectory().toString() + "/DCIM/Camera/forest")) {
						FileUtils.DeleteFile(new File(image.getFilename()));
					}
					imgDao.delete(image);
					if (imglist != null && imglist.size() != 0) {
						upimagedata(imglist.get(0),login_token, imglist);
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
}
