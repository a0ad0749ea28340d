/*
 * Adapter over QuiltTempActivity.items that reads the list afresh on every call, so changes show
 * after notifyDataSetChanged. Rows use the platform two-line item layout.
 */
package com.solrevo.babyhero.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Map;

/**
 * 温度列表: 每行是 QuiltTempActivity.items 的一项, 上为温度("temp"), 下为时间("time")
 */
class TempListAdapter extends BaseAdapter {
	private final QuiltTempActivity activity;

	TempListAdapter(QuiltTempActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.items.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return activity.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its two texts are reset. A missing "temp" or "time"
		// key yields null, which TextView shows as empty.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).get("temp"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getItem(position).get("time"));
		return convertView;
	}
}
