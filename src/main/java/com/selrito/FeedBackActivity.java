package com.selrito;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends Activity implements OnClickListener {

	TextView title, right_text, back;
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		content = (EditText) findViewById(R.id.content);
		title.setText("意见反馈");
		right_text.setText("提交");
		right_text.setVisibility(View.VISIBLE);
		right_text.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void submitFeedBack() {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("action", "addfeedback");
		paramMap.put("uid", KeyStore.getUID(this) + "");
		paramMap.put("content", content.getText().toString());
		HttpUtil.httpByPost(this, ApiURL.baseUrl, paramMap, new HttpUtil.Callback() {

			@Override
			public void onSuccess(String response) {
				Result result = new Gson().fromJson(response, Result.class);
				if (result != null && "1".equals(result.getStatus())) {
					Toast.makeText(FeedBackActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
					FeedBackActivity.this.onBackPressed();
				} else
					Toast.makeText(FeedBackActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(String response) {
				Toast.makeText(FeedBackActivity.this, "网络错误!", Toast.LENGTH_LONG).show();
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
		case R.id.right_text:
			submitFeedBack();
			break;
		}
	}
}
