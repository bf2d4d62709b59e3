package com.selrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.user.ModifyPwdActivity;
import com.selrito.ekaoren.user.UserActivity;

public class SettingsActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		((TextView) findViewById(R.id.title)).setText("设置");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.setting_list_userinfo).setOnClickListener(this);
		findViewById(R.id.setting_list_modifypwd).setOnClickListener(this);
		CompoundButton receiveMsg = (CompoundButton) findViewById(R.id.setting_list_receivemsg);
		receiveMsg.setChecked(KeyStore.getIsReceiveMsg(this));
		receiveMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				KeyStore.setIsReceiveMsg(SettingsActivity.this, isChecked);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.setting_list_userinfo:
			startActivity(new Intent(this, UserActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.setting_list_modifypwd:
			startActivity(new Intent(this, ModifyPwdActivity.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}
}
