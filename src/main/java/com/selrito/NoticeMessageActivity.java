package com.selrito;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.ekaoren.bean.Message;
import com.selrito.ekaoren.data.DatabaseManager;

import java.util.List;

/**
 * Lists the notices that DrawerView loaded.
 */
public class NoticeMessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticemessage);
		showMessages(this, R.id.noticeMsgLv, "通知", DatabaseManager.getNoticeMessage());
	}

	/**
	 * Sets the title bar of a message screen and lists the messages (title and content).
	 */
	static void showMessages(final Activity activity, int listId, String title,
			final List<Message> messages) {
		((TextView) activity.findViewById(R.id.title)).setText(title);
		activity.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		((ListView) activity.findViewById(listId)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return messages == null ? 0 : messages.size();
			}

			@Override
			public Message getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(activity).inflate(R.layout.item_msg_listview, null);
				((TextView) convertView.findViewById(R.id.msg_title)).setText(getItem(position).getTitle());
				((TextView) convertView.findViewById(R.id.msg_content)).setText(getItem(position).getContent());
				return convertView;
			}
		});
	}
}
