/*
 * Shows one course's wrong-answered questions one at a time for review, with the correct option
 * pre-checked and the explanation shown. The full list arrives in the launching intent and is
 * filtered by course name before any view is filled. setQuestion then renders the entry at
 * currentQuestionNum, which the previous and next buttons and horizontal flings over the scroll
 * view move within the list bounds. The title-bar action posts a request to remove the current
 * question on the server. On a non-empty reply it drops the question locally and raises the result
 * code that is returned on back.
 */
package com.selrito.ekaoren.study;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrito.R;
import com.selrito.ekaoren.bean.ErrorChapter;
import com.selrito.ekaoren.bean.ErrorQuestion;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorChapterDetailActivity extends Activity implements View.OnClickListener ,View.OnTouchListener { 
	TextView title, right_text, back;

	TextView currentQueNumTxt, total, nextQue, lastQue, analysis,
			contentTxt;

	private RadioButton radioa, radiob, radioc, radiod;
	ErrorChapter errorChapter;
	/**
	 * Holds only the questions of courseName; every index into it comes from currentQuestionNum.
	 */
	ArrayList<ErrorQuestion> questionList = new ArrayList<ErrorQuestion>();
	private int currentQuestionNum = 0;
	private String courseName;
	/**
	 * Sent with setResult when leaving: it stays 1 unless a clear succeeded, then it becomes 2, so
	 * the caller can tell whether any question was removed.
	 */
	private int resultCode = 1;
	private ScrollView queScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errorchapterdetail);
		initView();
		initTitleBar();
	}

	private void initView() {
		// This local list holds every question passed in; getCourseQuestion copies the matching
		// ones into the field, so courseName must be read before that call.
		ArrayList<ErrorQuestion> questionList = (ArrayList<ErrorQuestion>) getIntent()
				.getSerializableExtra("questionList");
		courseName = getIntent().getStringExtra("courseName");
		getCourseQuestion(questionList);
		title = (TextView) findViewById(R.id.title);
		right_text = (TextView) findViewById(R.id.right_text);
		back = (TextView) findViewById(R.id.back);
		currentQueNumTxt = (TextView) findViewById(R.id.currentQueNumTxt);
		contentTxt = (TextView) findViewById(R.id.contentTxt);
		total = (TextView) findViewById(R.id.total);
		analysis = (TextView) findViewById(R.id.analysis);
		lastQue = (TextView) findViewById(R.id.lastQue);
		nextQue = (TextView) findViewById(R.id.nextQue);
		radioa = (RadioButton) findViewById(R.id.radioa);
		radiob = (RadioButton) findViewById(R.id.radiob);
		radioc = (RadioButton) findViewById(R.id.radioc);
		radiod = (RadioButton) findViewById(R.id.radiod);
		back.setOnClickListener(this);
		right_text.setOnClickListener(this);
		lastQue.setOnClickListener(this);
		nextQue.setOnClickListener(this);
		// The detector must exist before the scroll view's touch listener forwards events to it.
		gestureDetector=new GestureDetector(this,onGestureListener);
		queScrollView=(ScrollView) findViewById(R.id.queScrollView);
		queScrollView.setOnTouchListener(this);
		setQuestion();
	}

	/**
	 * Keeps, in their original order, only the questions whose course name equals courseName.
	 */
	private void getCourseQuestion(ArrayList<ErrorQuestion> questionList) {
		for (int i = 0; i < questionList.size(); i++) {
			if (questionList.get(i).getCoursename().equals(courseName)) {
				this.questionList.add(questionList.get(i));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish so that it is delivered to the caller.
		setResult(resultCode);
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
	}
	
	private void setQuestion() {
		// With an empty list or an out-of-range index the views are left as they are, which is
		// what keeps the blanked 0/0 display after the last question is cleared.
		if (currentQuestionNum >= questionList.size() || currentQuestionNum < 0) {
			return;
		}
		// The index is zero-based, so one is added for display; for example, index 2 of 5
		// questions shows 3 and /5.
		currentQueNumTxt.setText("" + (currentQuestionNum + 1));
		total.setText("/" + questionList.size());
		contentTxt.setText(questionList.get(currentQuestionNum).getContent());
		analysis.setText("正确答案是:"
				+ getABCD(questionList.get(currentQuestionNum).getAnswer())
				+ "\n解析：" + questionList.get(currentQuestionNum).getNote());
		// Each question must carry at least four options, which fill A to D in list order.
		radioa.setText(questionList.get(currentQuestionNum).getSelectionList()
				.get(0).toString());
		radiob.setText(questionList.get(currentQuestionNum).getSelectionList()
				.get(1).toString());
		radioc.setText(questionList.get(currentQuestionNum).getSelectionList()
				.get(2).toString());
		radiod.setText(questionList.get(currentQuestionNum).getSelectionList()
				.get(3).toString());
		
		if (questionList.size() > currentQuestionNum) {
			// Answer values 1 to 4 check A to D; for example, answer 3 checks radioc and the
			// analysis reads C.
			switch (questionList.get(currentQuestionNum).getAnswer()) {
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
		}
	}

	/**
	 * Maps 1 to 4 onto letters; any other value falls back to A.
	 */
	private String getABCD(int i) {
		String answer = "A";
		switch (i) {
		case 1:
			answer = "A";
			break;
		case 2:
			answer = "B";
			break;
		case 3:
			answer = "C";
			break;
		case 4:
			answer = "D";
			break;
		}
		return answer;
	}

	private void initTitleBar() {
		title.setText("练习解析");
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("消除");
	}

	public void clearErrorQuestion(int id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updateerrquestions");
		map.put("id", "" + id);
		HttpUtil.httpByPost(this, ApiURL.baseUrl, map, new HttpUtil.Callback() {
			@Override
			public void onSuccess(String arg) {
				// A null or empty reply counts as not cleared: nothing changes and resultCode
				// stays as it is.
				if (arg == null || "".equals(arg)) {
					return;
				}

				resultCode = 2;
				// The views are blanked first so that, if this removal empties the list,
				// setQuestion's guard leaves them showing 0/0.
				currentQueNumTxt.setText("" + 0);
				total.setText("/" + 0);
				analysis.setText("");
				contentTxt.setText("");
				radioa.setText("");
				radiob.setText("");
				radioc.setText("");
				radiod.setText("");
				questionList.remove(currentQuestionNum);
				// The next question has moved into the current index; past the end of the shortened
				// list the index returns to 0.
				if (currentQuestionNum < questionList.size()) {
					setQuestion();
				} else {
					currentQuestionNum = 0;
					setQuestion();
				}
			}

			@Override
			public void onFailure(String arg) {
				Toast.makeText(ErrorChapterDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			// This guard avoids indexing an empty list once every question has been cleared.
			if (questionList.size() > 0) {
				clearErrorQuestion(questionList.get(currentQuestionNum).getId());
			}
			break;
		}
	}	
	
	public void changeQue(int action){
		switch (action) {
		case -1:
			if (currentQuestionNum> 0) {
				currentQuestionNum--;
				setQuestion();
			}
			break;
		case 1:
			// Stops at the last index; for example, with 5 questions, next at index 4 does
			// nothing.
			if (currentQuestionNum <questionList.size()- 1) {
				currentQuestionNum++;
				setQuestion();
			}
			break;
		}
	}

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 != null && e2 != null) {
				float x = e2.getX() - e1.getX();
				// swipe right goes back, swipe left goes forward
				if (x > 0) {
					changeQue(-1);
				} else if (x < 0) {
					changeQue(1);
				}
			}
			// The fling is always consumed, even when an event is null or there was no horizontal
			// movement.
			return true;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the question scroll view go through the same detector, so flings over it
		// change questions.
		return gestureDetector.onTouchEvent(event);
	}
}
