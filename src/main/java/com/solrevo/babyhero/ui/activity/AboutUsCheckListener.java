package com.solrevo.babyhero.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.solrevo.babyhero.R;

/**
 * Checked expands the about-us panel with a down arrow; unchecked hides it (GONE) with an up arrow.
 */
class AboutUsCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final SettingActivity activity;

	AboutUsCheckListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The arrow drawable and the panel visibility always change together, so they stay in
		// step.
		if (isChecked) {
			activity.aboutSwitch.setBackgroundResource(R.mipmap.arrow_down);
			activity.aboutUsContainer.setVisibility(View.VISIBLE);
		} else {
			activity.aboutSwitch.setBackgroundResource(R.mipmap.arrow_up);
			// GONE rather than INVISIBLE, so the collapsed panel takes no layout space.
			activity.aboutUsContainer.setVisibility(View.GONE);
		}
	}
}
