/*
 * Splash screen that fades its background in over 2 seconds and then decides where the app starts.
 * It clears IsLogin and then opens one of two paths. If SAVEPWD is not "yes", it opens the sign-in
 * screen. If SAVEPWD is "yes", it posts the stored account and password hash as a login. Whatever
 * the reply, ShowActivity routes by IsLogin, so only status "1" reaches the loading screen and
 * every other outcome lands on sign-in.
 */
package com.selrito.ekaoren.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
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

public class WelcomeActivity extends Activity {

	ImageView bgView;

	private AlphaAnimation start_anima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		bgView = (ImageView) findViewById(R.id.bgView);
		// 初始化动画
		startAnim();

	}

	/**
	 * 开始动画效果
	 */
	private void startAnim() {
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(2000);
		bgView.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}

	/**
	 * 跳转到...
	 */
	private void redirectTo() {
		// Cleared first so that a "true" left over from the previous run cannot skip a fresh
		// login.
		KeyStore.setIsLogin(getApplicationContext(), "false");
		if (KeyStore.getSAVEPWD(this).equals("yes")) {
			String account = KeyStore.getAccount(getApplicationContext());
			// The stored password is already an MD5 hash, so it is sent unchanged.
			String pwd = KeyStore.getPWD(getApplicationContext());
			logintoserver(account, pwd);
		} else {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}

	}

	private void ShowActivity() {
		if (KeyStore.getIsLogin(getApplicationContext()).equals("true")) {
			startActivity(new Intent(getApplicationContext(), LaunchingActivity.class));
			finish();
		} else {
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
		}

	}

	/**
	 * 服务器登录
	 * 
	 * @param userAccount
	 */
	private void logintoserver(String userAccount, String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("account", userAccount);
		params.put("passwd", pwd);

		HttpUtil.httpByPost(this, ApiURL.baseUrl, params, new HttpUtil.Callback() {

			public void onSuccess(String result) {

				if (result == null || "".equals(result)) {
					// An empty reply or a missing status still routes on with IsLogin "false", so
					// the user lands on the sign-in screen.
					ShowActivity();
					return;
				}
				Result res;
				Gson gson = new Gson();

				res = gson.fromJson(result, Result.class);
				// 状态判断
				if (res.getStatus() == null) {
					ShowActivity();
					return;
				}
				if (res.getStatus().equals("1")) {
					UserInfo info = gson.fromJson(gson.toJson(res.getData()), UserInfo.class);
			
					KeyStore.setUID(getApplicationContext(), info.getId());
					KeyStore.setIsLogin(getApplicationContext(), "true");
					KeyStore.saveUserInfo(getApplicationContext(), info);
				} else {

					Toast.makeText(getApplicationContext(), res.getMsg(), Toast.LENGTH_LONG).show();

				}
				// Reached after both success and refusal; only the success branch has set IsLogin
				// to "true".
				ShowActivity();

			}

			public void onFailure(String error) {

				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
				ShowActivity();
			}

		});
	}

}
