/*
 * Supplies suggestions for an auto-complete box. It holds the full item list and a shown list, and
 * its Filter replaces the shown list with the items whose toString contains the typed text,
 * ignoring case. Rows use one layout, or a separate layout for the drop-down, and the text goes
 * into a chosen TextView. Before any filtering, every item is shown.
 */
package com.evnelor.forestactivity.adapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

/**
 * 搜索框(AutoCompleteTextView)的提示列表：显示包含输入文字的条目
 */
public class SearchAdapter<T> extends BaseAdapter implements Filterable {
	private LayoutInflater mInflater;
	private int mResource;// 条目布局
	private int mTextViewResourceId;// 条目中的文字控件，0 表示整个布局就是 TextView
	private int mDropDownResource;// 下拉条目布局，0 表示与条目布局相同
	private List<T> mObjects;// 全部条目
	private List<T> mShown;// 当前匹配的条目
	private int mMaxMatch;// 最多显示几条，小于等于 0 不限

	public SearchAdapter(Context context, int resource, int textViewResourceId, int dropDownResource,
			T[] objects, int maxMatch) {
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mTextViewResourceId = textViewResourceId;
		mDropDownResource = dropDownResource;
		// Arrays.asList wraps the caller's array without copying it, so later writes to that array
		// show up here.
		mObjects = Arrays.asList(objects);
		mShown = mObjects;
		mMaxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public T getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, mResource);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent, mDropDownResource == 0 ? mResource : mDropDownResource);
	}

	private View createView(int position, View convertView, ViewGroup parent, int resource) {
		View view = convertView != null ? convertView : mInflater.inflate(resource, parent, false);
		// When the id is 0, the whole inflated layout must itself be a TextView or this cast
		// fails.
		TextView text = (TextView) (mTextViewResourceId == 0 ? view : view.findViewById(mTextViewResourceId));
		text.setText(getItem(position).toString());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<T> list = new ArrayList<T>();
				// A null prefix becomes the empty key. Every non-null item contains the empty
				// string, so an empty box lists all items up to the limit.
				String key = prefix == null ? "" : prefix.toString().toLowerCase();
				for (T item : mObjects) {
					// The limit is checked before each item. With mMaxMatch 3, the loop stops once
					// three matches are collected, in array order.
					if (mMaxMatch > 0 && list.size() >= mMaxMatch) {
						break;
					}
					// Null items are skipped, never matched.
					if (item != null && item.toString().toLowerCase().contains(key)) {
						list.add(item);
					}
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// performFiltering runs off the UI thread and publishResults on it, so the shown
				// list is only swapped here. With no matches the view is told the data is invalid;
				// otherwise it is told the data changed.
				mShown = (List<T>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
