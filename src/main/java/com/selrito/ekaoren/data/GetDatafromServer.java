/*
 * Fetches exam data from a single server endpoint and stores the results in the DatabaseManager
 * singleton. Each method posts a map whose "action" field picks the request, and its callback
 * parses the body with Gson into a Result and acts only when the status is "1". On that status it
 * turns the data part back into JSON text and walks it with org.json, writing rows to the
 * database. getAllDataFromServer clears course data and then starts four of these requests; the
 * ordered-course response goes on to start one chapter request per stored ordered course. Most
 * success callbacks end by calling the shared static dataInitCallBack, while error statuses and
 * transport failures show a long Toast.
 */
package com.selrito.ekaoren.data;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.bean.ErrorQuestion;
import com.selrito.ekaoren.bean.QuestionsInfo;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and one static listener, so every caller shares the same callback slot
 * and the same database instance.
 */
public class GetDatafromServer {

	/**
	 * Clears stored course data, then asks for categories, the first page of ten collections,
	 * ordered courses and the first page of ten recommendations. The method does not wait for any
	 * response, so results are written whenever each callback runs.
	 */
	public static void getAllDataFromServer(Context context){
		DatabaseManager db = DatabaseManager.getInstance(context);
		// The clear comes before any request so that rows written by the callbacks below are not
		// wiped afterwards.
		db.cleanAllCourseData();
		getCategoryFromServer(context);
		getCollectionListFromServer(context,1,10);
		getOrderedCourseFromServer(context);
		getRecommendListFromServer(context, 1, 10);
	}
	
