/*
 * Builds a running list of temperature readings. Each TempEvent posted on EventBus adds one row
 * that holds the formatted temperature and the time it was handled, and then tells the adapter to
 * redraw. The rows live only in the items field, so they start empty each time the activity is
 * created.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Lists the temperatures that arrive as TempEvents, each with the time it arrived.
 */
public class QuiltTempActivity extends Activity {
	private TempListAdapter adapter;
	private ListView listView;
	List<Map<String, String>> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quilt_temp);
		listView = (ListView) findViewById(R.id.lv_list);
		// items is created before the adapter and before EventBus registration, so it exists
		// before any event is handled.
		items = new ArrayList<Map<String, String>>();
		adapter = new TempListAdapter(QuiltTempActivity.this);
		listView.setAdapter(adapter);
		EventBus.getDefault().register(this);
		BHApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEvent(TempEvent event) {
		// 百分之一度, 保留一位小数: 3657 -> "36.5℃"
		int temp = event.getTemp();
		Map<String, String> item = new HashMap<String, String>();
		item.put("temp", temp / 100 + "." + temp % 100 / 10 + "℃");
		// The time is taken when the event is handled, not when the reading was made.
		item.put("time", DateUtils.getCurrentTime());
		items.add(item);
		// Redraws the list after each append, one row per event.
		adapter.notifyDataSetChanged();
	}

}
