/*
 * Two-pane course picker. The left list shows classifications from the local database, and the
 * right list shows the courses of the selected one. getCourse looks up courses for the selected
 * classification name in DatabaseManager. When that returns null, it posts a getcourseinfo request
 * with the user id and classification id, stores a non-empty reply under that name, and shows it.
 * Selecting a group updates the adapter's selection first, so getCourse reads the new name and id.
 */
package com.selrito.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrito.R;
import com.selrito.adapter.CourseChildAdapter;
import com.selrito.adapter.CourseGroupAdapter;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCourseFragment extends Fragment  {
	public static final int SET_NEWSLIST = 0;
	Activity activity;
	
	ListView groupListView=null,childListView=null;
	CourseGroupAdapter groupAdapter=null;
	CourseChildAdapter childAdapter=null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.classcourse_layout, null);
		groupListView = (ListView) view
				.findViewById(R.id.listView1);
		childListView = (ListView) view
				.findViewById(R.id.listView2);
		DatabaseManager dbm = DatabaseManager.getInstance(activity);
		// The classification list is read from the database once, each time the view is created.
		groupAdapter = new CourseGroupAdapter(activity, dbm.getClassification());
		
		groupListView.setAdapter(groupAdapter);
		groupListView.setOnItemClickListener(new GroupItemClick());
		
		// Fills the right pane for the adapter's initial selection, so courses are visible as soon
		// as the view appears.
		getCourse();
	
		return view;
	}


	class GroupItemClick implements OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Must run before getCourse, which reads the selected name and id from the adapter.
			groupAdapter.setSelectedPosition(position);

			//点击左侧的分类，显示右侧的相应科目信息
			getCourse();

		}
	}
	
	/**
	 * A new adapter replaces the previous one on every call.
	 */
	public void setChildListView(ArrayList<CourseInfo> courseList){
		childAdapter=null;
		childAdapter=new CourseChildAdapter(activity, courseList);
		childListView.setAdapter(childAdapter);
		
	}
	// 获取所选分类的科目信息：先查本地数据库，没有再从服务器获取
	 public void getCourse(){
	
		final DatabaseManager dbManager = DatabaseManager.getInstance(activity);    
		// The name is captured when the request is sent, so a reply is stored under the category
		// selected at that moment, even if another has been picked since.
		final String className=groupAdapter.getSelectCourseName();  			   			
   		// Only null counts as not stored; an empty list from the database is shown as it is, with
   		// no request.
   		final ArrayList<CourseInfo> courseList=dbManager.getCourseByClass(className);
   		
   		if(courseList!=null){						   			
   			setChildListView(courseList);
   		
   		}else{
   			
   			Map<String, String> paramMap = new HashMap<String, String >();
   			paramMap.put("action", "getcourseinfo");
   			// The uid is turned into a string by concatenation with an empty string.
   			paramMap.put("uid", KeyStore.getUID(activity)+"");
   			paramMap.put("id", groupAdapter.getSelectId()+"");
   			HttpUtil.httpByPost(activity,  ApiURL.baseUrl, paramMap,
   					new HttpUtil.Callback(){

   						@Override
   						public void onSuccess(String response) {
   							// An empty response is ignored, and the right list keeps its previous
   							// contents.
   							if(response!=null&&!"".equals(response)){
   							Gson gson=new Gson();
   							Result result = gson.fromJson(response, Result.class);
   							// A null status is ignored in the same way; any other status shows the
   							// server's message.
   							if(result.getStatus()!=null){
   								if(result.getStatus().equals("1")){
   									ArrayList<CourseInfo> courseList = gson.fromJson(gson.toJson(result.getData()),
   				   							new TypeToken<List<CourseInfo>>(){}.getType());
   									// Only non-empty replies are stored, so a category that came
   									// back empty is asked again while the database still returns
   									// null for it.
   									if(courseList.size()>0){
   			   							dbManager.addCourse(className, courseList);						   			
   			   						}
   									setChildListView(courseList); // an empty category shows no courses
   									
   								}else
   									Toast.makeText(activity, result.getMsg(), Toast.LENGTH_LONG).show();
   								}
   							} 			
   						}

   						@Override
   						public void onFailure(String response) {
   							// On failure the right list keeps whatever it showed before.
   							Toast.makeText(activity, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
   						}
   						
   					});
   		}
	}
     
}