	public static void getCategoryFromServer(final Context context){
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("action", "getcategoryinfo");
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap,
				new HttpUtil.Callback() {

			@Override
			public void onSuccess(String str) {
				Result result;
				Gson gson = new Gson();
				// A null or empty body returns quietly, with no Toast and no listener call.
				if(null != str && !"".equals(str)){
					result = gson.fromJson(str, Result.class);
				}else{
					return;
				}
				// A null status is ignored as well: nothing is stored and nothing is shown.
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){  // 请求数据成功
						//  获取到的课程类别信息
						String strCategory = gson.toJson(result.getData());
						DatabaseManager db = DatabaseManager.getInstance(context);
						JSONArray arr;
						JSONObject obj;
						try {
							arr = new JSONArray(strCategory);
							int length = arr.length();
							for(int i=0;i<length;i++){
								obj = arr.getJSONObject(i);
								String title = obj.getString("name");
								// The id arrives as a string. Integer.parseInt throws
								// NumberFormatException, which is not a JSONException and so is
								// not handled by the catch below.
								int id = Integer.parseInt(obj.getString("id"));
								db.addCategory(context, title, id);
							}// end of for
							// The flag is set only after every row has been added. A JSONException
							// partway through leaves it unset, although the rows already added
							// stay in the database.
							db.setHaveGotAllClassify(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}else{// 状态错误
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			} 
		});
	}
	
	/**
	 * Loads the courses this user has ordered, using the uid from KeyStore, and then requests the
	 * chapters of each one.
	 */
	public static void getOrderedCourseFromServer(final Context context){
		Map<String, String> hashMap = new HashMap<String, String>();
		int uid = KeyStore.getUID(context);
		String strid = Integer.toString(uid);
		hashMap.put("action", "getcourseorderinfo");
		hashMap.put("uid", strid);
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap,
				new HttpUtil.Callback() {

			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				Gson gson = new Gson();
				Result result = gson.fromJson(str, Result.class);
				if( null != result.getStatus() ){
					if(result.getStatus().equals("1")){// 请求数据成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						String strCouese= gson.toJson(result.getData());
						JSONArray arr;
						JSONObject obj;
						try {
							arr = new JSONArray(strCouese);
							int  length = arr.length();
							for(int i=0;i<length;i++){
								obj = arr.getJSONObject(i);
								int id = Integer.parseInt(obj.getString("id"));
								String name = obj.getString("name");
								int ordernum = Integer.parseInt(obj.getString("order_num"));
								db.addOrderCourse(context, id, name, ordernum);
							} // end of for

							// The chapter requests start only after every order row has been
							// written, because getChapterListOfOrderCourses reads the course list
							// back from the database.
							db.setHaveGotAllOrderCourse(true);
							getChapterListOfOrderCourses(context);
						} catch (JSONException e) {
							e.printStackTrace();
							// Unlike the category request, a parse failure still sets the flag,
							// but no chapter requests are made.
							db.setHaveGotAllOrderCourse(true);
						}
					}else{// 状态错误
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override

			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Requests one page of recommendations. For example, page 1 with rows 10 is sent as "page"="1"
	 * and "rows"="10".
	 */
	public static void getRecommendListFromServer(final Context context,final int page, final int rows){
		Map<String,String> hashMap = new HashMap<String, String>();
		hashMap.put("action","getrecommendlist");
        hashMap.put("uid",Integer.toString(KeyStore.getUID(context)));
        hashMap.put("page",Integer.toString(page));
        hashMap.put("rows",Integer.toString(rows));
        HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap, new HttpUtil.Callback() {

			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				JSONObject obj;
				JSONArray arr;
				Gson gson= new Gson();
				Result result = gson.fromJson(str,Result.class);
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){  // 数据请求成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						// A larger page replaces the list rather than adding to it.
						db.getrecommendChapterList().clear();
						// This response wraps its list one level deeper, as
						// {"status":"1","data":{"total":..,"pagenum":..,"data":[...]}}. The inner
						// object is parsed again as a Result so that its total, its page count and
						// its own data list can be read.
						Result result2 = gson.fromJson(gson.toJson(result.getData()), Result.class);
						try {
							// The list of rows comes from the inner Result, not the outer one.
							arr = new JSONArray(gson.toJson(result2.getData()));
							int length = arr.length();
							for(int i =0;i<length;i++){
								obj = arr.getJSONObject(i);
								// Every numeric field arrives as a string and is parsed. Each row
								// also stores the total and page count of the inner Result, so
								// those two values repeat on every row of the page.
								int chapterId = Integer.parseInt(obj.getString("id"));// 章节ID
								String chaptertitle = obj.getString("title");// title
								String thumb_img = obj.getString("thumb_img");//图片
								String coursename = obj.getString("course_name");//课程名称
								String content = obj.getString("content");//内容
								int userbestscore = Integer.parseInt(obj.getString("bestscore"));//用户最好成绩
								int questionscount = Integer.parseInt(obj.getString("questionscount"));//题目数量
								int partknum = Integer.parseInt(obj.getString("ranking"));//参与人数
								int goodnum = Integer.parseInt(obj.getString("collection_num"));//点赞数量
								//将该章节插入数据库
								db.addrecommendChapterList(context, chapterId, chaptertitle, content, thumb_img, coursename,
										userbestscore, questionscount,partknum, goodnum, result2.getTotal(),result2.getPageNum());
							}// end of for
							// The flag is set only when the whole page parses.
							db.setHasGotAllrecommendChapterList(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This call sits outside the try block, so the listener still runs after a
						// parse failure.
						if(dataInitCallBack != null){
							dataInitCallBack.finish();
						}
					}else{	// 状态失败
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}// if
			}

			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			}
        });
	}

	/**
	 * Requests one page of the user's collections. The response uses the same two-level envelope
	 * as the recommendation list.
	 */
	public static void getCollectionListFromServer(final Context context,int page, int rows){
		Map<String, String> hashMap = new HashMap<String, String>();
        int uid = KeyStore.getUID(context);
        hashMap.put("action","getcollectionlist");
        hashMap.put("uid",Integer.toString(uid));
        hashMap.put("page",Integer.toString(page));
        hashMap.put("rows",Integer.toString(rows));
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap, new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				Gson gson = new Gson();
				Result result = gson.fromJson(str,Result.class);
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){// 数据请求成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						// Stored collection chapters are cleared before the new page is parsed. A
						// parse failure after this point leaves the list partly filled or empty.
						db.clearCollectionChapter();
						Result result2 = gson.fromJson(gson.toJson(result.getData()), Result.class);
						JSONArray arr= null;
						JSONObject obj = null;
						try {
							arr = new JSONArray(gson.toJson(result2.getData()));
							int length = arr.length();
							for(int i=0;i<length;i++){
								obj = arr.getJSONObject(i);
								int chapterId = Integer.parseInt(obj.getString("id"));// 章节ID
								String chaptertitle = obj.getString("title");// title
								String thumb_img = obj.getString("thumb_img");//图片
								String coursename = obj.getString("course_name");//课程名称
								String content = obj.getString("content");//内容
								int userbestscore = Integer.parseInt(obj.getString("bestscore"));//用户最好成绩
								int questionscount = Integer.parseInt(obj.getString("questionscount"));//题目数量
								int partknum = Integer.parseInt(obj.getString("ranking"));//参与人数
								int goodnum = Integer.parseInt(obj.getString("collection_num"));//点赞数量
								
								db.addcollectionChapterList(context, chapterId, chaptertitle, content, thumb_img, coursename, userbestscore, questionscount,
										partknum,goodnum,result2.getTotal(),result2.getPageNum());

								
							}// end of for
							db.setHasGotAllcollectionChapterList(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// As with recommendations, the listener runs whether or not parsing
						// succeeded.
						if(dataInitCallBack != null){
							dataInitCallBack.finish();
						}
					}else{// 状态失败
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}// if end
			}
			
			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			}
			
		});
	}
	
