package com.selrito;

import android.app.Activity;
import android.os.Bundle;

import com.selrito.ekaoren.data.DatabaseManager;

/**
 * Lists the activity articles that DrawerView loaded.
 */
public class ActivityMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitymessage);
		NoticeMessageActivity.showMessages(this, R.id.activityMsgLv, "活动", DatabaseManager.getActivityMessage());
	}
}
