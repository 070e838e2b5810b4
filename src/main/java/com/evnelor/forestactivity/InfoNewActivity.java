/*
 * Builds a data-entry form from the JSON field list stored on a local InfoType record, then
 * collects the answers, up to four photos and a GPS fix, and posts them to a server. onCreate
 * loads the InfoType named by the "id" extra. getDTO parses its detail into mList, and initViews
 * inflates one row per field, keeping typed inputs in editViewList and picker-backed rows in
 * textViewList, both keyed by the field's index in mList. Dialogs and onActivityResult write
 * picked values into those rows. loadUpData validates them, posts label-to-value JSON and, on
 * success, uploads the photos one at a time by chaining upImage and getDTOArrayUpImage; failures
 * are stored locally through savecontentimg. Photo paths and thumbnails live in the static Bimp
 * lists, which the back button, the last image upload and onDestroy clear.
 */
package com.evnelor.forestactivity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evnelor.forestactivity.db.DataBaseHelper;
import com.evnelor.forestactivity.entity.InfoContent;
import com.evnelor.forestactivity.entity.InfoImage;
import com.evnelor.forestactivity.entity.InfoImageContent;
import com.evnelor.forestactivity.entity.InfoNewTypeDetailEntry;
import com.evnelor.forestactivity.entity.InfoNewTypeEntry;
import com.evnelor.forestactivity.entity.InfoType;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.ui.DateTimePickerDialog;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.NoScrollGridView;
import com.evnelor.forestactivity.util.BASE64Encoder;
import com.evnelor.forestactivity.util.Bimp;
import com.evnelor.forestactivity.util.FileUtils;
import com.evnelor.forestactivity.util.ImageUtil;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoNewActivity extends ActionItems {

	/**
	 * Request code for the camera capture started in photo(). onActivityResult handles it
	 * alongside 200 (recipient selector), 300 (field pickers) and 400.
	 */
	private static final int TAKE_PICTURE = 1;
	private Context mContext;
	private DataBaseHelper dbHelper;
	private Dao<InfoType, Integer> infoDao;
	private Dao<InfoContent, Integer> icDao;
	private Dao<InfoImageContent, Integer> iicDao;
	private Dao<InfoImage, Integer> imageDao;
	private InfoType infoType;
	private InfoContent infoContent;
	private SharedPreferences mSharedPreferences;
	/**
	 * Field definitions in the order they appear in the type's detail JSON. Their indices are the
	 * keys of editViewList and textViewList and the tags on clickable rows.
	 */
	private List<InfoNewTypeDetailEntry> mList = new ArrayList<InfoNewTypeDetailEntry>();
	/**
	 * Free-text inputs (input, phone, textarea), keyed by field index. loadUpData reads this map
	 * first.
	 */
	private Map<Integer, EditText> editViewList = new HashMap<Integer, EditText>();
	/**
	 * Rows filled by pickers, plus the typed quantity inputs, keyed by field index. loadUpData
	 * validates them after editViewList.
	 */
	private Map<Integer, TextView> textViewList = new HashMap<Integer, TextView>();
	/**
	 * Set from the extras returned by InfoSelectorActivity under request code 200.
	 */
	private String receiveId = "";
	private String checkName = "";
	private InfoNewTypeEntry mComNotifyEntry;
	private LeProgressDialog mProgressDialog;
	private LinearLayout mLinearLayout;
	/**
	 * Dialog ids for showDialog. DATE_DIALOG_ID builds a DateTimePickerDialog with date and time,
	 * and TIME_DIALOG_ID builds a date-only DatePickerDialog. viewClick opens the date-only one
	 * for "date" fields and the other one for "datetime" fields.
	 */
	private final static int DATE_DIALOG_ID = 1;
	private final static int TIME_DIALOG_ID = 3;
	/**
	 * Picker state. initResource seeds it with the current time and each picker callback
	 * overwrites it. onPrepareDialog feeds it back, so the next picker opens at the last chosen
	 * value rather than at the current time.
	 */
	private int mYear;// 年
	private int mMonth;// 月
	private int mDay;// 日
	// 小时 分
	private int mHour;
	private int mMinute;
	private TextView addressText;
	/**
	 * Index of the field row last tapped, taken from its tag. The date listeners write into
	 * textViewList.get(i), so viewClick must set it before a dialog opens. It stays -1 until the
	 * first tap.
	 */
	private int i = -1;
	/**
	 * Empty file created in photo() for the camera to write into. onActivityResult reads it back
	 * under TAKE_PICTURE.
	 */
	private File mCurPhotoFile;
	private String picPath = "";
	/**
	 * Handles Utils.LOCATION_COUNTER_ACTION broadcasts while registered. Type "1" carries lat,
	 * longY and city, and type "0" marks a failed fix. Any other type leaves address unchanged,
	 * but it is still written to addressText.
	 */
	private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle.getString("type").equals("1")) {
				address = "定位成功";
				lat = bundle.getDouble("lat");
				longY = bundle.getDouble("longY");
				city = bundle.getString("city");
			} else if (bundle.getString("type").equals("0")) {
				address = "定位失败";
			}
			Log.i("aaaa", "  address = " + address);
			addressText.setText(address);
		}

	};

	/**
	 * Dispatches on the type of the field at the tapped view's tag. Radio and checkbox rows start
	 * a picker with the options, the index, the label and a preselection. The address row starts a
	 * picker with the stored region parts. All three use request 300, so the chosen text comes
	 * back through that branch of onActivityResult.
	 */
	private View.OnClickListener viewClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag was set to the field index in initViews. Keeping it in the field i lets the
			// dialog listeners find the row to fill.
			i = (Integer) view.getTag();
			if (!TextUtils.isEmpty(mList.get(i).getType())
					&& mList.get(i).getType().equals("date")) {
				showDialog(TIME_DIALOG_ID);
			} else if (!TextUtils.isEmpty(mList.get(i).getType())
					&& mList.get(i).getType().equals("datetime")) {
				showDialog(DATE_DIALOG_ID);
			} else if (!TextUtils.isEmpty(mList.get(i).getType())
					&& mList.get(i).getType().equals("radio")) {
				Intent intent = new Intent();
				ArrayList<String> listnew = new ArrayList<String>();
				listnew.addAll(mList.get(i).getItem());
				intent.putStringArrayListExtra("item", listnew);
				intent.putExtra("pos", i);
				intent.putExtra("title", mList.get(i).getLabel());
				// The preselection is the row's current text, or the field's default value while
				// the row is still empty.
				if (TextUtils.isEmpty(textViewList.get(i).getText().toString())) {
					intent.putExtra("defalt", mList.get(i).getDefaultVal());
				} else {
					intent.putExtra("defalt",
							textViewList.get(i).getText().toString());
				}
				intent.setClass(InfoNewActivity.this,
						InfoNewRadioActivity.class);
				startActivityForResult(intent, 300);
			}else if (!TextUtils.isEmpty(mList.get(i).getType())
					&& mList.get(i).getType().equals("checkbox")) {
				Intent intent = new Intent();
				ArrayList<String> listnew = new ArrayList<String>();
				listnew.addAll(mList.get(i).getItem());
				intent.putStringArrayListExtra("item", listnew);
				intent.putExtra("pos", i);
				intent.putExtra("title", mList.get(i).getLabel());
				if (TextUtils.isEmpty(textViewList.get(i).getText().toString())) {
					intent.putExtra("defalt", mList.get(i).getDefaultVal());
				} else {
					intent.putExtra("defalt",
							textViewList.get(i).getText().toString());
				}
				intent.setClass(InfoNewActivity.this,
						InfoNewRadioMoreActivity.class);
				startActivityForResult(intent, 300);
			} else if (!TextUtils.isEmpty(mList.get(i).getType())
					&& mList.get(i).getType().equals("address")) {
				Intent intent = new Intent();
				// Of these region parts, only city gets a value in this class, from the location
				// broadcast.
				intent.putExtra("shengfen", shengfen);
				intent.putExtra("city", city);
				intent.putExtra("quxian", quxian);
				intent.putExtra("jiedao", jiedao);
				intent.putExtra("pos", i);
				intent.putExtra("title", mList.get(i).getLabel());
				intent.setClass(InfoNewActivity.this,
						InfoNewAddressActivity.class);
				startActivityForResult(intent, 300);
			}
		}

	};
	private View sendView;
	private TextView sendBtn;
	private GridAdapter adapter;
	private NoScrollGridView gridView;
	private Intent inte;
	/**
	 * Guards unregisterReceiver, which throws when the receiver is not registered, so
	 * unregisterMediaReceivers can be called repeatedly.
	 */
	private boolean receiverRegistered = false;
	private String address;
	/**
	 * Coordinates of the last fix, from GPS or the broadcast. With no fix they stay 0.0 and are
	 * sent as "0.0".
	 */
	private double longY;
	private double lat;
	private String city;
	/**
	 * Receives what icDao.create returns when content is stored locally.
	 */
	private int id = 0;
	private String shengfen;
	private String contentinfo;
	private String quxian;
	private String jiedao;
	private String jiedaohaoma;
	private ArrayList<String> filelist;
	private String data_id;// 服务器返回的记录 id，上传图片时使用
	/**
	 * Snapshot of Bimp.drr taken when the content upload succeeds. The image upload chain indexes
	 * this list.
	 */
	private List<String> list;
	private TextView nameText;
	public LocationManager lm;
	private static final String TAG = "GPS Services";

	public InfoNewActivity() {
		super("");
	}

	/**
	 * Order matters here. The DAOs and infoType must be loaded before getDTO reads infoType.
	 * initResource must run before getDTO because initPhotoView and setTextOnclick use gridView,
	 * adapter and addressText. registerGPS writes to addressText, so it also comes after. If no
	 * row matches the id, queryForId gives null, getDTO's catch swallows the resulting exception,
	 * and the form stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info_new);
		mContext = InfoNewActivity.this;
		mSharedPreferences = getSharedPreferences("itude",
				Context.MODE_PRIVATE);
		dbHelper = DataBaseHelper.getInstance(mContext);
		Intent intent = getIntent();
		// This local shadows the field id. It defaults to 0 when the extra is missing.
		int id = intent.getIntExtra("id", 0);
		try {
			icDao = dbHelper.getInfoContentDao();
			System.out.println(icDao.countOf());
			infoDao = dbHelper.getInfoDao();
			iicDao = dbHelper.getIICDao();
			imageDao = dbHelper.getImageDao();
			List<InfoType> list = infoDao.queryForAll();
			System.out.println(list);
			infoType = infoDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		initResource();
		getDTO();
		registerGPS();
	}

	@Override
	protected void onDestroy() {
		// lm is always set by registerGPS, even when GPS is off and no listener was added.
		lm.removeUpdates(locationListener);
		// Clearing the shared Bimp lists and resetting Bimp.max means the next form starts with no
		// pictures and decodes from index 0.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
		super.onDestroy();
	}

	/** 初始化UI资源 */
	private void initResource() {
		TextView titleText = (TextView) findViewById(R.id.action_bar_title_text);
		titleText.setText(getResources().getString(R.string.work_detail_up_time)
				+ Utils.getTypeName());
		TextView backBtn = (TextView) findViewById(R.id.action_bar_back);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bimp.drr.clear();
				Bimp.bmp.clear();
				Bimp.max = 0;
				InfoNewActivity.this.finish();
			}
		});
		sendView = findViewById(R.id.new_info_send_view);
		// The recipient row is hidden. Its handler opens InfoSelectorActivity with request 200,
		// whose result fills receiveId and checkName.
		sendView.setVisibility(View.GONE);
		sendView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("isInfo", true);
				intent.setClass(InfoNewActivity.this,
						InfoSelectorActivity.class);
				startActivityForResult(intent, 200);
			}
		});
		sendBtn = (TextView) findViewById(R.id.action_bar_new);
		sendBtn.setText(R.string.com_new_send_btn_text);
		sendBtn.setVisibility(View.VISIBLE);
		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadUpData();
			}
		});
		nameText = (TextView) findViewById(R.id.info_new_send_text);
		mLinearLayout = (LinearLayout) findViewById(R.id.new_info_new_lay);

		/* 获取系统当前时间 */
		Calendar c = Calendar.getInstance();
		// These seed the first date or date-time picker with the current time.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		addressText = (TextView) findViewById(R.id.info_new_address);

		gridView = (NoScrollGridView) findViewById(R.id.diary_activity_new_gridView);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		gridView.setAdapter(adapter);
		// The last grid cell (position equal to Bimp.bmp.size()) is the add tile, which opens the
		// camera/album popup. Other cells open PhotoActivity on that picture's index. The toast
		// for more than four paths does not stop the click from proceeding.
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				hideruanjianpan(arg1);
				if (Bimp.drr.size() > 4) {
					Toast.makeText(InfoNewActivity.this, "最多选择4张图片", 400)
							.show();
				}
				if (arg2 == Bimp.bmp.size()) {
					new PopupWindows(InfoNewActivity.this, gridView);
				} else {
					Intent intent = new Intent(InfoNewActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", arg2);
					intent.putExtra("flag", "true");
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Log.i("aaaa", " Bimp.drr.size() = " + Bimp.drr.size() + " , "
				+ requestCode);
		switch (requestCode) {
		case TAKE_PICTURE:
			// No picture is added when the camera was cancelled (its file stays empty) or when
			// mCurPhotoFile was lost because the process was recreated meanwhile.
			if (resultCode != RESULT_OK || mCurPhotoFile == null) {
				break;
			}
			// Decoding with a sample size first keeps the full camera image out of memory.
			// setImage then scales it to 320x480 and overwrites the same file.
			Bitmap ivBitmap = readBitmapAutoSize(mCurPhotoFile.getPath(), 320,
					480);
			setImage(mCurPhotoFile.getPath(), ivBitmap);
			// The path is appended only while Bimp.drr holds four or fewer paths. The grid decodes
			// it when onRestart calls adapter.update().
			if (Bimp.drr.size() <= 4) {
				Bimp.drr.add(mCurPhotoFile.getPath());
			}
			break;
		case 200:
			if (data != null) {
				Bundle b = data.getExtras();
				receiveId = b.getString("receiveId");
				checkName = b.getString("checkName");
				nameText.setText(checkName);
			}
			break;
		case 300:
			if (data != null) {
				Bundle b = data.getExtras();
				textViewList.get(b.getInt("pos")).setText(
						b.getString("checkItem"));
			}
			break;
		// Here "checkItem" is a comma-separated list of indices into "item". For example, "0,2"
		// with items a, b, c gives the text "a,c," with a trailing comma.
		case 400:
			if (data != null) {
				Bundle b = data.getExtras();
				String[] str = b.getString("checkItem").split(",");
				ArrayList<String> item = b.getStringArrayList("item");
				String text = "";
				for (String s : str)
					text =text+item.get(Integer.parseInt(s)) +  ",";
				
				textViewList.get(b.getInt("pos")).setText(text);
			}
			break;
		}
	}

	/**
	 * Starts listening for the location broadcasts that mStatusReceiver handles, and records that
	 * the receiver is registered.
	 */
	private void registerMediaReceivers() {
		IntentFilter f = new IntentFilter();
		f.addAction(Utils.LOCATION_COUNTER_ACTION);
		registerReceiver(mStatusReceiver, f);
		receiverRegistered = true;
	}

	/**
	 * Also stops the service held in inte when one is set.
	 */
	private void unregisterMediaReceivers() {
		if (receiverRegistered) {
			unregisterReceiver(mStatusReceiver);
			receiverRegistered = false;
		}
		if (inte != null) {
			stopService(inte);
		}
	}

	/** 解析类型的字段定义并生成表单 */
	public void getDTO() {
		// Any exception, such as malformed detail JSON or a null infoType, is printed and ends
		// parsing. Entries parsed before it stay in mList, but initViews is not reached, so no
		// rows appear.
		try {
			GsonBuilder gsonb = new GsonBuilder();

			Gson gson = gsonb.create();
			initPhotoView();
			setTextOnclick();
			String detail = infoType.getDetail();
			if (!TextUtils.isEmpty(detail)) {
				JSONArray jArrData = new JSONArray(detail);
				for (int i = 0; i < jArrData.length(); i++) {
					JSONObject jobj2 = jArrData.optJSONObject(i);
					System.out.println(jobj2.toString());
					// Every "[]" substring is replaced, including any inside a string value. So
					// {"items":[]} reaches Gson as {"items":''}.
					String result=jobj2.toString().replace("[]", "''");
					InfoNewTypeDetailEntry mInfoNewTypeDetailEntry = gson
							.fromJson(result,InfoNewTypeDetailEntry.class);
					if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())&&mInfoNewTypeDetailEntry.getType()
							.equals("radio")) {
						// JSONObject.get throws when the key is absent, so a radio or checkbox
						// entry without "items" ends the whole parse through the catch.
						Log.i("aaaa", "items  = " + jobj2.get("items").toString());
					}
					
					if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())&&mInfoNewTypeDetailEntry.getType()
							.equals("checkbox")) {
						Log.i("aaaa", "items  = " + jobj2.get("items").toString());
					}
					mList.add(mInfoNewTypeDetailEntry);
				}
				initViews();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
			GsonBuilder gsonb = new GsonBuilder();

			Gson gson = gsonb.create();
			mComNotifyEntry = gson.fromJson(jobj1.toString(),
					InfoNewTypeEntry.class);
			initPhotoView();
			setTextOnclick();
			// The "detail" value is read as a string and parsed again as a JSON array.
			String detail = jobj1.get("detail").toString();
			if (!TextUtils.isEmpty(detail)) {
				JSONArray jArrData = new JSONArray(detail);
				for (int i = 0; i < jArrData.length(); i++) {
					JSONObject jobj2 = jArrData.optJSONObject(i);
					System.out.println(jobj2.toString());
					String result=jobj2.toString().replace("[]", "''");
					InfoNewTypeDetailEntry mInfoNewTypeDetailEntry = gson
							.fromJson(result,InfoNewTypeDetailEntry.class);
					if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())&&mInfoNewTypeDetailEntry.getType()
							.equals("radio")) {
						Log.i("aaaa", "items  = " + jobj2.get("items").toString());
					}
					if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())&&mInfoNewTypeDetailEntry.getType()
							.equals("checkbox")) {
						Log.i("aaaa", "items  = " + jobj2.get("items").toString());
					}
					mList.add(mInfoNewTypeDetailEntry);
				}
				initViews();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the photo grid only when needimg is set and not "0". update() then decodes any paths
	 * already waiting in Bimp.drr. Otherwise the grid keeps the visibility from the layout.
	 */
	private void initPhotoView() {
		if (infoType.getNeedimg() != null
				&& !infoType.getNeedimg().equals("0")) {
			gridView.setVisibility(View.VISIBLE);
			adapter.update();
		}
	}

	/**
	 * Reads needaddress. Null or "3" leaves the address row alone, and "0" blanks it and stops the
	 * broadcast listener. Any other value turns the row into a toggle: tapping non-empty text
	 * stops listening and clears it, and tapping empty text starts listening again. GPS updates
	 * through updateView still write the row either way.
	 */
	private void setTextOnclick() {
		if (infoType.getNeedaddress() != null
				&& !infoType.getNeedaddress().equals("3")) {
			if (infoType.getNeedaddress().equals("0")) {
				addressText.setText("");
				this.unregisterMediaReceivers();
			} else {
				addressText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!TextUtils.isEmpty(addressText.getText()
								.toString())) {
							unregisterMediaReceivers();

							addressText.setText("");
						} else {
							registerMediaReceivers();
						}
					}
				});
			}
		}
	}

	/**
	 * Adds one padded row per field, in mList order. Input, phone and textarea become text boxes.
	 * Date and datetime become tappable time boxes. Radio, address and checkbox become tappable
	 * items showing the default value. Quantity becomes a text box with its unit. Any other or
	 * empty type adds an empty row with no map entry, so that field is never checked or sent.
	 */
	private void initViews() {
		for (int i = 0; i < mList.size(); i++) {
			InfoNewTypeDetailEntry mInfoNewTypeDetailEntry = mList.get(i);
			LinearLayout view = new LinearLayout(this);
			int left = (int) getResources().getDimension(
					R.dimen.diary_magin_left);
			int top = (int) (getResources().getDimension(R.dimen.diary_magin_top));
			view.setPadding(left, top, left, top);
			if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())
					&& (mInfoNewTypeDetailEntry.getType().equals("input") || mInfoNewTypeDetailEntry
							.getType().equals("phone"))) {
				RelativeLayout singView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.diary_form_single_txt, null);
				TextView singleTextname = (TextView) singView
						.findViewById(R.id.diary_form_single_tv_description);
				singleTextname.setText(mInfoNewTypeDetailEntry.getLabel()
						+ " : ");
				EditText singleEdite = (EditText) singView
						.findViewById(R.id.diary_form_single_edit);
				// For the matched types getIsRequire must be non-null. A null value throws out of
				// the loop into the caller's catch, and later fields are not built.
				if (mInfoNewTypeDetailEntry.getIsRequire().equals("true")) {
					singleEdite.setHint(R.string.hinetext_bitian);
				} else {
					singleEdite.setHint(R.string.hinetext_nobitian);
				}
				view.addView(singView);
				editViewList.put(i, singleEdite);
			} else if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())
					&& mInfoNewTypeDetailEntry.getType().equals("textarea")) {
				RelativeLayout textView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.diary_form_multi_txt, null);
				TextView mutleTextname = (TextView) textView
						.findViewById(R.id.diary_form_multi_tv_description);
				mutleTextname
						.setText(mInfoNewTypeDetailEntry.getLabel() + " : ");
				EditText textEdite = (EditText) textView
						.findViewById(R.id.diary_form_multi_edit);
				if (mInfoNewTypeDetailEntry.getIsRequire().equals("true")) {
					textEdite.setHint(R.string.hinetext_bitian);
				} else {
					textEdite.setHint(R.string.hinetext_nobitian);
				}
				view.addView(textView);
				editViewList.put(i, textEdite);
			} else if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())
					&& (mInfoNewTypeDetailEntry.getType().equals("date") || mInfoNewTypeDetailEntry
							.getType().equals("datetime"))) {
				RelativeLayout dataView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.diary_form_timebox, null);
				TextView dataTextname = (TextView) dataView
						.findViewById(R.id.diary_form_timebox_tv_description);
				dataTextname
						.setText(mInfoNewTypeDetailEntry.getLabel() + " : ");
				TextView dataText = (TextView) dataView
						.findViewById(R.id.diary_form_timebox_tv_content);
				// The tag carries the field index back to viewClick and, through the field i, to
				// the date listeners.
				dataText.setTag(i);
				dataText.setOnClickListener(viewClick);
				if (mInfoNewTypeDetailEntry.getIsRequire().equals("true")) {
					dataText.setHint(R.string.hinetext_bitian);
				} else {
					dataText.setHint(R.string.hinetext_nobitian);
				}
				view.addView(dataView);
				textViewList.put(i, dataText);
			} else if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())
					&& (mInfoNewTypeDetailEntry.getType().equals("radio")||mInfoNewTypeDetailEntry.getType().equals("address")||mInfoNewTypeDetailEntry.getType().equals("checkbox"))) {
				 RelativeLayout itemView = (RelativeLayout)
				 getLayoutInflater().inflate(R.layout.diary_from_item_lay,
				 null);
				 TextView itemTextname = (TextView)
				 itemView.findViewById(R.id.info_type_item_text_name);
				 itemTextname
				 .setText(mInfoNewTypeDetailEntry.getLabel() + " : ");
				 TextView itemText = (TextView)
				 itemView.findViewById(R.id.info_type_item_text);
				 itemText.setTag(i);
				 itemText.setText(mInfoNewTypeDetailEntry.getDefaultVal());
				 itemText.setOnClickListener(viewClick);
				 if (mInfoNewTypeDetailEntry.getIsRequire().equals("true"))
				 {
				 itemText.setHint(R.string.hinetext_bitian);
				 } else {
				 itemText.setHint(R.string.hinetext_nobitian);
				 }
				 view.addView(itemView);
				 textViewList.put(i, itemText);
			} else if (!TextUtils.isEmpty(mInfoNewTypeDetailEntry.getType())
					&& (mInfoNewTypeDetailEntry.getType().equals("quantity"))) {
				RelativeLayout itemView = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.diary_from_item_lay_count, null);
				TextView itemTextname = (TextView) itemView
						.findViewById(R.id.info_type_item_text_name);
				itemTextname
						.setText(mInfoNewTypeDetailEntry.getLabel() + " : ");
				EditText textEdite = (EditText) itemView
						.findViewById(R.id.info_type_item_text);
				TextView itemCountName = (TextView) itemView
						.findViewById(R.id.info_type_item_count);
				itemCountName
						.setText(mInfoNewTypeDetailEntry.getUnitName());
				if (mInfoNewTypeDetailEntry.getIsRequire().equals("true")) {
					textEdite.setHint(R.string.hinetext_bitian);
				} else {
					textEdite.setHint(R.string.hinetext_nobitian);
				}
				view.addView(itemView);
				// The quantity box goes into textViewList, not editViewList, so loadUpData checks
				// it in the second pass.
				textViewList.put(i, textEdite);
			}
			mLinearLayout.addView(view);
		}
	}

	/***
	 * 设置 时间
	 * 
	 * @param i
	 *            0 为 DateTimePickerDialog，否则为 DatePickerDialog
	 */
	private String updateDisplayText(int i) {
		// With mMonth 2, mDay 5, mHour 9 and mMinute 7, mode 0 gives "<year>-03-05 09:07" and mode
		// 1 gives "<year>-03-05".
		String timestr = "";
		if (i == 0) {
			timestr = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) // 得到月，因为从0开始的，所以要加1
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay).append(" ")
					.append(pad(mHour)).append(":").append(pad(mMinute))
					.toString();
		} else {
			timestr = new StringBuilder().append(mYear).append("-")
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)) // 得到月，因为从0开始的，所以要加1
					.append("-")
					.append((mDay < 10) ? "0" + mDay : mDay).toString();
		}
		return timestr;
	}

	/**
	 * Pads to two digits, so 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Stores all five picked values and writes the formatted date-time into the row at index i.
	 */
	private DateTimePickerDialog.OnDateSetListener mDateSetListener = new DateTimePickerDialog.OnDateSetListener() {

		/**
		 * year:年 monthOfYear:月 dayOfMonth：日 * */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth, TimePicker timeview, int hourOfDay, int minut) {

			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			mHour = hourOfDay;
			mMinute = minut;
			textViewList.get(i).setText(updateDisplayText(0));
		}
	};
	/**
	 * Stores only the date. mHour and mMinute keep their last values for the next date-time
	 * picker.
	 */
	private DatePickerDialog.OnDateSetListener mTimeSetListener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * year:年 monthOfYear:月 dayOfMonth：日
		 * */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			textViewList.get(i).setText(updateDisplayText(1));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DateTimePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay, mHour, mMinute, false);
			break;
		case TIME_DIALOG_ID:
			dialog = new DatePickerDialog(this, mTimeSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DateTimePickerDialog) dialog).updateDate(mYear, mMonth, mDay,
					mHour, mMinute);
			break;
		case TIME_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Stores unsent data in the local database. In mode "infocontent" it creates an InfoContent
	 * with the coordinates, the content JSON, the address text and status "1", with isflag "1"
	 * when there are files and "0" otherwise. It then creates one InfoImage per path, with
	 * content_id "0", linked to that object. In mode "img" it creates InfoImage rows tied only to
	 * the server record id conid. Any other mode writes nothing. A failed create is printed and
	 * the loop continues.
	 */
	private void savecontentimg(String content, ArrayList<String> filelist,
			String conid, String type) {
		if (type.equals("infocontent")) {
			infoContent = new InfoContent();
			infoContent.setId(Utils.getTypeId());
			infoContent.setLng(longY + "");
			infoContent.setLat(lat + "");
			infoContent.setContent(content);
			infoContent.setAddress(addressText.getText().toString());
			infoContent.setStatus("1");
			if (filelist.size() != 0) {
				infoContent.setIsflag("1");
			} else {
				infoContent.setIsflag("0");
			}

			try {
				// 新增 InfoContent
				id = icDao.create(infoContent);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (filelist.size() != 0) {
				for (String file : filelist) {
					InfoImage img = new InfoImage();
					img.setContent_id("0");
					img.setFilename(file);
					img.setInfocontent(infoContent);
					try {
						// 新增InfoImage
						imageDao.create(img);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (type.equals("img")) {
			if (filelist.size() != 0) {
				for (String file : filelist) {
					InfoImage img = new InfoImage();
					img.setContent_id(conid);
					img.setFilename(file);
					try {
						// 新增InfoImage
						imageDao.create(img);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 上传数据 */
	private void loadUpData() {
		Gson gson = new GsonBuilder().create();
		// Labels become the JSON keys. Two fields with the same label keep only the value put
		// last. Entries from editViewList are put before those from textViewList.
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The first empty field that the type marks as required shows a toast and stops the
		// upload, so nothing is sent. An empty optional field is left out of the content.
		Iterator<Integer> iterator = editViewList.keySet().iterator();
		while (iterator.hasNext()) {
			Integer key = iterator.next();
			if (editViewList.get(key).getText().toString().trim().length() > 0) {
				map.put(mList.get(key).getLabel(), editViewList.get(key)
						.getText().toString().trim());
			} else if (mList.get(key).getIsRequire().equals("true")) {
				setProgressDialog(false);
				Toast.makeText(InfoNewActivity.this,
						R.string.com_new_title_lenth_text, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		Iterator<Integer> iterator1 = textViewList.keySet().iterator();
		while (iterator1.hasNext()) {
			Integer key = iterator1.next();
			if (textViewList.get(key).getText().toString().trim().length() > 0) {

				map.put(mList.get(key).getLabel(), textViewList.get(key)
						.getText().toString().trim());
			} else if (mList.get(key).getIsRequire().equals("true")) {
				Toast.makeText(InfoNewActivity.this,
						R.string.com_new_title_lenth_text, Toast.LENGTH_LONG)
						.show();
				return;
			}
		}
		// The progress dialog shows and the send button is disabled so a second tap cannot post
		// twice. Each server callback turns the button back on.
		setProgressDialog(true);
		sendBtn.setEnabled(false);
		// With fields labelled Name and Count, the content looks like {"Name":"Oak","Count":"3"}.
		String content = gson.toJson(map);
		contentinfo = content;
		Log.i("aaaa", " content = " + content);
		RequestParams params = new RequestParams();
		System.out.println(Utils.getTypeId());
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("type_id", Utils.getTypeId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("long", longY + "");
		params.addBodyParameter("lat", lat + "");
		params.addBodyParameter("address", addressText.getText().toString());
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, UrlEntry.INFO_NEW_ADD_URL,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("aaaa", " infonew responseInfo.result = "
								+ responseInfo.result);
						sendBtn.setEnabled(true);
						setProgressDialog(false);
						int i = Integer
								.parseInt(getdatatoArray(responseInfo.result)
										.get("type"));
						String message = getdatatoArray(responseInfo.result)
								.get("message");
						switch (i) {
						case -1:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							InfoNewActivity.this.relogin();
							finish();
							break;
						case 0:
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
							filelist = new ArrayList<String>(Bimp.drr);
							savecontentimg(contentinfo, filelist, "",
									"infocontent");
							break;
						case 1:
							getDTOArrayUp(responseInfo.result, -1);
							break;

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						sendBtn.setEnabled(true);
						setProgressDialog(false);
						Toast.makeText(mContext.getApplicationContext(),
								"网络连接失败，已放入后台提交!", Toast.LENGTH_LONG)
								.show();
						filelist = new ArrayList<String>();
						for (String path : Bimp.drr) {
							filelist.add(path);
						}
						savecontentimg(contentinfo, filelist, "",
								"infocontent");
						finish();
					}
				});

	}

	/**
	 * m = -1 marks the first call. It takes the new record id from "data" into data_id, snapshots
	 * Bimp.drr into list, and uploads index m + 1 = 0. With no photos it reports success and
	 * finishes. A "success" other than "1" only shows a failure toast. A call with m of 0 or more
	 * needs list and data_id already set.
	 */
	public void getDTOArrayUp(String jsonString, int m) {
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null && jobj.getString("success").equals("1")) {
				System.out.println(Bimp.drr.size() + "" + m);
				if (m == -1) {
					data_id = jobj.getString("data");
					list = new ArrayList<String>();
					for (int i = 0; i < Bimp.drr.size(); i++) {
						list.add(Bimp.drr.get(i));
					}
				}
				if (list.size() != 0) {
					sendBtn.setEnabled(false);
					upImage(list.get(m + 1), m + 1, data_id);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.com_new_send_success, Toast.LENGTH_LONG)
							.show();
					finish();
				}

			} else {
				Toast.makeText(this, R.string.loading_fail, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the server reply for the image at index m of list. When m is the last index of
	 * Bimp.drr, it clears the shared picture state, sets result 20 and finishes. Otherwise it
	 * uploads m + 1. With three photos, replies for 0 and 1 continue the chain and the reply for 2
	 * ends it.
	 */
	public void getDTOArrayUpImage(String jsonString, int m) {
		Gson gson = new GsonBuilder().create();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			if (jobj != null && jobj.getString("success").equals("1")) {
				// A successful upload deletes the photo the camera took for this report; pictures
				// picked from the album are the user's own and stay.
				if (list.get(m).startsWith(Environment.getExternalStorageDirectory()
						.toString() + "/DCIM/Camera/forest")) {
					DeleteFile(new File(list.get(m)));
				}
				System.out.println(Bimp.drr.size() + "" + m);
				if (m == Bimp.drr.size() - 1) {

					sendBtn.setEnabled(true);
					setProgressDialog(false);
					Toast.makeText(InfoNewActivity.this,
							R.string.com_new_send_success, Toast.LENGTH_LONG)
							.show();
					Bimp.drr.clear();
					Bimp.bmp.clear();
					Bimp.max = 0;
					setResult(20);
					finish();
				} else {
					sendBtn.setEnabled(false);
					setProgressDialog(false);
					upImage(list.get(m + 1), m + 1, data_id);
				}

			} else {
				// On a rejected image, only the path at m is stored locally under data_id before
				// the screen closes. Later indices are not reached.
				sendBtn.setEnabled(false);
				setProgressDialog(false);
				Toast.makeText(this, "已放入后台提交！", Toast.LENGTH_LONG).show();
				ArrayList<String> filelist = new ArrayList<String>();
				filelist.add(list.get(m));
				savecontentimg("", filelist, data_id, "img");
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always dismisses and drops the current dialog first, so calling it with true again replaces
	 * the dialog instead of stacking another one.
	 */
	private void setProgressDialog(boolean isShow) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (isShow) {
			mProgressDialog = LeProgressDialog.getProgressDialog(mContext,
					R.string.loading, true);
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	/** 上传图片 */
	public void upImage(final String path, final int i, String id) {
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", id);
		System.out.println(path + "path");
		params.addBodyParameter("img", new File(path));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				UrlEntry.INFO_NEW_ADD_IMAGE_URL, params,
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
						Log.i("aaaa",
								" head  responseInfo.result = "
										+ responseInfo.result);
						getDTOArrayUpImage(responseInfo.result, i);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaa", " head  msg = " + msg);
						setProgressDialog(false);
						ArrayList<String> filelist = new ArrayList<String>();
						filelist.add(path);
						savecontentimg("", filelist, data_id, "img");
					}
				});
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	@Override
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// With two bitmaps there are three cells, and cell 2 is the add tile.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// With four pictures the add tile sits at position 4 and is hidden, so no more can
				// be added from the grid.
				if (position == 4) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * The adapter is built on the main thread, so this Handler runs there. The worker in
		 * loading() must go through it because notifyDataSetChanged touches views.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Decodes, on a worker thread, each path in Bimp.drr from index Bimp.max onward, so paths
		 * decoded earlier are skipped. It posts a refresh through the handler once Bimp.max
		 * reaches the list size. A path that throws an IOException is removed from Bimp.drr, so
		 * the loop goes on with the next one.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						System.out.println(Bimp.max + "vvvvvvvvvvvvv"
								+ Bimp.drr.size());
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							try {
								String path = Bimp.drr.get(Bimp.max);
								System.out.println(path);
								Bitmap bm = Bimp.revitionImageSize(path);
								Bimp.bmp.add(bm);

								// Bimp.max advances only after the bitmap is added, so indices in
								// Bimp.bmp keep matching indices in Bimp.drr.
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
							} catch (IOException e) {
								// A picture that can no longer be read is dropped.
								Bimp.drr.remove(Bimp.max);
								e.printStackTrace();
							}
						}
					}
				}
			}).start();
		}
	}

	/** 调用相机拍照 */
	private void photo() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
		}
		// The path must keep this prefix, because getDTOArrayUpImage deletes uploaded files under
		// it. mkdir creates only the last directory level.
		File photoDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/DCIM/Camera/forest");
		if (!photoDir.exists())
			photoDir.mkdir();
		// The empty file is created up front and passed as EXTRA_OUTPUT, so the camera writes the
		// full image to this path instead of returning a thumbnail.
		mCurPhotoFile = new File(photoDir,
				ImageUtil.createImageFileNameByTimeStamp());
		try {
			mCurPhotoFile.createNewFile();
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			System.out.println(mCurPhotoFile.getPath());
			picPath = mCurPhotoFile.getPath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurPhotoFile));
			// 开始拍照
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * When external storage is mounted, deletes everything under FileUtils.IMG_PATH and recreates
	 * the directory empty. Otherwise it returns null.
	 */
	private File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			storageDir = new File(FileUtils.IMG_PATH);
			DeleteFile(storageDir);
			if (storageDir != null) {
				if (!storageDir.exists()) {
					storageDir.mkdirs();
				}
			}
		}
		return storageDir;
	}

	/**
	 * Deletes children before their directory because File.delete fails on a non-empty directory.
	 * If listFiles returns null, the directory itself is still tried.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

	/** 按指定尺寸采样读取图片文件并返回bitmap */
	public static Bitmap readBitmapAutoSize(String filePath, int outWidth,
			int outHeight) {

		// outWidth和outHeight是目标图片的宽度和高度，用来计算采样比例
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		// Returns null when the file cannot be opened or decoded. A failed open leaves both
		// streams null; closing them throws, the inner catch prints it, and null is returned.
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			// The file is read twice: once for bounds inside setBitmapOption, then here for
			// pixels.
			BitmapFactory.Options options = setBitmapOption(filePath, outWidth,
					outHeight);
			bitmap = BitmapFactory.decodeStream(bs, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/** 设置bitmap option属性 */
	private static BitmapFactory.Options setBitmapOption(String file,
			int width, int height) {
		// The first decode only fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);

		int outWidth = opt.outWidth; // 获得图片的实际高和宽
		int outHeight = opt.outHeight;
		opt.inDither = false;
		// RGB_565 uses two bytes per pixel instead of four.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;

		// 根据目标大小和图片大小计算出缩放比例
		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			// A 3264x2448 image with a 320x480 target gives (10 + 5) / 2 = 7, which the decoder
			// rounds down to a power of two, 4. An image smaller than the target gives 0, which
			// the decoder treats as 1.
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			opt.inSampleSize = sampleSize;
		}

		System.out.println(opt.inSampleSize);
		opt.inJustDecodeBounds = false;
		return opt;
	}

	/**
	 * Scales the sampled photo to 320x480, frees the sampled copy and overwrites the file at path.
	 * A null photo leaves the file as the camera wrote it.
	 */
	private void setImage(String path, Bitmap photo) {
		if (photo != null) {
			Bitmap smallBitmap = zoomBitmap(photo, 320, 480);
			photo.recycle();
			savePhotoToSDCard(path, smallBitmap);
		}
	}

	/** 缩放图片 */
	private Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Width and height scale independently, so the aspect ratio is not kept. For example,
		// 816x612 scales by 0.392 across and 0.784 down.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) width / w);
		float scaleHeight = ((float) height / h);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/** 保存图片到SD卡 */
	private void savePhotoToSDCard(String path, Bitmap photoBitmap) {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// Writes JPEG at quality 90. The flush runs only when compress reports
					// success.
					if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				// A partly written file is deleted on either exception.
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 在应用目录下创建一个空的文本文件 */
	private void savefile(String infotype) {
		String dirpath = getFilesDir().getParent() + File.separator + "dir";
		File file = new File(dirpath);
		file.mkdirs();
		String str = "chmod " + dirpath + " 777" + "  && busybox chmod "
				+ dirpath + " 777";
		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String filetime = formatter.format(curDate);
		// The name is the infotype followed by fourteen timestamp digits and ".txt".
		String filepath = dirpath + File.separator + infotype + filetime
				+ ".txt";
		System.out.println(filepath + "filepath");
		File newfile = new File(filepath);
		try {
			FileUtils.DeleteFile(newfile);
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		BASE64Encoder base = new BASE64Encoder();
	}

	/***
	 * Gps *
	 **/

	private void registerGPS() {

		// When GPS is off, a toast appears and location settings open, and no listener is
		// registered. When it is on, the last known fix from the best enabled provider fills the
		// address row. Updates then come from GPS at most every 10 seconds and only after moving
		// at least 5 metres.
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if (!lm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 0);
		} else {
			String provider = lm.getBestProvider(getCriteria(), true);
			Location location = lm.getLastKnownLocation(provider);
			updateView(location);
			lm.addGpsStatusListener(listener);// 注册一个状态的监听。即 GPS 连接状态和 GPS 状态改变的事件
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000,
					5, locationListener);
		}

	}

	/**
	 * A null location marks the row as failed and keeps the previous coordinates.
	 */
	private void updateView(Location location) {
		if (location != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			dateFormat.format(new Date(location.getTime()));
			longY = location.getLongitude();
			lat = location.getLatitude();
			addressText.setText("定位成功");
		} else {
			addressText.setText("定位失败");
		}

	}

	/**
	 * Enabling a provider reuses its last known fix, and disabling one marks the row as failed.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		// 位置发生改变后调用
		public void onLocationChanged(Location location) {
			updateView(location);// 更新 TextView
			Log.i(TAG, "时间：" + location.getTime());
			Log.i(TAG, "经度：" + location.getLongitude());
			Log.i(TAG, "纬度：" + location.getLatitude());
			Log.i(TAG, "海拔：" + location.getAltitude());
		}

		@Override
		// provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Location location = lm.getLastKnownLocation(provider);// 通过 GPS 定位，更新数据
			updateView(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			updateView(null);
		}
	};

	/**
	 * 生成 定位的标准
	 * 
	 * @return
	 */
	private Criteria getCriteria() {
		// Asks for fine accuracy at low power with no cost, and does not require speed, bearing or
		// altitude.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * Only logs GPS engine events. On a satellite update it walks the satellite list up to the
	 * reported maximum.
	 */
	GpsStatus.Listener listener = new GpsStatus.Listener() {
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:// 第一次定位
				Log.i(TAG, "第一次定位");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 卫星状态改变
				Log.i(TAG, "卫星状态改变");
				// 获取当前状态
				GpsStatus gpsStatus = lm.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				int count = 0;
				while (iters.hasNext() && count <= maxSatellites) {
					GpsSatellite s = iters.next();
					count++;
				}

				break;
			case GpsStatus.GPS_EVENT_STARTED:// 定位启动
				Log.i(TAG, "定位启动");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:// 定位结束
				Log.i(TAG, "定位结束");
				break;
			}
		};
	};
	
	/**
	 * Opens a full-screen bottom sheet over the grid as soon as it is constructed. The blank
	 * BitmapDrawable background lets outside touches and back dismiss the popup on older platform
	 * versions.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// The camera choice starts photo(), whose result arrives under TAKE_PICTURE.
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			// The album picker starts with no request code, so this screen reads no result from
			// it. Its picks show after onRestart calls adapter.update().
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(InfoNewActivity.this,
							TestPicActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

}
