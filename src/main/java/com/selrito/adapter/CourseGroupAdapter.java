package com.selrito.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrito.R;
import com.selrito.ekaoren.bean.Classification;

import java.util.ArrayList;

/**
 * The category column of the 选课 page; the selected row is white with red text, the others grey.
 */
public class CourseGroupAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<Classification> classList;
	private int selectedPosition = 0;

	public CourseGroupAdapter(Context context, ArrayList<Classification> classList) {
		mContext = context;
		this.classList = classList;
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Classification getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_textView);
			holder.layout = convertView.findViewById(R.id.item_layout);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.name.setText(getItem(position).getName());
		if (position == selectedPosition) {
			holder.layout.setBackgroundColor(Color.WHITE);
			holder.name.setTextColor(Color.parseColor("#CD0000"));
		} else {
			holder.layout.setBackgroundColor(Color.parseColor("#EEEEEE"));
			holder.name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public String getSelectCourseName() {
		return getItem(selectedPosition).getName();
	}

	public int getSelectId() {
		return getItem(selectedPosition).getId();
	}

	class ViewHolder {
		TextView name;
		View layout;
	}
}
