/*
 * List adapter for the alphabetical contact list. Each row shows a person's name and department,
 * with a letter header above the first row of each letter. The header test compares a row with the
 * one before it, so the list must already be sorted by letter for each letter to get a single
 * header.
 */
package com.evnelor.forestactivity.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.entity.SortModel;

/**
 * 按字母排序的通讯录列表：每个字母的第一行上方显示该字母
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		SortModel mContent = list.get(position);
		if (view == null) {
			// Inflated with a null parent, so the list supplies no layout parameters for the root.
			view = LayoutInflater.from(mContext).inflate(R.layout.mail_compair_item, null);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		// 该字母的第一行显示字母
		if (position == 0 || !list.get(position - 1).getSortLetters().equals(mContent.getSortLetters())) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(mContent.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.mail_title)).setText(mContent.getName());
		((TextView) view.findViewById(R.id.mail_list_type_text)).setText(mContent.getmMailList().getDepartment_name());
		return view;
	}
}
