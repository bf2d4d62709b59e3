/*
 * Registers a new account. On start it asks the server for a fresh account number and shows it.
 * When the button is pressed it checks the password fields and posts the account and hashed
 * password. On success it stores the returned id, the account, the hash and a logged-in flag, then
 * opens LaunchingActivity. Both requests use HttpUtil.httpByPost with callbacks, and strUserid
 * carries the number from the first request into the second, so registration relies on the first
 * request having finished.
 */
package com.selrito.ekaoren.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.R;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.bean.UserInfo;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.login.LaunchingActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 *注册界面
 *
 */

public class RegisterActivity extends Activity{

	Button ButtonEnter;
	EditText newuserID,pwd;
	private Dialog mDialog = null;
	/**
	 * Stays empty until getRegisterUserid succeeds; initView tests for the empty value to decide
	 * whether to request a number.
	 */
	String strUserid = "";
	/**
	 * Holds the MD5 hex of the entered password, set in login just before saveUseridAndPwd reads
	 * it.
	 */
	String strUserPwd = "";
	int iUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		initView();
	}

	private void initView() {
		pwd = (EditText)findViewById(R.id.editTextRegPwd);
		newuserID = (EditText)findViewById(R.id.editTextNewUserid);
		ButtonEnter = (Button)findViewById(R.id.ButtonEnter);
		ButtonEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// On a fresh instance strUserid is always empty, so a new number is requested every time
		// the screen is built.
		if ("".equals(strUserid)) {
			getRegisterUserid();
		} else {
			newuserID.setText(strUserid);
		}
	}

	/**
	 * 保存用户名、密码
	 */
	private void saveUseridAndPwd() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "register");
		map.put("account", strUserid);
		map.put("passwd", strUserPwd);
		// The button stays disabled from login until one of these callbacks re-enables it, so a
		// second tap cannot send a duplicate request meanwhile.
		HttpUtil.httpByPost(this, ApiURL.baseUrl, map, new HttpUtil.Callback() {

			@Override
			public void onSuccess(String jsonStr) {
				ButtonEnter.setEnabled(true);
				if(jsonStr != null && !"".equals(jsonStr)){
					Log.i("http", jsonStr);
					Gson gson = new Gson();
					Result getResult = gson.fromJson(jsonStr,Result.class);
					// An empty body or a null status ends here with no message to the user.
					if(getResult.getStatus() != null){
						if("1".equals(getResult.getStatus())){
							// The data object is turned back into text with toString and parsed
							// again as UserInfo to read the numeric id.
							UserInfo userinfo = gson.fromJson(getResult.getData().toString(),UserInfo.class);
							iUid = userinfo.getId();
							KeyStore.setUID(RegisterActivity.this,iUid);
							KeyStore.setAccount(RegisterActivity.this,newuserID.getText().toString());
							// Stores the same hash form that was sent as passwd.
							KeyStore.setPWD(RegisterActivity.this, md5(pwd.getText().toString()));
							KeyStore.setIsLogin(RegisterActivity.this, "true");
							showMainActivity();
						}else {
							Toast.makeText(RegisterActivity.this, getResult.getMsg(), Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
				// showMainActivity only navigates when the stored login flag already reads "true",
				// so after a failure the page stays open unless that flag was set earlier.
				showMainActivity();
				ButtonEnter.setEnabled(true);
			}
		});
	}

	public void login() {
		EditText pwd1 = (EditText)findViewById(R.id.editTextRegPwd);
		EditText pwd2 = (EditText)findViewById(R.id.editTextConfirmPwd);
		Button bEnter = (Button)findViewById(R.id.ButtonEnter);
		// Shows the pressed background; each rejected check restores the normal one before
		// returning.
		bEnter.setBackgroundResource(R.drawable.btn_login_sel);
		// Counts chars of the raw text: "12345" is rejected, "123456" passes.
		if(pwd1.getText().toString().length() < 6){
			Toast.makeText(this, "请输入6位及以上的密码", Toast.LENGTH_LONG).show();
			bEnter.setBackgroundResource(R.drawable.btn_login_nor);
			return;
		}
		if(!pwd1.getText().toString().equals(pwd2.getText().toString())){
			Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
			bEnter.setBackgroundResource(R.drawable.btn_login_nor);
			return;
		}
		// Only the hash is sent; the raw text stays in the fields.
		strUserPwd = md5(pwd1.getText().toString());
		ButtonEnter.setEnabled(false);
		saveUseridAndPwd();
	}

	public void register(View view) {

	}
	/**
	 * 获取注册用户id
	 */
	private void getRegisterUserid(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "getnewsno");
		HttpUtil.httpByPost(this, ApiURL.baseUrl, map, new HttpUtil.Callback() {

			@Override
			public void onSuccess(String jsonStr) {
				if(jsonStr != null && !"".equals(jsonStr)){
					Log.i("http", jsonStr);
					Gson gson = new Gson();
					Result getResult = gson.fromJson(jsonStr,Result.class);
					if(getResult.getStatus() != null){
						// Status "1" means success; any other status shows the server's msg
						// instead.
						if("1".equals(getResult.getStatus())){
							UserInfo userInfo = gson.fromJson(getResult.getData().toString(), UserInfo.class);
							strUserid = userInfo.getSno();
							newuserID.setText(strUserid);
							// The account number is stored now, before registration is submitted.
							KeyStore.setAccount(RegisterActivity.this, strUserid);
						}else {
							Toast.makeText(RegisterActivity.this, getResult.getMsg(), Toast.LENGTH_LONG).show();
						}
					}
				}
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(RegisterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	//对前台传入的密码进行MD5加密
	private static String md5(final String s) {
		// Returns the lowercase hex of the MD5 digest of the UTF-8 bytes of s, always 32
		// characters because the digest is 16 bytes.
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			digest.update(s.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length*2);
			for (byte aMessageDigest : messageDigest) {
				// 取低8位，作为无符号值
				int opera = 0x000000FF;
				// Masking turns a signed byte into 0–255: -1 becomes 255, giving "ff"; 10 gives
				// "a", which the padding below makes "0a", so every byte yields two characters.
				int num = aMessageDigest & opera;
				String hex = Integer.toHexString(num);
				if (hex.length() < 2) {// 不足两位时补前导0
					hexString.append(0);
				}
				hexString.append(hex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are wrapped as unchecked, so callers need no try block.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	private void showMainActivity(){
		// The flag is compared as the string "true", matching what saveUseridAndPwd writes.
		if(KeyStore.getIsLogin(RegisterActivity.this).equals("true")){
			// Marks the password as saved before leaving; finish removes this screen so Back does
			// not return to registration.
			KeyStore.setSAVEPWD(this, "yes");
			Intent intent = new Intent(getApplicationContext(),LaunchingActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
