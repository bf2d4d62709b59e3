/*
 * Screen where a user submits an account number so that a password-reset link is mailed to them.
 * The header's right-hand text acts as the submit button. A tap posts action=findpasswd with the
 * account to the API. The button stays disabled while the request is out and is re-enabled only
 * when the server refuses or the request fails, so at most one request is pending at a time.
 */
package com.selrito.ekaoren.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.R;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPwdActivity extends Activity implements View.OnClickListener {

	TextView title, right_text, back;


	// 输入框
	EditText account;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		initView();
	}

	public void back(View v) {
		finish();
	}

	private void initView() {

		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		account = (EditText) findViewById(R.id.account);
		right_text.setText("提交");
		right_text.setVisibility(View.VISIBLE);
		title.setText("找回密码");
		back.setOnClickListener(this);
		right_text.setOnClickListener(this);
	}

	/**
	 * 验证表单
	 */
	private void submit() {
		// Only an exactly empty field is rejected; a field of spaces passes and is sent as typed.
		if (account.getText().toString().equals("")) {
			Toast.makeText(FindPwdActivity.this, "学号不能为空哦!", Toast.LENGTH_LONG).show();
			return;
		}

		// 提交数据
		right_text.setEnabled(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "findpasswd");
		params.put("account", account.getText().toString());
		// Uses the same endpoint as login; the action value tells the requests apart.
		HttpUtil.httpByPost(FindPwdActivity.this, ApiURL.baseUrl, params, new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String result) {
				Result res = new Gson().fromJson(result, Result.class);
				// A null parse result skips this branch and is handled like status "1": the
				// success message shows and the screen closes.
				if (res != null && !"1".equals(res.getStatus())) { // refused, e.g. an unknown number
					right_text.setEnabled(true);
					Toast.makeText(FindPwdActivity.this, res.getMsg(), Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(FindPwdActivity.this, "修改密码链接已经发送到你注册的邮箱里面了！",
						Toast.LENGTH_LONG).show();
				FindPwdActivity.this.finish();

			}
			
			@Override
			public void onFailure(String error) {
				
				right_text.setEnabled(true);				
				Toast.makeText(FindPwdActivity.this, "获取服务器内容失败！",
						Toast.LENGTH_LONG).show();				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The header back text goes through onBackPressed, while back(View) calls finish
			// directly; both close this screen.
			onBackPressed();
			break;
		case R.id.right_text:
			submit();
			break;
		default:
			break;
		}
	}
}
