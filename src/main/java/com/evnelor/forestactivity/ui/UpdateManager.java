/*
 * Runs an in-app upgrade. update() stores the package URL and texts and derives the save path.
 * checkUpdateInfo() asks the user, and the download button opens a progress dialog and hands
 * mdownApkRunnable to ThreadPoolUtils. The worker streams the response into apkFile and reports
 * through mHandler. On the main thread, mHandler moves the bar, or dismisses the dialog and then
 * starts the installer or shows a failure toast. The worker and the UI share progress and
 * interceptFlag. update() must run before checkUpdateInfo(), since the download reads apkUrl and
 * apkFile.
 */
package com.evnelor.forestactivity.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.test.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：询问是否下载，带进度下载安装包，下载完成后交给系统安装
 */
public class UpdateManager {
	/**
	 * Message codes the download thread sends to mHandler; each one selects a single branch of
	 * handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	/** 安装包地址 **/
	private String apkUrl;
	/** 提示信息 **/
	private String updateMsg;
	/** 更新内容 **/
	private String updateInfo;
	/** 安装包保存位置 **/
	private File apkFile;
	/**
	 * Both are set by showDownloadDialog before the download starts, so handleMessage can use them
	 * without null checks.
	 */
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Percentage from 0 to 100, written by the worker before each DOWN_UPDATE and read on the main
	 * thread.
	 */
	private int progress;
	/** 取消下载 **/
	private boolean interceptFlag = false;

	/**
	 * Bound to the main looper so the progress bar, dialog and toast are touched on the UI thread,
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void update(String url, String message, String info) {
		apkUrl = url;
		updateMsg = message;
		updateInfo = info;
		// The file name is the text after the URL's last '/', so "a/b/forest.apk" gives
		// "forest.apk" in the update folder. A URL without '/' gives -1 + 1 = 0 and keeps the
		// whole string.
		apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/forest/update/",
				url.substring(url.lastIndexOf('/') + 1));
	}

	/** 询问是否下载新版本 **/
	public void checkUpdateInfo() {
		String message = updateMsg;
		// The details are appended on their own line only when present; a null or empty info
		// leaves just the prompt.
		if (updateInfo != null && updateInfo.length() > 0) {
			message = message + "\n" + updateInfo;
		}
		// The negative button has a null listener, so "later" only closes the dialog.
		new AlertDialog.Builder(mContext).setTitle("软件版本更新").setMessage(message)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).create().show();
	}

	private void showDownloadDialog() {
		// A fresh layout is inflated on every call, so mProgress and downloadDialog always refer
		// to the latest dialog.
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		// Not cancelable, so Back cannot hide the dialog; only the cancel button, which also sets
		// interceptFlag, stops the download.
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本").setView(v)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The read loop checks this flag before every read, so cancelling ends the
						// loop and skips DOWN_OVER, and the installer never starts.
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		// Submitted only after the dialog is shown, so the first DOWN_UPDATE already finds
		// mProgress set.
		ThreadPoolUtils.execute(mdownApkRunnable);
	}

	/** 下载安装包 **/
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				// getContentLength returns -1 when the server sends no length; the progress
				// formula below then reports 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Creates the update folder on first use; FileOutputStream would fail if the
				// folder were missing.
				apkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					fos.write(buf, 0, numread);
					// Multiplying by 100L keeps the product in long. For example, 30,000,000 bytes
					// × 100 would overflow int. For 512,000 of 2,048,000 bytes this gives 25.
					progress = length > 0 ? (int) (count * 100L / length) : 0;
					// One message is sent per read of at most 1024 bytes, so a large package posts
					// many small updates.
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel the loop has ended early, so no install is offered for the
				// partial file.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, whether from network, file or URL, dismisses the dialog through
				// DOWN_FAIL.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	/** 交给系统安装 **/
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type on a file Uri lets the system's installer take the intent.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed when mContext is not an Activity, since startActivity from other
		// contexts requires it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
