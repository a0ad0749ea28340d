/*
 * Shows live temperature readings taken from TempEvent messages received on EventBus. While the
 * page is open, a Handler task reposts itself every 500 ms. The application flag is set through
 * setThirdFlag(true) when polling starts and again on exit.
 */
package com.solrevo.babyhero.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.solrevo.babyhero.BHApplication;
import com.solrevo.babyhero.R;
import com.solrevo.babyhero.event.TempEvent;
import com.solrevo.babyhero.temperature.TemperatureConverter;

import de.greenrobot.event.EventBus;

public class TemperatureActivity extends BaseActivity {

    private TextView temperatureText;
    Handler handler;

    /**
     * The Handler must exist before updateTask runs, since the task reposts itself through this
     * field.
     */
    private void startPolling() {
        handler = new Handler();
        handler.post(updateTask);
        BHApplication.setThirdFlag(true);
    }

    private void bindViews() {
        temperatureText = (TextView) findViewById(R.id.temperature_data);
        findViewById(R.id.temperature_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }

    /**
     * Reschedules itself every 500 ms and does no other work; onDestroy removes it.
     */
    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 500);
        }
    };

    final void exitPage() {
        BHApplication.setThirdFlag(true);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature);
        setupStatusBar();
        bindViews();
        startPolling();
        EventBus.getDefault().register(this);
        BHApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(updateTask);
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(TempEvent event) {

        // The raw reading is divided by 10 before conversion; results of exactly -101 or 101 show
        // fixed low and high texts instead of a number.
        float temperature = TemperatureConverter.convert(event.getTemp()/10);
        if (temperature == -101){
            temperatureText.setText("低温");
        }else if (temperature == 101){
            temperatureText.setText("高温");
        }else {
            temperatureText.setText(temperature+"℃");
        }

    }

}
