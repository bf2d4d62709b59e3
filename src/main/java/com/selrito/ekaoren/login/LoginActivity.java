/*
 * Sign-in screen. A saved account and password hash prefill the form, and the password is
 * MD5-hashed unless it is still the saved hash. The login action then posts action=login to the
 * API. On status "1" the returned user data is stored and IsLogin is set to "true".
 * showMainActivity then saves the account, the hash and SAVEPWD=yes, so WelcomeActivity can sign
 * in automatically next time, and opens the loading screen. A refusal shows the server's message;
 * an empty reply or a missing status does nothing.
 */
package com.selrito.ekaoren.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.MainActivity;
import com.selrito.R;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.bean.UserInfo;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.register.RegisterActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	EditText userid, pwd;

	/** 请求进度显示 */
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		initView();
	}

	private void initView() {
		userid = (EditText) findViewById(R.id.editTextUserid);
		pwd = (EditText) findViewById(R.id.editTextPwd);
		String strUserid = KeyStore.getAccount(this);
		String strPwd = KeyStore.getPWD(this);

		// The form is prefilled only when both the account and the hash are stored. The password
		// box then holds the hash, which md5Pwd recognises and sends unchanged.
		if (!strUserid.equals("") && !strPwd.equals("")) {
			userid.setText(KeyStore.getAccount(this));
			pwd.setText(KeyStore.getPWD(this));
		}

		// Records that the sign-in screen has been shown at least once.
		KeyStore.setFIRSTLAUNCH(this, "no");
	}

	private void saveUseridAndPwd() {
		KeyStore.setAccount(this, userid.getText().toString());
		KeyStore.setPWD(this, md5Pwd());

	}

	/** The MD5 of the typed password; the saved one, shown as it is stored, is already hashed. */
	private String md5Pwd() {
		String typed = pwd.getText().toString();
		// Example: the stored hash h is prefilled and left unedited, so typed equals h and h is
		// sent as it is. Any edit makes typed differ from h, so it gets hashed.
		return typed.equals(KeyStore.getPWD(this)) ? typed : MD5Coder.md5(typed);
	}

	/**
	 * @param v
	 */
	public void login(View v) {
		Button bEnter = (Button) findViewById(R.id.Buttonlogin);
		// The pressed look stays while a request is out; it is reset only when a field is empty.
		bEnter.setBackgroundResource(R.drawable.btn_login_sel);
		if (userid.getText().toString().length() < 1) {
			Toast.makeText(this, "请输入学号", Toast.LENGTH_LONG).show();
			bEnter.setBackgroundResource(R.drawable.btn_login_nor);
		} else if (pwd.getText().toString().length() < 1) {

			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			bEnter.setBackgroundResource(R.drawable.btn_login_nor);
		} else {
			logintoserver(userid.getText().toString(), md5Pwd());
		}
	}

	/**
	 * @param v
	 */
	public void register(View v) {
		Button bEnter = (Button) findViewById(R.id.ButtonRegister);
		// A red background and white text mark the button as pressed.
		bEnter.setBackgroundColor(Color.parseColor("#CD0000"));
		bEnter.setTextColor(Color.parseColor("#FFFFFF"));
		if (KeyStore.getFIRSTLAUNCH(this).equals("yes")) {
			startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			finish();
			return;
		} else if (!KeyStore.getAccount(this).equals("")) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
		}
		startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
		finish();
	}

	/**
	 * @param v
	 */
	public void findPwd(View v) {
		startActivity(new Intent(getApplicationContext(), FindPwdActivity.class));
	}

	/**
	 * 服务器登录
	 * 
	 * @param userAccount
	 */
	public void logintoserver(String userAccount, String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("account", userAccount);
		params.put("passwd", pwd);

		HttpUtil.httpByPost(this, ApiURL.baseUrl, params, new HttpUtil.Callback() {

			public void onSuccess(String result) {
				if (result == null || "".equals(result)) {

					return;
				}
				Result res;
				Gson gson = new Gson();
				res = gson.fromJson(result, Result.class);
				// 状态判断
				if (res.getStatus() == null) {
					return;
				}
				if (res.getStatus().equals("1")) {
					// Round-trips the data field through JSON so that it can be read as a
					// UserInfo.
					UserInfo info = gson.fromJson(gson.toJson(res.getData()), UserInfo.class);
					KeyStore.setUID(LoginActivity.this, info.getId());
					// IsLogin must be "true" before showMainActivity runs, because that method
					// does nothing otherwise.
					KeyStore.setIsLogin(LoginActivity.this, "true");
					KeyStore.saveUserInfo(getApplicationContext(), info);
					showMainActivity();
				} else {
					Toast.makeText(LoginActivity.this, res.getMsg(), Toast.LENGTH_LONG).show();
				}

			}

			public void onFailure(String error) {
				Toast.makeText(LoginActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				// After a failure this goes on only if IsLogin is already "true" from an earlier
				// success in this run; otherwise the user stays on this screen.
				showMainActivity();

			}
		});
	}

	private void showMainActivity() {
		// saveUseridAndPwd reads the password box at this moment, so the stored hash matches the
		// one just sent.
		if (KeyStore.getIsLogin(this).equals("true")) {
			saveUseridAndPwd();
			KeyStore.setSAVEPWD(this, "yes");
			startActivity(new Intent(getApplicationContext(), LaunchingActivity.class));
			finish();
		}
	}


	private void showRequestDialog() {
	}

	private void dimissRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
