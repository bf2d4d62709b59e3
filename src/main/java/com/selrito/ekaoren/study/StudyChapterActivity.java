/*
 * Shows a chapter's text and then runs a four-choice quiz over that chapter's questions, sending
 * the picked answers off for a score. onCreate wires the views and loads the questions from the
 * local database; when none are stored, it asks the server and reloads them in a callback that
 * sets initOk. startExam swaps the text for the quiz. After that, setQuestion, changeQue, the
 * radio listener and the fling gesture all share currentQuestionNum and answersList. submitAnswer
 * posts answersList as JSON and shows the returned result in a dialog.
 */
package com.selrito.ekaoren.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrito.R;
import com.selrito.ekaoren.bean.Answersdata;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.bean.QuestionsInfo;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the click listener for the title bar and the navigation buttons, and the
 * touch listener for the question scroll view, whose touches go to the swipe detector.
 */
public class StudyChapterActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	
	TextView title,back,right_text,lastQue,nextQue,currentQueNumTxt,total,contentTxt;
	LinearLayout adView;
	private LinearLayout selectLayout;
	private RadioGroup selectRadioGroup;
	private RadioButton radioa,radiob,radioc,radiod;
	EditText chapterContent;
	ChapterInfo chapterInfo;
	/**
	 * Index of the shown question in questionInfo; startExam resets it to 0 and changeQue moves it
	 * by one step at a time.
	 */
	private int currentQuestionNum;
	ArrayList<QuestionsInfo> questionInfo;
	/**
	 * Becomes true once loading is over: at once if the database had the questions, otherwise in
	 * the server callback. startExam refuses to start until then.
	 */
	private boolean initOk = false;
	/**
	 * Answers kept by question index; setQuestion reads them back to restore a choice, and
	 * submitAnswer sends the whole list.
	 */
	private ArrayList<Answersdata> answersList = new ArrayList<Answersdata>();
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");//友盟的分享引擎
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_chapter);
		initView();
		initTitleBar();
		initChapterData();
		initAdView();
	}
	
	private void initView(){
		// The launching Intent must carry a ChapterInfo under "chapterInfo", because the chapter
		// text below is read from it without a null check.
		chapterInfo = (ChapterInfo) getIntent().getSerializableExtra("chapterInfo");
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		
		currentQueNumTxt = (TextView) findViewById(R.id.currentQueNumTxt);
		contentTxt = (TextView) findViewById(R.id.contentTxt);
		total = (TextView) findViewById(R.id.total);
		lastQue = (TextView) findViewById(R.id.lastQue);
		nextQue = (TextView) findViewById(R.id.nextQue);
		
		adView = (LinearLayout) findViewById(R.id.adView);
		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		selectRadioGroup = (RadioGroup) findViewById(R.id.selectRadioGroup);
		radioa = (RadioButton) findViewById(R.id.radioa);
		radiob = (RadioButton) findViewById(R.id.radiob);
		radioc = (RadioButton) findViewById(R.id.radioc);
		radiod = (RadioButton) findViewById(R.id.radiod);
		selectRadioGroup.setOnCheckedChangeListener(radioGroupCheck);
		back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		lastQue.setOnClickListener(this);
		nextQue.setOnClickListener(this);
		
		
		chapterContent = (EditText) findViewById(R.id.editTextChapterContent);
		chapterContent.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		chapterContent.setGravity(Gravity.TOP);
		chapterContent.setText(chapterInfo.getContent());
		chapterContent.setSingleLine(false);
		chapterContent.setHorizontallyScrolling(false);   
		chapterContent.setVerticalScrollBarEnabled(true); 
		chapterContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Puts the cursor after the last character; for empty content both bounds are 0.
		chapterContent.setSelection(chapterContent.getText().length(),chapterContent.getText().length());
		
		 // Touches on the question scroll view reach the detector through onTouch below.
		 gestureDetector = new GestureDetector(this, onGestureListener);//在View上添加滑动的监听器
		 queScrollView = (ScrollView) findViewById(R.id.queScrollView);
		 queScrollView.setOnTouchListener(this);
	}

	private void initAdView(){
		
	}
	
	private void initChapterData(){
		final DatabaseManager dbManager = DatabaseManager.getInstance(this);
		// A null result means no stored questions for this chapter, which starts the server fetch.
		questionInfo = dbManager.getQuestionInfo(chapterInfo.getId());
		if(questionInfo==null){
			// The callback reads the database again once the fetch finishes. If that read is still
			// null, initOk becomes true anyway, and startExam then reports that there are no
			// questions.
			GetDatafromServer.setDataInitCallBack(new GetDatafromServer.DataInitCallBack(){

				@Override
				public void finish() {
					questionInfo = dbManager.getQuestionInfo(chapterInfo.getId());
					initOk = true;
				}
				
			});
			GetDatafromServer.getQuestionsInfoFromServer(this, chapterInfo.getId());
		}else{
			initOk = true;
		}
	}
	
	public void startExam(View v){
		// Two separate cases: initOk false means loading is still under way, while a null list
		// afterwards means nothing was found.
		if(!initOk){
			Toast.makeText(this, "正在初始化题目,请稍等一会哦", Toast.LENGTH_LONG).show();
			return;
		}
		if(questionInfo==null){
			Toast.makeText(this, "还没有相关题目哦", Toast.LENGTH_LONG).show();
			return;				
		}
		currentQuestionNum = 0;
		setQuestion();
		right_text.setText("提交");
		right_text.setVisibility(View.VISIBLE);
		chapterContent.setVisibility(View.GONE);
		selectLayout.setVisibility(View.VISIBLE);
		

	}
	/**
	 * Does nothing for an index out of range, and expects each question to have at least four
	 * selections, read at 0 to 3. For example, showing index 2 of 10 sets the counter to "3" and
	 * the total to "/10".
	 */
	private void setQuestion(){
		if((currentQuestionNum<questionInfo.size())&&currentQuestionNum>=0){
		currentQueNumTxt.setText((currentQuestionNum+1)+"");
		total.setText("/"+questionInfo.size());
		contentTxt.setText(questionInfo.get(currentQuestionNum).getContent());
		radioa.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(0).toString());
		radiob.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(1).toString());
		radioc.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(2).toString());
		radiod.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(3).toString());
		// A stored choice numbered 1 to 4 checks A to D. Without a stored answer, the group is
		// cleared and A is checked, which fires radioGroupCheck, so merely viewing a question
		// records A as its answer.
		if(answersList.size()>currentQuestionNum){
			Answersdata answer = answersList.get(currentQuestionNum);
			switch(answer.getUseranswer()){
			case 1:
				radioa.setChecked(true);
				break;
			case 2:
				radiob.setChecked(true);
				break;
			case 3:
				radioc.setChecked(true);
				break;
			case 4:
				radiod.setChecked(true);
				break;
			}
		}else{
			selectRadioGroup.clearCheck();
			radioa.setChecked(true);
			
		}
		}
	}
	
	private void submitAnswer(){
		// The list is only empty before the first question is shown, since viewing a question
		// records an answer.
		if(answersList.size()<1){
			Toast.makeText(StudyChapterActivity.this, "您还没有答题哦!", Toast.LENGTH_LONG).show();
			return;
		}
		// Sends the chapter id, the user id and the answers serialized to JSON under
		// "answersdata", with action "getscoreinfo".
		Gson gson = new Gson();
		String answers = gson.toJson(answersList);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getscoreinfo");
		map.put("id", chapterInfo.getId()+"");
		map.put("uid", KeyStore.getUID(this)+"");
		map.put("answersdata", answers);
		HttpUtil.httpByPost(StudyChapterActivity.this, ApiURL.baseUrl, map, new HttpUtil.Callback() {
			
			@Override
			public void onSuccess(String response) {
				// A null or empty response is dropped with no message to the user.
				if(response==null||"".equals(response))
					return;
				Gson gson = new Gson();
				Result result = gson.fromJson(response, Result.class);
				// The parsed result's data, turned into a string, goes to the result dialog along
				// with the questions and answers.
				ResultDialog.createDialog(StudyChapterActivity.this, questionInfo, answersList,result.getData().toString()).show();
			}
			
			@Override
			public void onFailure(String error) {
				Toast.makeText(StudyChapterActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void startCollect(View v){

	}
	
	public void share(View v){
		// Shares a fixed text and the app icon through the Umeng share panel.
		mController.setShareContent("考点头条是最专业的复习备考助手，涵盖各种考试科目包括英语四六级、考研、软考、公务员考试、各种职（执）业资格考试和技能考试等科目，我们的收集的考点都是历年真题考点、权威机构预测考试考点，考生可以利用碎片化的时间学习备考科目的考点并进行考试练习——每天学习一考点，各种考试轻松过！");
		//设置分享内容
		mController.setShareMedia(new UMImage(this, R.drawable.icon));
		//设置分享图片
		mController.openShare(this, false);		
	}
	
	public void getErrorChapter(View v){
		// Opens the error chapter screen with a slide from the right.
		Intent intent = new Intent(this,ErrorChapterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override  
    public void onBackPressed() {  
        super.onBackPressed();  
        // Slides the other way when leaving, mirroring the entry animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  
    }  
	
	private void initTitleBar(){
		title.setText("章节练习");
	}

	@Override
	public void onClick(View v) {
		// The right title text only shows after startExam, so submitting is only reachable during
		// the quiz.
		switch(v.getId()){
		case R.id.lastQue:
			changeQue(-1);
			break;
		case R.id.nextQue:
			changeQue(1);
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.right_text:
			this.submitAnswer();
			break;
		}
	}

	RadioGroup.OnCheckedChangeListener radioGroupCheck = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup radio, int checkedId) {
			// Builds a fresh Answersdata for the shown question, holding its correct answer and
			// the picked choice numbered 1 for A to 4 for D. A checkedId that matches no button,
			// such as -1 when the group is cleared, leaves the user answer unset. The entry at the
			// current index is replaced if one exists; otherwise the new one is appended.
			if(questionInfo!=null&&currentQuestionNum<questionInfo.size()){
				Answersdata answersdata = new Answersdata();
				int answer = questionInfo.get(currentQuestionNum).getAnswer();
				answersdata.setAnswer(answer);
				switch (checkedId) {
				case R.id.radioa:
					answersdata.setUseranswer(1);
					break;
				case R.id.radiob:
					answersdata.setUseranswer(2);
					break;
				case R.id.radioc:
					answersdata.setUseranswer(3);
					break;
				case R.id.radiod:
					answersdata.setUseranswer(4);
					break;
				}
				answersdata.setId(questionInfo.get(currentQuestionNum).getId());
				if(currentQuestionNum<answersList.size()&&answersList.size()>0)
					answersList.set(currentQuestionNum, answersdata);
				else
					answersList.add(answersdata);
			}
			
		}
	};
	
    //用于左右滑动切换
    public void changeQue(int action){
	    // Backward stops at index 0, and any action other than -1 or 1 does nothing.
	    switch(action){
	    case -1:
			if(currentQuestionNum>0){
				currentQuestionNum--;
				setQuestion();
			}
	        break ;
	    case 1:
			// The last valid index is size - 1, so a forward step past it is ignored, and so is
			// any step while the questions are not loaded.
			if(questionInfo!=null&&currentQuestionNum<questionInfo.size()-1){
				currentQuestionNum++;
				setQuestion();
			}
	        break ;
	    }	
    }
    
    private GestureDetector gestureDetector;
    private ScrollView queScrollView;
    private GestureDetector.OnGestureListener onGestureListener =
            new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // If either event is missing, the fling is consumed without moving.
            if (e1 == null || e2 == null) return true;
            // Only horizontal distance counts, and speed is ignored. For example, a swipe from x
            // 300 to x 120 gives -180 and goes to the next question, a positive distance goes
            // back, and 0 does nothing.
            float x = e2.getX() - e1.getX();
                if (x > 0) {
                	changeQue(-1);
                } else if (x < 0) {
                	changeQue(1);
                }
            
            return true;
        }
    };

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on the activity itself also go to the detector, whose return value tells whether
		// they were handled.
		return gestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same forwarding for the scroll view, so swipes over the question text also change
		// questions.
		return gestureDetector.onTouchEvent(event);
	}
}
