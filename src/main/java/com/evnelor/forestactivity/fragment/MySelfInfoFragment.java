/*
 * Shows the signed-in user's profile and lets the user replace the avatar. onCreateView wires the
 * action bar and views, and initView then calls loadData, which posts the saved token and user id;
 * a type-1 reply goes to getDTOArray, which fills the text fields and starts the avatar download.
 * Tapping the avatar offers the gallery or the camera; both results return through
 * onActivityResult, and setImage scales the picture to 200x200, writes it to head.jpg under
 * IMAGE_CACHE_PATH and then calls upHeadImage, which uploads that same file. A type -1 reply from
 * either request clears the saved login and opens LoginActivity, and both requests share
 * mProgressDialog.
 */
package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.entity.UserEntry;
import com.evnelor.forestactivity.ui.CircleImageView;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.util.AsyncImageLoader;
import com.evnelor.forestactivity.util.AsyncImageLoader.ImageCallback;
import com.evnelor.forestactivity.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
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
import java.io.InputStream;

import org.json.JSONObject;

public class MySelfInfoFragment extends Fragment {
	private BitmapUtils bitmapUtils;

	private CircleImageView headImage;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so the two
	 * values must stay distinct.
	 */
	private static final int CHOOSE_PICTURE_IMAGE_FIRST = 0xB;
	private static final int CAMERAL_PICTURE_IMAGE_FIRST = 0x1;
	private View mySelfImag;
	/**
	 * Directory of head.jpg, the one file shared by the camera output, the scaled copy and the
	 * upload; getAlbumDir and savePhotoToSDCard create it only while external storage is mounted.
	 */
	public static final String IMAGE_CACHE_PATH = "/sdcard/xstImage/";   

	private TextView mComanyNameText;
	private TextView mComanyNumText;
	private TextView mPhoneNumText;
	private TextView mSelfNameText;
	private TextView mTelNumText;
	private TextView mDepartNameText;
	private TextView mPositionNameText;

