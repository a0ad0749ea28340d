package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Registers with EventBus but declares no onEvent method, and items is never given to the adapter.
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
		items = new ArrayList<Map<String, String>>();
		adapter = new TempListAdapter(QuiltTempActivity.this);
		listView.setAdapter(adapter);
		EventBus.getDefault().register(this);
		BHApplication.getInstance().addActivity(this);
	}

}
