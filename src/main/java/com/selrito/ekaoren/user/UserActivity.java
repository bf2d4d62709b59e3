/*
 * Profile editing screen. Name, account, phone and email are filled in from KeyStore and, if the
 * email passes HttpUtil.isEmail, are posted together with empty birth and city values. On status
 * "1" the user info returned in the response data replaces what KeyStore holds. The screen then
 * closes after any success callback, while a network failure keeps it open so the user can retry.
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
import com.selrito.ekaoren.bean.UserInfo;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.HashMap;
import java.util.Map;

public class UserActivity extends Activity implements OnClickListener {
	TextView title, right_text, back;
	EditText name, account, phone, email, city, birth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initView();
		initData();

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		right_text.setVisibility(View.VISIBLE);
		right_text.setClickable(true);
		right_text.setOnClickListener(this);
		back.setOnClickListener(this);
		
		name = (EditText) findViewById(R.id.name);
		account= (EditText) findViewById(R.id.account);
		phone =(EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		// The fields show what KeyStore last saved on the device, not a fresh copy from the
		// server.
		name.setText(KeyStore.getName(this));
		account.setText(KeyStore.getAccount(this));
		phone.setText(KeyStore.getPhone(this));
		email.setText(KeyStore.getEmail(this));
		
			}
	private void  submitUserInfo(){
       // Only the email is validated. Name, account and phone may be empty and are sent as typed,
       // untrimmed.
       if(!HttpUtil.isEmail(email.getText().toString())){
			// The error is shown on the email field and no request is sent.
			email.setError("邮箱号");
		}else{
			
			Map<String, String> paramMap = new HashMap<String, String >();
			paramMap.put("action", "updateuserinfo");
			paramMap.put("uid", KeyStore.getUID(UserActivity.this)+"");
			paramMap.put("name", name.getText().toString());
			paramMap.put("account", account.getText().toString());
			// Birth and city are always sent as empty strings, whatever the server holds.
			paramMap.put("birth", "");
			paramMap.put("city", "");
			paramMap.put("phone", phone.getText().toString());
			paramMap.put("email", email.getText().toString());

			
			HttpUtil.httpByPost(this,  ApiURL.baseUrl, paramMap,
					new HttpUtil.Callback(){

						@Override
						public void onSuccess(String response) {
							if(response!=null&&!response.equals("")){
								Gson gson=new Gson();
								Result result = gson.fromJson(response, Result.class);
								if(result.getStatus().equals("1"))
								{
									// The response data is turned back into JSON and read as a
									// UserInfo, which is then saved through the application
									// context.
									UserInfo userInfo = gson.fromJson(gson.toJson(result.getData()), UserInfo.class);
									KeyStore.saveUserInfo(getApplicationContext(), userInfo);
									Toast.makeText(UserActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
								}else
									Toast.makeText(UserActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
							}
							// This runs after every success callback, including an empty response
							// and a status other than "1", so the screen also closes after the
							// failure toast.
							UserActivity.this.onBackPressed();
						}

						@Override
						public void onFailure(String response) {
							Toast.makeText(UserActivity.this, "网络错误!", Toast.LENGTH_LONG).show();
						}
						
					});

		}
	}

	/**
	 * Called after initView in onCreate, because it writes into the title and right_text views
	 * found there.
	 */
	private void initData() {
		title.setText("修改资料");
		right_text.setText("保存");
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
			this.onBackPressed();
			break;
		case R.id.right_text:
			submitUserInfo();
			break;
		}
	}

}
