/*
 * Shows the sport chart layout in a bare Activity, with no data loading, event registration or
 * status bar setup.
 */
package com.solrevo.babyhero.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solrevo.babyhero.R;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_chart);
    }
}
