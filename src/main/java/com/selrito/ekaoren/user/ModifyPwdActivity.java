/*
 * Changes the login password. The old password is first checked on the device against the MD5 hash
 * held in KeyStore, and the two new entries must match. Then the MD5 hashes of the old and new
 * passwords are posted to the server. Only when the server answers with status "1" is the stored
 * hash replaced and the screen closed. The title bar's right text acts as the save button, and
 * back leaves without saving.
 */
package com.selrito.ekaoren.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.R;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.HashMap;
import java.util.Map;

public class ModifyPwdActivity extends Activity implements OnClickListener {

	TextView title, right_text, back;
	EditText passwd1, oldpasswd,passwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		oldpasswd = (EditText) findViewById(R.id.oldpasswd);
		passwd1 = (EditText) findViewById(R.id.passwd1);
		passwd2= (EditText) findViewById(R.id.passwd2);
		
		right_text.setVisibility(View.VISIBLE);
		right_text.setClickable(true);
		right_text.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initData() {
		title.setText("修改密码");
		right_text.setText("保存");

	}

	public void submitPwd(){
		// Only the old password and the first new entry are checked for blanks. A blank second
		// entry is caught by the mismatch check below, because the first entry must be non-blank
		// to get that far.
		if(oldpasswd.getText().toString().trim().equals("")||passwd1.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "输入的密码不能为空!", Toast.LENGTH_LONG).show();
		}else if(!MD5Coder.md5(oldpasswd.getText().toString().trim()).equals(KeyStore.getPWD(ModifyPwdActivity.this))){
			Toast.makeText(this, "原密码不正确", Toast.LENGTH_LONG).show();
		}else if(!passwd1.getText().toString().trim().equals(passwd2.getText().toString().trim())){
			Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
		}else{

			Map<String, String> paramMap = new HashMap<String, String >();
			paramMap.put("action", "changepasswd");
			paramMap.put("uid", KeyStore.getUID(ModifyPwdActivity.this)+"");
			// The server receives only MD5 hashes, never the typed text.
			paramMap.put("oldpasswd", MD5Coder.md5(oldpasswd.getText().toString().trim()) );
			paramMap.put("passwd", MD5Coder.md5(passwd1.getText().toString().trim()));
		HttpUtil.httpByPost(this,  ApiURL.baseUrl, paramMap,
				new HttpUtil.Callback(){

					@Override
					public void onSuccess(String response) {
						Result result = new Gson().fromJson(response, Result.class);
						// Gson gives null for an empty body. A null result or any status other
						// than "1" counts as a failure and leaves the stored hash unchanged.
						if (result == null || !"1".equals(result.getStatus())) {
							Toast.makeText(ModifyPwdActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(ModifyPwdActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
						// Storing the new hash keeps the on-device old-password check in step with
						// the server for the next change.
						KeyStore.setPWD(ModifyPwdActivity.this, MD5Coder.md5(passwd1.getText().toString().trim()));
						ModifyPwdActivity.this.onBackPressed();
					}

					@Override
					public void onFailure(String response) {
						Toast.makeText(ModifyPwdActivity.this, "网络错误!", Toast.LENGTH_LONG).show();
					}
					
				});
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation runs on every exit: the system back key, the back view, and a
		// successful save.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		// The right_text view is the save action; back leaves without any request.
		switch (v.getId()) {
		case R.id.back:
			this.onBackPressed();
			break;
		case R.id.right_text:
			submitPwd();
			break;
		}
	}

}
