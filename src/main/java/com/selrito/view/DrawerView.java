/*
 * Builds a left-side SlidingMenu on a given Activity, fills its header from KeyStore values, and
 * wires its rows to open other screens or log out. initSlidingMenu must run first, since every
 * other method finds views through the slidingMenu field it sets. Setup posts two requests for
 * page 1 of the article list, type 1 (notices) and type 2 (activities), whose callbacks parse the
 * reply with Gson and pass the lists to DatabaseManager. The notice callback shows the
 * top_message_count badge when the list grows past the total KeyStore recorded; clicking the
 * message row hides it.
 */
package com.selrito.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selrito.ActivityMessageActivity;
import com.selrito.FeedBackActivity;
import com.selrito.NoticeMessageActivity;
import com.selrito.R;
import com.selrito.SettingsActivity;
import com.selrito.ekaoren.bean.Message;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.AsyncImageLoader;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerView implements View.OnClickListener{
	private final Activity activity;
	private RelativeLayout  message_btn,activity_btn, setting_btn,feedback_btn;
	private Button exit_btn;
	private TextView top_message_count;
	/**
	 * Null until initSlidingMenu runs; all view lookups in this class go through it.
	 */
	SlidingMenu slidingMenu;
	private ImageView head;
	/**
	 * Only stores the activity; no views exist until initSlidingMenu is called.
	 */
	public DrawerView(Activity activity) {
		this.activity = activity;
	}
	/**
	 * 初始化页面左侧功能
	 */
	public SlidingMenu initSlidingMenu(){
	    slidingMenu = new SlidingMenu(activity);
	    slidingMenu.setMode(SlidingMenu.LEFT);// 设置菜单的位置/方向  
	    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置触摸屏幕的模式  
	    slidingMenu.setShadowWidthRes(R.dimen.shadow_width);//设置阴影的宽度
	    slidingMenu.setShadowDrawable(R.drawable.shadow);//设置阴影
	    slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);//设置premenu的偏量
	    slidingMenu.setFadeDegree(0.35f);//设置滑动菜单的渐变程度
	    slidingMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);//设置绑定到一个activity
	   
	    slidingMenu.setMenu(R.layout.left_drawer_fragment);//设置slidingmenu所绑定的view
	  
	    slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			
			@Override
			public void onOpened() {
			}
		});
	   
	    // Runs after setMenu so the ids looked up in initLeftMenuView resolve inside the inflated
	    // left_drawer_fragment layout.
	    initLeftMenuView();
	    return slidingMenu;
	}
	
	private void initLeftMenuView(){

		message_btn = (RelativeLayout)slidingMenu.findViewById(R.id.message_btn);
		message_btn.setOnClickListener(this);
		
		activity_btn = (RelativeLayout)slidingMenu.findViewById(R.id.activity_btn);
		activity_btn.setOnClickListener(this);
		
		setting_btn = (RelativeLayout)slidingMenu.findViewById(R.id.setting_btn);
		setting_btn.setOnClickListener(this);
		
		exit_btn = (Button) slidingMenu.findViewById(R.id.exit_btn);
		top_message_count = (TextView) slidingMenu.findViewById(R.id.top_message_count);
		
		exit_btn.setOnClickListener(this);
		
		feedback_btn = (RelativeLayout) slidingMenu.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(this);
		
		initLeftHeadView();
		// Notices are fetched only when the stored receive-message flag is set, while activity
		// messages are always fetched.
		if(KeyStore.getIsReceiveMsg(activity))
			initNoticeMessage();
		initActivityMessage();
		
		
		
	}
	
	public void initLeftHeadView(){
		// Needs slidingMenu to be set, so calling this before initSlidingMenu fails.
		head = (ImageView)slidingMenu.findViewById(R.id.head);
		String path = KeyStore.getIcon(activity);
		// An empty stored icon path skips the download and leaves the layout's own image in place.
		if(!path.equals("")){
			AsyncImageLoader asyncImage = new AsyncImageLoader(activity);
			// Downloaded images are also written to files under the app's cache path.
			asyncImage.setCache2File(true);
			asyncImage.setCachedDir(FileUtil.getCachePath(activity));
			
			asyncImage.downloadImage(path,true, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void onImageLoaded(Bitmap bitmap, String imageUrl) {
					// A null bitmap leaves the current image unchanged; otherwise the image is
					// shown with a corner radius of 5.0.
					if(bitmap !=null){
						
						head.setImageBitmap(RoundCornerView.toRoundCorner(bitmap, 5.0f));
					}
				}
			});
		}
		
		TextView head_txt = (TextView)slidingMenu.findViewById(R.id.head_txt);
		// Name and account are joined by one space, so name "A" and account "42" show as "A 42".
		head_txt.setText(KeyStore.getName(activity) + " " + KeyStore.getAccount(activity));
	}
	public void initNoticeMessage(){
		
		Map<String, String> map = new HashMap<String,String>();
		map.put("action", "getarticlelist");
		//type 1  通知信息 2 活动信息
		map.put("type", "1");
		map.put("page", "1");
		HttpUtil.httpByPost(activity, ApiURL.baseUrl, map, new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String result) {
				
				try {
					// A null or empty reply is dropped without any message.
					if(result != null && !"".equals(result)){
						Gson gson = new Gson();
						Result r = gson.fromJson(result, Result.class);
						if(r.getStatus() != null && r.getStatus().equals("1")){
							// The data object is turned back into JSON text so its "data" field,
							// which holds the message list, can be read; a missing field throws
							// JSONException, caught below.
							JSONObject obj = new JSONObject(gson.toJson(r.getData()));
							String data = obj.getString("data");
							// Data strings of zero or one character are skipped, so nothing is
							// stored for them.
							if(data != null && data.length() > 1){
								List<Message> list = gson.fromJson(data,new TypeToken<List<Message>>(){}.getType());
								// The list is handed to DatabaseManager before the null check
								// below, so a null parse result is passed on as well.
								DatabaseManager.setNoticeMessage(list);
								if(list!=null)
									if(list.size() > KeyStore.getMessageTotal(activity)){
										KeyStore.setMessageTotal(activity, list.size());
										top_message_count.setVisibility(View.VISIBLE);
									}
							}
							
						}
					}
				} catch (JSONException e) {
					
					// Parse failures are only logged; the badge and stored total stay as they
					// were.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String msg) {
				// Network failure shows a long toast reading that the connection failed.
				Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Same request and parsing as initNoticeMessage but with type 2, stored through
	 * setActivityMessage, with no count or badge tracking.
	 */
	public void initActivityMessage(){
		
		Map<String, String> map = new HashMap<String,String>();
		map.put("action", "getarticlelist");
		//type 1  通知信息 2 活动信息
		map.put("type", "2");
		map.put("page", "1");
		HttpUtil.httpByPost(activity, ApiURL.baseUrl, map, new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String result) {
				
				try {
					if(result != null && !"".equals(result)){
						Gson gson = new Gson();
						Result r = gson.fromJson(result, Result.class);
						if(r.getStatus() != null && r.getStatus().equals("1")){
							JSONObject obj = new JSONObject(gson.toJson(r.getData()));
							String data = obj.getString("data");
							if(data != null && data.length() > 1){
								List<Message> list = gson.fromJson(data,new TypeToken<List<Message>>(){}.getType());
								DatabaseManager.setActivityMessage(list);
							}
							
						}
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String msg) {
				Toast.makeText(activity, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		// Each navigation case starts its screen first and then sets the right-in, left-out slide
		// transition for it.
		switch (v.getId()) {
		case R.id.message_btn:
			activity.startActivity(new Intent(activity,NoticeMessageActivity.class));
			// Opening the notice list clears the new-message badge.
			top_message_count.setVisibility(View.GONE);
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.activity_btn:
			
			activity.startActivity(new Intent(activity,ActivityMessageActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			break;
		case R.id.setting_btn:
			
			activity.startActivity(new Intent(activity,SettingsActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			
			break;
		case R.id.feedback_btn:
			
			activity.startActivity(new Intent(activity,FeedBackActivity.class));
			activity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			
			break;
		case R.id.exit_btn:
			// Logout clears the stored login, then all course data, and finishes the activity
			// last.
			KeyStore.loginOut(activity);
			DatabaseManager.getInstance(activity).cleanAllCourseData();
			activity.finish();
			break;
		default:
			break;
		}
		
	}

}