	/**
	 * Loads every question of one chapter and stores them under chapterId.
	 */
	public static void getQuestionsInfoFromServer(final Context context, final int chapterId){
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("action", "getquestionsinfo");
		hashMap.put("id", chapterId + "");
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap,
				new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				Gson gson = new Gson();
				Result result = gson.fromJson(str, Result.class);
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){// 请求数据成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						String strQuestion= gson.toJson(result.getData());
						JSONArray arr;
						JSONObject obj;
						JSONArray subQuestionArr;
						try {
							arr = new JSONArray(strQuestion);
							int  length = arr.length();
							// The questions are collected first and written in one addQuestionInfo
							// call. A parse error on any question therefore stores nothing for
							// this chapter.
							ArrayList<QuestionsInfo>  questionList = new ArrayList<QuestionsInfo>();
							for(int i=0;i<length;i++){
								QuestionsInfo quesInfo = new QuestionsInfo();
								obj = arr.getJSONObject(i);
								// The id is read with getInt, while answer is parsed from a
								// string. Because of this, a numeric string id is also accepted
								// through JSON coercion.
								int id = obj.getInt("id");
								String content = obj.getString("content");
								String img1 = obj.getString("img1");
								String img2 = obj.getString("img2");
								String img3 = obj.getString("img3");
								int answer = Integer.parseInt(obj.getString("answer"));
								String note = obj.getString("note");
								quesInfo.setId(id);
								quesInfo.setContent(content);
								// setImg is called once for each image, in the order img1, img2,
								// img3.
								quesInfo.setImg(img1);
								quesInfo.setImg(img2);
								quesInfo.setImg(img3);
								quesInfo.setAnswer(answer);
								quesInfo.setNote(note);
								subQuestionArr = obj.getJSONArray("questionssub");
								// Each option's index follows its position in the "questionssub"
								// array. For example, the third entry is set at index 2.
								for(int j=0; j<subQuestionArr.length(); j++) {
									String subContent = subQuestionArr.getJSONObject(j).getString("content");
									quesInfo.setSelection(j, subContent);	
								}
								questionList.add(quesInfo);
							} // end of for

							db.addQuestionInfo(chapterId, questionList);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(dataInitCallBack != null){
							dataInitCallBack.finish();
						}
					}else{// 状态失败
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			}	
		});
		
	}

	
	
/**
 * Loads the chapters of one course for the current user. The course name comes from the caller and
 * is stored on each row rather than being read from the response. No chapters are cleared here
 * before rows are added.
 */
