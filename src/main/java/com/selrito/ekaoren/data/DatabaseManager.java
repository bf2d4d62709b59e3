/*
 * Holds the app's in-memory course catalogue as one shared instance: server results come in
 * through the add and set methods, and readers get the live lists back. Order courses are
 * collected first, then setHaveGotAllOrderCourse(true) builds the displayed course list around
 * them, after which addChapterList can attach chapters to courses by name. Four loaded flags
 * together decide HaveGotAllDataFromServer, and cleanAllCourseData resets the flags and the
 * catalogue before a reload. Notice and activity messages sit in static lists outside the
 * instance.
 */
package com.selrito.ekaoren.data;

import android.content.Context;

import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.bean.Classification;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.bean.ErrorChapter;
import com.selrito.ekaoren.bean.ErrorQuestion;
import com.selrito.ekaoren.bean.Message;
import com.selrito.ekaoren.bean.QuestionsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
	private static DatabaseManager instance;
	private boolean bHasGotAllClassify = false;
	private boolean bHasGotAllOrderCourse = false;
	private boolean bHasGotAllrecommendChapterList = false;
	private boolean bHasGotAllDataFromServer = false;
	private boolean bHasGotcollectionChapterList = false;
	private ArrayList<CourseInfo> allOrderCourse = new ArrayList<CourseInfo>(); //订购的课程
	private ArrayList<CourseInfo> allCourseList = new ArrayList<CourseInfo>();  //所有课程列表
	
	private ArrayList<Classification> allClassify = new ArrayList<Classification>();
	private ArrayList<ChapterInfo> recommendChapterList = new ArrayList<ChapterInfo>();
	private ArrayList<ChapterInfo> collectionChapterList = new ArrayList<ChapterInfo>();
	/**
	 * Course lists keyed by classification name; addCourse replaces any earlier list under the
	 * same name.
	 */
	private Map<String,ArrayList<CourseInfo>> allCourse = new HashMap<String,ArrayList<CourseInfo>>();
	/**
	 * Used as a set of collected chapter ids: key and value are the same id, and only the presence
	 * of a key is checked.
	 */
	private Map<Integer,Integer> collectChapterId = new HashMap<Integer,Integer>();
	private Map<Integer, ArrayList<QuestionsInfo>> questionsInfo = new HashMap<Integer, ArrayList<QuestionsInfo>>();
	private ErrorChapter errorChapter = new ErrorChapter();

	/**
	 * The context is ignored; the instance keeps no reference to it.
	 */
	private DatabaseManager(Context context) {

	}


	/**
	 * Static, so these lists are shared by every caller and survive cleanAllCourseData; the
	 * setters store the caller's list reference.
	 */
	private static List<Message> noticeMessage = new ArrayList<Message>();
	private static List<Message> activityMessage = new ArrayList<Message>();

	public static void setNoticeMessage(List<Message> noticeMessage) {
		DatabaseManager.noticeMessage = noticeMessage;
	}

	public static List<Message> getNoticeMessage() {
		return noticeMessage;
	}

	public static void setActivityMessage(List<Message> activityMessage) {
		DatabaseManager.activityMessage = activityMessage;
	}

	public static List<Message> getActivityMessage() {
		return activityMessage;
	}

	public void addCourse(String name, ArrayList<CourseInfo> courseList) {
		allCourse.put(name, courseList);
	}

	public Map<String,ArrayList<CourseInfo>> getAllCourse(){
		return allCourse;
	}
	public ArrayList<CourseInfo> getCourseByClass(String name){
		return allCourse.get(name);
	}


	/**
	 * The first call creates the instance; later calls return it and ignore their context
	 * argument.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	public void setHaveGotAllClassify(boolean bHaveGot){
		this.bHasGotAllClassify = bHaveGot;
	}
	
	public void setHasGotAllrecommendChapterList(boolean bHaveGot){
		this.bHasGotAllrecommendChapterList = bHaveGot;
	}
	public void setHasGotAllcollectionChapterList(boolean bHaveGot){
		this.bHasGotcollectionChapterList = bHaveGot;
	}
	/**
	 * Passing true appends the fixed entries and all order courses to allCourseList without
	 * clearing it, so a second true call without cleanAllCourseData in between duplicates every
	 * entry.
	 */
	public void setHaveGotAllOrderCourse(boolean bHaveGot){
		this.bHasGotAllOrderCourse = bHaveGot;
		if(bHasGotAllOrderCourse){
			generateAllCourseList();
		}
	}
	/**
	 * The result is sticky: once all four flags have been true together it stays true, even if a
	 * flag is later set to false, until cleanAllCourseData.
	 */
	public boolean HaveGotAllDataFromServer(){
		if(bHasGotAllClassify && bHasGotAllOrderCourse && bHasGotAllrecommendChapterList && bHasGotcollectionChapterList )
			bHasGotAllDataFromServer = true;
		return bHasGotAllDataFromServer;
	}
	/**
	 * Leaves errorChapter and the static message lists untouched.
	 */
	public void cleanAllCourseData(){
		 bHasGotAllClassify = false;
		 bHasGotAllOrderCourse = false;
		 bHasGotAllrecommendChapterList = false;
		 bHasGotcollectionChapterList = false;
		 bHasGotAllDataFromServer = false;
		 allCourseList.clear();
		 allOrderCourse.clear();
		 this.recommendChapterList.clear();
		 allClassify.clear();
		 collectionChapterList.clear();
		 collectChapterId.clear();
		 questionsInfo.clear();
		 allCourse.clear();
	}
	
	public ArrayList<Classification> getClassification(){
		return this.allClassify;
	}
	
	
	public ArrayList<CourseInfo> getCourseData(){
		return this.allCourseList;
	}
	public ArrayList<ChapterInfo> getrecommendChapterList(){
		return this.recommendChapterList;
	}
	public ArrayList<ChapterInfo> getcollectionChapterList(){
		return this.collectionChapterList;
	}
	public ArrayList<CourseInfo> getAllOrderCourseList(){
		return this.allOrderCourse;
	}
	
	public ErrorChapter getErrorChapter(){
		return this.errorChapter;
	}
	/**
	 * Drops the previous page's questions before recording the new page number and total.
	 */
	public void setInitErrorChapter(int pagenum, int total){
		this.errorChapter.getQuestionList().clear();
		this.errorChapter.setPagenum(pagenum);
		this.errorChapter.setTotal(total);
		
	}
	public void addErrorQuestion(ErrorQuestion errorQuestion){
		this.errorChapter.addQuestion(errorQuestion);
	}
	/**
	 * If several courses share the name, the last one's chapters win; the two fixed names then
	 * take the dedicated recommend and collection lists instead. An unknown name returns a fresh
	 * empty list stored nowhere.
	 */
	public ArrayList<ChapterInfo> getChapterListOfCourse(String name){
		ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
		int  size = allCourseList.size();
		for(int i =0 ; i<size; ++i){
			CourseInfo course = allCourseList.get(i);
			if(course.getName().equals(name)){
				 chapterList = allCourseList.get(i).getChapterList();
			}
		}
		if(name.equals("推荐")){
			chapterList = recommendChapterList;
		}
		if(name.equals("收藏")){
			chapterList = collectionChapterList;
		}
		return  chapterList;
	}
	
	public void addCategory(Context context, String name, int id){
		setAllClassify(name,id);
	}
	public void addOrderCourse(Context context, int id, String name, int order_num){
		setAllOrderCourse(name,id,order_num);
	}
	public void addrecommendChapterList(Context context,int id, String title, String content, String bgname, String type, int bestscore, int totalQuestionNum, int attraction, int likeNum, int total, int pagenum) {
		ChapterInfo chapter = new ChapterInfo();
		chapter.setId(id);
		chapter.setTitle(title);
		chapter.setPicture(bgname);
		chapter.setCourseName(type);
		// Turns HTML line breaks into newlines for display; a null content throws
		// NullPointerException.
		chapter.setContent(content.replace("<br>", "\n"));
		chapter.setBestScore(bestscore);
		chapter.setQuestionCount(totalQuestionNum);
		chapter.setRanking(attraction);
		chapter.setCollectionNum(likeNum);
		chapter.setTotal(total);
		chapter.setPagenum(pagenum);
		this.recommendChapterList.add(chapter);
	}
	public void clearCollectionChapter(){
		this.collectChapterId.clear();
		this.collectionChapterList.clear();
	}
	/**
	 * True only for ids registered through addcollectionChapterList or setCollectChapterId since
	 * the last clear.
	 */
	public boolean getCollectChapterId( int id){
		if(collectChapterId.get(id) != null){
			return true;
		}
		return false;
	}
	/**
	 * Records a chapter that the server has just added to the collection, or taken out of it, until
	 * the collection is reloaded.
	 */
	public void setCollectChapterId(int id, boolean collected) {
		if (collected)
			collectChapterId.put(id, id);
		else
			collectChapterId.remove(id);
	}
	public void addcollectionChapterList(Context context,int id, String title, String content, String bgname, String type, int bestscore, int totalQuestionNum, int attraction, int likeNum, int total, int pagenum) {
		// Registering the id here makes getCollectChapterId report the chapter as collected.
		this.collectChapterId.put(id, id);
		ChapterInfo chapter = new ChapterInfo();
		chapter.setId(id);
		chapter.setTitle(title);
		chapter.setPicture(bgname);
		chapter.setCourseName(type);
		chapter.setContent(content.replace("<br>", "\n"));
		chapter.setBestScore(bestscore);
		chapter.setQuestionCount(totalQuestionNum);
		chapter.setRanking(attraction);
		chapter.setCollectionNum(likeNum);
		chapter.setTotal(total);
		chapter.setPagenum(pagenum);
		this.collectionChapterList.add(chapter);
	}
	/**
	 * A later call with the same id replaces the earlier question list.
	 */
	public void addQuestionInfo(int id, ArrayList<QuestionsInfo> questinInfo) {
		this.questionsInfo.put(id, questinInfo);
	}
	/**
	 * Returns null for an id never added or already cleared.
	 */
	public ArrayList<QuestionsInfo> getQuestionInfo(int id) {
		return this.questionsInfo.get(id);
	}

	public void addChapterList(Context context,String type, int id, String title, String content, String bgname, int bestscore, int totalQuestionNum, int attraction, int likeNum) {
		ChapterInfo chapter = new ChapterInfo();
		chapter.setId(id);
		chapter.setTitle(title);
		chapter.setPicture(bgname);
		chapter.setContent(content.replace("<br>", "\n"));
		chapter.setBestScore(bestscore);
		chapter.setQuestionCount(totalQuestionNum);
		chapter.setRanking(attraction);
		chapter.setCollectionNum(likeNum);
		// The same chapter object goes to every course whose name matches type; if none matches,
		// the chapter is dropped, so the list must first be built by
		// setHaveGotAllOrderCourse(true).
		int  size = allCourseList.size();
		for(int i =0 ; i<size; ++i){
			CourseInfo course = allCourseList.get(i);
			if(course.getName().equals(type)){
				allCourseList.get(i).addChapter(chapter);
			}
		}
	}

	/**
	 * Always returns a new empty list; the context is not used.
	 */
	public static ArrayList<Classification> queryCategory(Context context) {
		ArrayList<Classification> classifyList = new ArrayList<Classification>();
		return classifyList;
	}
	
	
	/**
	 * Only fills allOrderCourse; these courses reach allCourseList when
	 * setHaveGotAllOrderCourse(true) runs, so they must be added before that call.
	 */
	public void setAllOrderCourse(String name,int id,int ordernum){
		CourseInfo course = new CourseInfo();
		course.setId(id);
		course.setName(name);
		course.setOrderNum(ordernum);
		allOrderCourse.add(course);
	}
	
	public void addCourseByLast(String name,int id,int order_num){
		CourseInfo course = new CourseInfo();
		course.setId(id);
		course.setName(name);
		course.setOrderNum(order_num);
		// Inserting at size - 1 puts the course just before the current last entry, which after
		// generateAllCourseList is the id 300 entry: with four entries the new course goes to
		// index 3. On an empty list the index is -1 and add throws IndexOutOfBoundsException.
		int last = allCourseList.size();
		allCourseList.add(last-1,course);
	}
	//从课程列表里 移除课程
	public void removeCourse(CourseInfo course){
		int  size = allCourseList.size();
		// Matches by id, not by object; the break stops after the first match, which also keeps
		// the loop from reading past the shortened list.
		for(int i =0 ; i<size; ++i){
			if(allCourseList.get(i).getId() == course.getId()){
				allCourseList.remove(i);
				break;
			}
		}
	}

	public void setAllChapterListOfCourse(){

	}
	
	/**
	 * Returns the first matching course's id (100, 200 or 300 for the fixed entries), or -1 when
	 * no course has that name.
	 */
	public int  getCourseId(String name){
		int size = allCourseList.size();
		for(int i=0; i<size; ++i){
			CourseInfo course = allCourseList.get(i);
			if(course.getName().equals(name)){
				return course.getId();
			}
		}
		return -1;
	}
	
	
	
	/**
	 * Builds the displayed order: the 100 and 200 entries, then a copy of each order course, then
	 * the 300 entry; fixed entries get order number 0. The copies are new objects, so chapters
	 * added later through addChapterList do not appear in allOrderCourse.
	 */
	private void generateAllCourseList(){
		CourseInfo course = new CourseInfo();
		course.setId(100);
		course.setName("推荐");
		course.setOrderNum(0);
		allCourseList.add(course);
		
		CourseInfo course1 = new CourseInfo();
		course1.setId(200);
		course1.setName("收藏");
		course1.setOrderNum(0);
		allCourseList.add(course1);
		int count = this.allOrderCourse.size();
		if(bHasGotAllOrderCourse){
			for(int i=0;i<count;++i){
				CourseInfo course2 = new CourseInfo();
				course2.setId(allOrderCourse.get(i).getId());
				course2.setName(this.allOrderCourse.get(i).getName());
				course2.setOrderNum(this.allOrderCourse.get(i).getOrderNum());
				this.allCourseList.add(course2);
			}
		}
		CourseInfo course2 = new CourseInfo();
		course2.setId(300);
		course2.setName("选课");
		course2.setOrderNum(0);
		allCourseList.add(course2);
	}
	
	
	private void setAllClassify(String name,int id){
		Classification classify = new Classification();
		classify.setId(id);
		classify.setName(name);
		allClassify.add(classify);
	}


}
