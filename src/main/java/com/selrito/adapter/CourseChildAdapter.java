/*
 * Binds a list of CourseInfo records to rows that show a course's name, a shortened description, a
 * thumbnail and a button that subscribes to or removes the course. The button label comes from
 * each record's is_order field, and a tap posts that value to the server as it stood before the
 * tap. On a status of "1" the handler flips is_order in the shared record, changes the label,
 * updates the local database and asks MainActivity to refresh, so a row bound again later shows
 * the new state.
 */
package com.selrito.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrito.MainActivity;
import com.selrito.R;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.AsyncImageLoader;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseChildAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CourseInfo> courseList;

	/**
	 * Holds the caller's list itself, so records changed by a tap are the same ones that later
	 * binds read.
	 */
	public CourseChildAdapter(Context context, ArrayList<CourseInfo> courseList) {
		mContext = context;
		this.courseList = courseList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.child_item_layout, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.thumb_img = (ImageView) convertView
					.findViewById(R.id.thumb_img);
			holder.btn_order = (Button) convertView.findViewById(R.id.btn_order);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final CourseInfo course = courseList.get(position);
		holder.name.setText(course.getName());
		String desc = course.getDesc();
		// Descriptions longer than 17 characters are cut to their first 17 plus "...": a
		// 20-character text shows as the 17 kept characters and three dots, while one of exactly
		// 17 stays whole.
		if (desc.length() > 17) {
			desc = desc.substring(0, 17) + "...";
		}
		holder.desc.setText(desc);	
		// Only 2 counts as subscribed; 1 or any other value shows 订阅.
		if(course.getIs_order()==2){
			holder.btn_order.setText("移除");
		}else{
			holder.btn_order.setText("订阅");
		}
		
		loadImage(ApiURL.DomainUrl + course.getThumb_img(), holder.thumb_img);
        // The listener is set again on each bind, because a recycled row's button would otherwise
        // still act on the course it showed before.
        setListener(course, holder.btn_order);
		return convertView;
	}
	
	public void setListener(final CourseInfo course, final Button btn_order){
		btn_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				String uid = Integer.toString(KeyStore.getUID(mContext));
				map.put("action", "updatecourseorder");
				map.put("uid", uid);
				map.put("course_id", course.getId()+"");
				// Sends the state before the tap: the success handler below treats a sent 1 as a
				// subscription and anything else as a removal.
				map.put("order", course.getIs_order()+"");
				
				HttpUtil.httpByPost(mContext, ApiURL.baseUrl, map, new HttpUtil.Callback() {
					
					@Override
					public void onSuccess(String arg) {
						// Only a status of "1" flips the local state.
						Result result = new Gson().fromJson(arg, Result.class);
						if (result == null || !"1".equals(result.getStatus()))
							return;
						DatabaseManager dbManager = DatabaseManager.getInstance(mContext);
						// Subscribing refreshes the main view only after the course's chapters are
						// fetched: the callback is registered before the fetch starts, and its
						// finish calls MainActivity.
						if(course.getIs_order()==1){
							dbManager.addCourseByLast(course.getName(), course.getId(), course.getOrderNum());
							course.setIs_order(2);
							btn_order.setText("移除");
							GetDatafromServer
							.setDataInitCallBack(new GetDatafromServer.DataInitCallBack() {

								@Override
								public void finish() {

									MainActivity.getInstance().setChangelView();

								}
							});
							GetDatafromServer
							.getChapterListOfCourse(mContext, course.getId(), course.getName());
						}else{
							// Removing needs no fetch, so the main view refreshes at once. Any
							// is_order other than 1 takes this path and becomes 1.
							course.setIs_order(1);
							btn_order.setText("订阅");
							dbManager.removeCourse(course);
							
							MainActivity.getInstance().setChangelView();
							
						}
					}
					
					// A failed request leaves the record, the label and the database unchanged, so
					// the next tap sends the same value again.
					@Override
					public void onFailure(String arg) {
						
						
					}
				});
			}
		});
	}

	class ViewHolder {
		TextView name;
		TextView desc;
		Button btn_order;
		ImageView thumb_img;

	}

	/**
	 * The bitmap becomes the view's background, not its image content. A null bitmap leaves the
	 * previous background, and so does a late one for the course that a recycled row showed before:
	 * the view is tagged with the path that it waits for.
	 */
	private void loadImage(String path, final ImageView img) {
		AsyncImageLoader loader = new AsyncImageLoader(mContext);
		loader.setCache2File(true);
		loader.setCachedDir(FileUtil.getCachePath(mContext));// 内存卡路径

		img.setTag(path);
		loader.downloadImage(path, true, new AsyncImageLoader.ImageCallback() {

			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && imageUrl.equals(img.getTag())) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					img.setBackgroundDrawable(bd);
				}
			}

		});

	}

	@Override
	public int getCount() {
		return courseList == null ? 0 : courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