public static void getChapterListOfCourse(final Context context,final int courseid, final String coursename){// 课程的ID  与  课程名
		
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("course_id", Integer.toString(courseid));
		hashMap.put("uid", KeyStore.getUID(context)+ "");
		hashMap.put("action", "getchapterinfo");
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap,
				new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				Gson gson = new Gson();
				Result result = gson.fromJson(str, Result.class);
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){// 请求数据成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						String strCouese= gson.toJson(result.getData());
						JSONArray arr;
						JSONObject obj;
						try {
							arr = new JSONArray(strCouese);
							int  length = arr.length();
							for(int i=0;i<length;i++){
								obj = arr.getJSONObject(i);
								int chapterId = Integer.parseInt(obj.getString("id"));// 章节ID
								String chaptertitle = obj.getString("title");// title
								String thumb_img = obj.getString("thumb_img");//图片
								String course_title = obj.getString("content");//内容
								int userbestscore = Integer.parseInt(obj.getString("bestscore"));//用户最好成绩
								int questionscount = Integer.parseInt(obj.getString("questionscount"));//题目数量
								int partknum = Integer.parseInt(obj.getString("ranking"));//参与人数
								int goodnum = Integer.parseInt(obj.getString("collection_num"));//点赞数量
								
								// Note that the chapter's "content" field is passed in the
								// course_title slot.
								db.addChapterList(context, coursename,chapterId, chaptertitle, course_title, thumb_img, userbestscore, questionscount,
										partknum,goodnum);
							} // end of for

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// This listener call is repeated for each course when
						// getChapterListOfOrderCourses starts several requests.
						if(dataInitCallBack != null){
							dataInitCallBack.finish();
						}
					}else{// 状态失败
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			}	
		});
    }

	/**
	 * Requests the user's wrong answers, always from page 1, with the given number of rows.
	 */
	public static void getErrorChapter(final Context context, final int rows){

		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("uid", KeyStore.getUID(context)+ "");
		hashMap.put("page", "1");
		hashMap.put("rows", rows + "");
		hashMap.put("action", "geterrquestionslist");
		HttpUtil.httpByPost(context, ApiURL.baseUrl, hashMap,
				new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String str) {
				if(str == null || "".equals(str)){
					return;
				}
				Gson gson = new Gson();
				Result result = gson.fromJson(str, Result.class);
				if(null != result.getStatus()){
					if(result.getStatus().equals("1")){// 请求数据成功
						DatabaseManager db = DatabaseManager.getInstance(context);
						String strCategory = gson.toJson(result.getData());
						JSONObject obj;
						JSONArray arr;
						JSONObject objData;
						JSONArray arrData;
						try {
							// Here the data part is an object holding total, pagenum and data. It
							// is read directly with org.json instead of through a second Result.
							obj = new JSONObject(strCategory);
							int total = obj.getInt("total");
							int pageNum = obj.getInt("pagenum");
							arr = obj.getJSONArray("data");
							// The page count and total are stored before any row. If parsing
							// fails, the catch resets both to 0, but any questions already added
							// remain.
							db.setInitErrorChapter(pageNum, total);
							for(int i=0;i<arr.length();i++){
								obj = arr.getJSONObject(i);
								ErrorQuestion errQue = new ErrorQuestion();
								errQue.setId(Integer.parseInt(obj.getString("id")));
								errQue.setQuestions_id(Integer.parseInt(obj.getString("questions_id")));
								errQue.setContent(obj.getString("content"));
								errQue.setNote(obj.getString("note"));
								errQue.setAnswer(Integer.parseInt(obj.getString("answer")));
								errQue.setChaptername(obj.getString("chaptername"));
								errQue.setCoursename(obj.getString("coursename"));
								arrData = obj.getJSONArray("questionssubinfo");
								// Option text is set by its position in "questionssubinfo",
								// starting at 0.
								for(int j = 0; j < arrData.length(); j++){
									objData = arrData.getJSONObject(j);
									errQue.setSelection(j, objData.getString("content"));
								}// end of for
								db.addErrorQuestion(errQue);
							}// end of for
						} catch (JSONException e) {
							db.setInitErrorChapter(0, 0);
							e.printStackTrace();
						}
						if(dataInitCallBack != null){
							dataInitCallBack.finish();
						}
					}else{// 状态失败
						Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onFailure(String str) {
				Toast.makeText(context, "获取服务器内容失败！", Toast.LENGTH_LONG).show();
			}	
		});

	}
	
	/**
	 * Listener told when a request has finished handling a successful status.
	 */
	public interface DataInitCallBack{
		void finish();
	}
	
	/**
	 * This is a single shared slot: setting it replaces the previous listener, and null turns
	 * notifications off. Five request types call it: recommendations, collections, questions,
	 * chapter lists and wrong answers. During getAllDataFromServer it can therefore fire several
	 * times, once per response that reaches that point.
	 */
	public static DataInitCallBack dataInitCallBack;
	
	public static void setDataInitCallBack(DataInitCallBack dataInitCallBack1){
		dataInitCallBack = dataInitCallBack1;
	}
	
	/**
	 * Reads the ordered courses back from the database and starts one chapter request per course.
	 * With no ordered courses, no request is sent.
	 */
	public static  void getChapterListOfOrderCourses(Context context){// 获取章节列表
		DatabaseManager db = DatabaseManager.getInstance(context);
		List<CourseInfo> orderCouselist = db.getAllOrderCourseList();
		for(int i=0; i<orderCouselist.size(); i++ ){
			int id = orderCouselist.get(i).getId();
			String courseName = orderCouselist.get(i).getName();
			getChapterListOfCourse(context, id, courseName); //获取已经订的每门课程的具体章节信息
		}
	}
	
	
}
