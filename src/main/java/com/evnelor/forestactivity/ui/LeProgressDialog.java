/*
 * A dialog with the progress style and layout. getProgressDialog builds one, sets its loading text
 * from a string resource and its cancelability, and returns it without showing it.
 */
package com.evnelor.forestactivity.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evnelor.forestactivity.R;

/**
 * 加载中对话框
 */
public class LeProgressDialog extends Dialog {

	public LeProgressDialog(Context context) {
		super(context, R.style.progress_dialog_style);
		setContentView(R.layout.online_progress_dialog_view);
	}

	public static LeProgressDialog getProgressDialog(Context context, int textRes, boolean cancelable) {
		LeProgressDialog dialog = new LeProgressDialog(context);
		((TextView) dialog.findViewById(R.id.loading_text)).setText(textRes);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
