/*
 * First-run form that saves the baby's name, gender and birthday to the login preferences, then
 * opens MainActivity and closes itself. onCreate caches the three input views and wires the OK
 * button to onClick, which reads those cached views, so the lookups must run before any click.
 */
package com.solrevo.babyhero.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.solrevo.babyhero.R;
import com.solrevo.babyhero.utils.UserInfoUtils.LoginSPKey;

/**
 * 首次使用：填写宝宝的名字、性别和生日，保存后进入主页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText nameEdit;
	private RadioButton boyRadio;
	private DatePicker birthdayPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		nameEdit = (EditText) findViewById(R.id.login_name);
		boyRadio = (RadioButton) findViewById(R.id.login_boy);
		birthdayPicker = (DatePicker) findViewById(R.id.login_birthday);
		findViewById(R.id.login_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String name = nameEdit.getText().toString();
		// An empty name stops the save with a short toast. A name of only spaces still passes,
		// since TextUtils.isEmpty checks only for null or zero length.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.login_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 性别存 "M"（男）或 "F"（女），生日存 年-月-日
		String birthday = birthdayPicker.getYear() + "-" + (birthdayPicker.getMonth() + 1) + "-" + birthdayPicker.getDayOfMonth();
		// getMonth is zero-based, hence the +1. Fields are not zero-padded, so 5 March 2015 is
		// stored as "2015-3-5". commit writes synchronously, so MainActivity already sees IS_LOGIN
		// as true.
		getSharedPreferences(LoginSPKey.LOGIN_SP, MODE_PRIVATE).edit()
				.putString(LoginSPKey.BABY_NAME, name)
				.putString(LoginSPKey.BABY_GENDER, boyRadio.isChecked() ? "M" : "F")
				.putString(LoginSPKey.BABY_BIRTHDAY, birthday)
				.putBoolean(LoginSPKey.IS_LOGIN, true)
				.commit();
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the form from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}
}