	/**
	 * Set in onAttach and used by the progress dialog and the failure toast.
	 */
	private Context mContext;
	/**
	 * Last profile parsed from a type-1 detail reply; it stays null until one arrives.
	 */
	private UserEntry mUserEntry;
	/**
	 * Only one dialog is kept at a time, because setProgressDialog dismisses any shown dialog
	 * before it replaces this field.
	 */
	private LeProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView = inflater.inflate(R.layout.selfinfo_fragment, null);
		bitmapUtils = new BitmapUtils(getActivity().getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.photo_defalt_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.color.translate);
		// RGB_565 stores two bytes per pixel and has no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initActionBar(mRootView);
		initView(mRootView);
		// Called for its side effect of creating the cache directory, so the camera app can write
		// head.jpg into it; the returned File is ignored.
		getAlbumDir();
		return mRootView;
	}

	private OnClickListener mImageRequstClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 图片选择的对话框
			final CharSequence[] items = { "相册", "拍照" };
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
					.setTitle("选择图片")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 1) {
								// 由拍照获得到照片
								try {
									// A failure to start the camera is only printed; the dialog
									// closes and the avatar is left unchanged.
									doTakePhoto(CAMERAL_PICTURE_IMAGE_FIRST);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Intent openAlbumIntent = new Intent(
										Intent.ACTION_GET_CONTENT);
								openAlbumIntent.setType("image/*");
								startActivityForResult(openAlbumIntent,
										CHOOSE_PICTURE_IMAGE_FIRST);
							}

						}
					}).create();
			dlg.show();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("car", "  resultCode = " + resultCode);
		// Cancelled or failed results are ignored, so the old avatar stays and nothing is
		// uploaded.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case CAMERAL_PICTURE_IMAGE_FIRST:
				// The camera wrote the full photo to head.jpg through EXTRA_OUTPUT, so the result
				// intent is not read; the file is decoded with sampling near 200x200, and setImage
				// later overwrites it with the scaled copy.
				Bitmap bitmap = readBitmapAutoSize(IMAGE_CACHE_PATH
						+ "head.jpg", 200, 200);
				setImage(headImage, bitmap);
				break;
			case CHOOSE_PICTURE_IMAGE_FIRST:
				// The gallery returns the chosen image as a content URI in the result intent.
				setViewByRequest(data);
				break;
		
			}
		}
	}

	private void initActionBar(View mRootView) {
		TextView backBtn = (TextView) mRootView
				.findViewById(R.id.action_bar_back);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back swaps the content to a new HomeFragment, but only when the host is a
				// MainActivity; otherwise the tap does nothing.
				Fragment defaltFragment = new HomeFragment();
				if (getActivity() == null
						|| !(getActivity() instanceof MainActivity)) {
					return;
				}
				MainActivity fca = (MainActivity) getActivity();
				fca.switchContent(defaltFragment);
			}
		});
		TextView new_btn = (TextView) mRootView.findViewById(R.id.action_bar_new);
		// INVISIBLE keeps the button's space in the layout, while the menu button below is removed
		// with GONE, so its toggle listener cannot be tapped.
		new_btn.setVisibility(View.INVISIBLE);
		ImageView menuBtn = (ImageView) mRootView
				.findViewById(R.id.action_bar_menu);
		menuBtn.setVisibility(View.GONE);
		menuBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getActivity() == null
						|| !(getActivity() instanceof MainActivity)) {
					return;
				}
				MainActivity fca = (MainActivity) getActivity();
				fca.toggle();
			}
		});

		TextView title = (TextView) mRootView
				.findViewById(R.id.action_bar_title_text);
		title.setText(this.getResources().getString(R.string.setting_sliding_list_data));
	}

	private void initView(View mRootView) {
		mySelfImag = mRootView.findViewById(R.id.myself_img_rel);
		headImage = (CircleImageView) mRootView.findViewById(R.id.self_img);
		headImage.setOnClickListener(mImageRequstClickListener);
		mComanyNameText = (TextView) mRootView.findViewById(R.id.companyName_text);
		mComanyNumText = (TextView) mRootView.findViewById(R.id.companyNum_text);
		mPhoneNumText = (TextView) mRootView.findViewById(R.id.phoneNum_text);
		mSelfNameText = (TextView) mRootView.findViewById(R.id.selfName_text);
		mTelNumText = (TextView) mRootView.findViewById(R.id.tel_num_text);
		mDepartNameText = (TextView) mRootView.findViewById(R.id.depart_name_text);
		mPositionNameText = (TextView) mRootView.findViewById(R.id.position_name);

		// Loading starts only after all the fields above are found, because getDTOArray writes
		// into them.
		loadData();
	}

	/**
	 * 拍照
	 */
	private void doTakePhoto(int cameral_picture_image_first) {

		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// 下面这句指定调用相机拍照后的照片存储的路径
		Uri imageUri = Uri.fromFile(new File(IMAGE_CACHE_PATH, "head.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, cameral_picture_image_first);
	}

	private void loadData() {
		// The dialog shown here is closed in onSuccess after the switch, or in onFailure.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("id", Utils.getUserId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.USER_DETAIL_URL, params,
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
						// The reply can arrive after the fragment has been detached; with no
						// activity, the toasts, preferences and intents below cannot be built.
						if (getActivity() == null) return; // 已离开本页
						Log.i("aaaa",
								" getworkDetail responseInfo.result = "
										+ responseInfo.result);
						// The reply is parsed twice by ActionItems.getdatatoArray1, once for the
						// "type" value and once for "message".
						int resultType = Integer
								.parseInt(ActionItems
										.getdatatoArray1(responseInfo.result)
										.get("type"));
						String message = ActionItems
								.getdatatoArray1(responseInfo.result).get(
										"message");
						// -1 clears the five saved login keys and opens LoginActivity; 0 shows the
						// server message; 1 fills the profile; any other value only closes the
						// dialog.
						switch (resultType) {
						case -1:
							Toast toast = Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG);
							toast.show();
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							SharedPreferences mSharedPreferences = getActivity()
									.getSharedPreferences("LOGIN_SP",
											Context.MODE_MULTI_PROCESS);
							Editor edit = mSharedPreferences.edit();
							edit.putString("LOGIN_ID", "");
							edit.putString("LOGIN_TOKEN", "");
							edit.putString("UPTIME", "");
							edit.putString("ROLE", "");
							edit.putString("PHOTO", "");
							// commit writes synchronously, so the cleared keys are stored before
							// LoginActivity starts.
							edit.commit();
							startActivity(intent);
							break;
						case 0:
							Toast toasts = Toast.makeText(getActivity(),
									message, Toast.LENGTH_LONG);
							toasts.show();
							break;
						case 1:
							getDTOArray(responseInfo.result);
							break;
						}
						setProgressDialog(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						setProgressDialog(false);
						Toast.makeText(mContext, R.string.loading_fail, Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressLint("NewApi")
	public void getDTOArray(String jsonString) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(jsonString);
			// The "data" value is rebuilt as its own object and given to Gson as text, which maps
			// its keys onto UserEntry's fields.
			JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
			Log.i("aaaa", " getworkDetail jobj1 = " + jobj1);
			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();
			mUserEntry = gson.fromJson(jobj1.toString(), UserEntry.class);
			if (mUserEntry != null) {
				mComanyNameText.setText(mUserEntry.getEnterprise_name());
				mComanyNumText.setText(mUserEntry.getEnterprise_id());
				mPhoneNumText.setText(mUserEntry.getPhone());
				mSelfNameText.setText(mUserEntry.getName());
				// The second phone field shows the same getPhone value as mPhoneNumText.
				mTelNumText.setText(mUserEntry.getPhone());
				mDepartNameText.setText(mUserEntry.getDepartment_name());
				mPositionNameText.setText(mUserEntry.getRole_name());
				// An empty photo_thumb shows the bundled default head; otherwise the image is
				// downloaded asynchronously.
				if (!mUserEntry.getPhoto_thumb().equals("")) {
					String imageUrl = mUserEntry.getPhoto_thumb();
					showimage(imageUrl);
				} else {
					headImage.setImageResource(R.drawable.head_default);
				}
			}
		} catch (Exception e) {
			// Any parse failure is only printed, and fields set before the failure keep their new
			// text.
			e.printStackTrace();
		}

	}

	private void showimage(String url) {

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getActivity().getApplicationContext());
		// 下面两个步骤，实现imageView缓存到手机上。
		asyncImageLoader.setCache2File(true);
		asyncImageLoader.setCachedDir(getActivity().getCacheDir()
				.getAbsolutePath());

		asyncImageLoader.downloadImage(url, true, new ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				// A null bitmap or a download error both fall back to head_default.
				if (bitmap != null) {
					headImage.setImageBitmap(bitmap);

				} else {
					headImage.setImageResource(R.drawable.head_default);
				}
			}

			@Override
			public void onError(Exception e) {
				headImage.setImageResource(R.drawable.head_default);
			}
		});
	}

	/**
	 * false only closes the current dialog; true closes it and shows a fresh one, and the null
	 * check covers getProgressDialog returning none.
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

	/**
	 * 更换头像
	 */
	public void upHeadImage() {
		// The upload sends head.jpg from disk, so setImage saves the scaled bitmap before calling
		// this.
		setProgressDialog(true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("login_token", Utils.getLogin_token());
		params.addBodyParameter("img", new File(IMAGE_CACHE_PATH + "head.jpg"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, UrlEntry.USER_UPDATE_HEAD, params,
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
						if (getActivity() == null) return; // 已离开本页
						Log.i("aaaa", " head  responseInfo.result = "
								+ responseInfo.result);
						// Unlike loadData, the dialog is closed before the reply is checked.
						setProgressDialog(false);
						int resultType = Integer
								.parseInt(ActionItems
										.getdatatoArray1(responseInfo.result)
										.get("type"));
						String message = ActionItems
								.getdatatoArray1(responseInfo.result).get(
										"message");
						switch (resultType) {
						case -1:
							Toast toast = Toast.makeText(getActivity(), message,
									Toast.LENGTH_LONG);
							toast.show();
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							SharedPreferences mSharedPreferences = getActivity()
									.getSharedPreferences("LOGIN_SP",
											Context.MODE_MULTI_PROCESS);
							Editor edit = mSharedPreferences.edit();
							edit.putString("LOGIN_ID", "");
							edit.putString("LOGIN_TOKEN", "");
							edit.putString("UPTIME", "");
							edit.putString("ROLE", "");
							edit.putString("PHOTO", "");
							edit.commit();
							startActivity(intent);
							break;
						case 0:
							Toast toasts = Toast.makeText(getActivity(),
									message, Toast.LENGTH_LONG);
							toasts.show();
							break;
						case 1:
							getDTOArrayUp(responseInfo.result);
							break;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("aaaa", " head  msg = " + msg);
						setProgressDialog(false);
					}
				});
	}

	public void getDTOArrayUp(String jsonString) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(jsonString);
			if (jobj != null) {
				// "success" must be the string "1"; then "data" is stored under PHOTO and sent in
				// a Utils.TOUXIANG_ACTION broadcast with extra "url" to any registered receivers.
				if (jobj.getString("success").equals("1")) {
					Toast.makeText(getActivity(),
							R.string.com_new_send_success, Toast.LENGTH_LONG)
							.show();
					SharedPreferences mSharedPreferences = getActivity()
							.getSharedPreferences("LOGIN_SP",
									Context.MODE_MULTI_PROCESS);
					Editor edit = mSharedPreferences.edit();
					edit.putString("PHOTO", jobj.getString("data"));
					edit.commit();
					Intent intent = new Intent(Utils.TOUXIANG_ACTION);
					intent.putExtra("url", jobj.getString("data"));
					getActivity().sendBroadcast(intent);

				} else {
					Toast.makeText(getActivity(), R.string.loading_fail,
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setViewByRequest(Intent data) {
		ContentResolver resolver = getActivity().getContentResolver();
		Bitmap photo;
		Uri originalUri = data.getData(); // 获得图片的uri
		try {

			// 原图整张解码会内存溢出，按头像大小(200)取样解码
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// The stream is opened twice because the bounds-only decode reads from the first one,
			// which is then closed.
			InputStream in = resolver.openInputStream(originalUri);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
			// Sample size is the mean of the two ratios to 200; for 1600x1200, (8 + 6) / 2 = 7,
			// and BitmapFactory rounds that down to the power of two 4, decoding 400x300. Values
			// of 1 or less, as for images under 200 pixels, decode at full size.
			opt.inSampleSize = (opt.outWidth / 200 + opt.outHeight / 200) / 2;
			opt.inJustDecodeBounds = false;
			in = resolver.openInputStream(originalUri);
			photo = BitmapFactory.decodeStream(in, null, opt); // 显得到bitmap图片
			in.close();
			setImage(headImage, photo);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置图片，选择返回照片后，保存图片，并上传头像
	 * 
	 * @param iv_image
	 * @param photo
	 */
	private void setImage(ImageView iv_image, Bitmap photo) {
		// A null bitmap skips the save and the upload.
		if (photo != null) {
			// Both sides are scaled to exactly 200, so a non-square picture is stretched rather
			// than cropped.
			Bitmap smallBitmap = zoomBitmap(photo, 200, 200);
			photo.recycle();
			iv_image.setImageBitmap(smallBitmap);
			iv_image.setVisibility(View.VISIBLE);
			// The file must be written before upHeadImage runs, because the upload reads it from
			// disk.
			savePhotoToSDCard(IMAGE_CACHE_PATH, "head.jpg", smallBitmap);
			upHeadImage();
		}
	}

	/**
	 * 保存图片至SD卡
	 * 
	 * @param path
	 * @param photoName
	 * @param photoBitmap
	 */
	private void savePhotoToSDCard(String path, String photoName,
			Bitmap photoBitmap) {
		// Nothing is written unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File photoFile = new File(path, photoName);

			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// JPEG at quality 100; if opening or writing throws, the partial file is
					// deleted.
					if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (FileNotFoundException e) {
				photoFile.delete();
				e.printStackTrace();
			} catch (IOException e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate factors per axis: for 800x600 they are 0.25 and 0.333, and both give a 200x200
		// result.
		float scaleWidht = (float) w / width;
		float scaleHeight = (float) h / height;
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * Reads the file through a buffered stream with options from setBitmapOption, which measures
	 * the image by a separate bounds-only decodeFile; any error leaves the result null.
	 */
	public static Bitmap readBitmapAutoSize(String filePath, int outWidth,
			int outHeight) {
		// outWidth和outHeight是目标图片的最大宽度和高度，用作限制
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		BitmapFactory.Options options;
		Bitmap bitmap = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			options = setBitmapOption(filePath, outWidth, outHeight);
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

	private static BitmapFactory.Options setBitmapOption(String file,
			int width, int height) {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);

		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;

		// RGB_565 halves the memory of a full-colour decode and drops alpha.
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;
		// The guard keeps the division away from a zero target size and leaves the sample size at
		// 1.
		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			// For a 2448x3264 photo with 200x200 limits, (12 + 16) / 2 = 14, which the decoder
			// rounds down to 8, giving 306x408.
			int sampleSize = (outWidth / width + outHeight / height) / 2;
			opt.inSampleSize = sampleSize;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}

	/**
	 * Returns null when external storage is not mounted, and otherwise the directory, created if
	 * absent.
	 */
	private File getAlbumDir() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dir = new File(IMAGE_CACHE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}

	/**
	 * xUtils BitmapUtils callback that shows each loaded bitmap with corners rounded by
	 * Utils.toRoundCorner using 30.
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			container.setImageBitmap(Utils.toRoundCorner(bitmap, 30));
		}

		/**
		 * Progress is ignored, so the container keeps its current image until the load completes.
		 */
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
		}
	}
}
