/*
 * Reviews finished questions one at a time. For the current index it shows the question, four
 * options, the correct and chosen letters and the note, and checks the option the user picked.
 * questionInfo and answersList arrive through the Intent and are read as parallel lists by the
 * same index. The previous/next buttons and horizontal flings on the scroll view both call
 * changeQue, which keeps currentQuestionNum in range and redraws through setQuestion.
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

import com.selrito.R;
import com.selrito.ekaoren.bean.Answersdata;
import com.selrito.ekaoren.bean.QuestionsInfo;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends Activity implements View.OnClickListener,View.OnTouchListener{

    /**
     * Indexed in step with answersList; it needs at least as many entries, since setQuestion
     * bounds the index by answersList alone.
     */
    ArrayList<QuestionsInfo> questionInfo;
    private List<Answersdata> answersList;

    /**
     * Zero-based; shown to the user as index plus one.
     */
    private int currentQuestionNum = 0;

    private RadioButton radioa,radiob,radioc,radiod;
    TextView title,right_text,back,currentQueNumTxt,total,analysis,contentTxt;
    TextView lastQue,nextQue;

    private GestureDetector gestureDetector;
    private ScrollView queScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        initView();
        initTitleBar();
    }

    private void initView() {
        // Unchecked casts: the sender must put ArrayLists under these keys.
        questionInfo = (ArrayList<QuestionsInfo>) getIntent().getSerializableExtra("questionInfo");
        answersList = (ArrayList<Answersdata>) getIntent().getSerializableExtra("answersList");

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
        setQuestion();

        // 滑动
        gestureDetector = new GestureDetector(this, onGestureListener);
        queScrollView = (ScrollView) findViewById(R.id.queScrollView);
        queScrollView.setOnTouchListener(this);
    }

    /**默认返回动画*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** 设置题目信息 */
    private void setQuestion() {
        // With an empty answersList nothing is drawn and the views keep their layout text.
        if (currentQuestionNum < answersList.size() && currentQuestionNum >= 0) {
            currentQueNumTxt.setText((currentQuestionNum + 1) + "");
            total.setText("/" + answersList.size());

            contentTxt.setText(questionInfo.get(currentQuestionNum).getContent());
            analysis.setText("正确答案是:"
                    + getABCD(answersList.get(currentQuestionNum)
                    .getAnswer())
                    + ",您的答案是:"+getABCD(answersList.get(currentQuestionNum).getUseranswer())
                    +"\n解析："+questionInfo.get(currentQuestionNum).getNote());
            // Expects each question to have at least four selections; fewer throws
            // IndexOutOfBoundsException.
            radioa.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(0)
                    .toString());
            radiob.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(1)
                    .toString());
            radioc.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(2)
                    .toString());
            radiod.setText(questionInfo.get(currentQuestionNum).getSelectionList().get(3)
                    .toString());
            // Always true here, because the outer check already bounds the index.
            if (answersList.size() > currentQuestionNum) {
                Answersdata answer = answersList
                        .get(currentQuestionNum);
                // Answers 1–4 check options A–D; for any other value this code checks no option.
                switch (answer.getUseranswer()) {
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
    }

    /**
     * Maps 1–4 to A–D; any other key, including 0, falls back to "A".
     */
    private String getABCD(int key) {
        String ABCD = "A";
        switch (key) {
            case 1:
                ABCD = "A";
                break;
            case 2:
                ABCD = "B";
                break;
            case 3:
                ABCD = "C";
                break;
            case 4:
                ABCD = "D";
                break;

        }
        return ABCD;
    }

    /** 初始化标题栏 */
    private void initTitleBar() {
        title.setText("练习解析");
        right_text.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lastQue:
                changeQue(-1);
                break;
            case R.id.nextQue:
                changeQue(1);
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * 切换题目<br>
     * -1--向前 1--向后
     */
    public void changeQue(int action) {
        switch (action) {
            case -1:
                // The bounds stop at the first and last question, so extra presses or flings at
                // either end do nothing; with 5 answers, index 4 ignores "next".
                if (currentQuestionNum > 0) {
                    currentQuestionNum--;
                    setQuestion();
                }
                break;
            case 1:
                if (currentQuestionNum < answersList.size() - 1) {
                    currentQuestionNum++;
                    setQuestion();
                }
                break;
        }
    }

    /** 滑动事件处理相关 */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (null != e1 && null != e2) {
                // Uses only the horizontal distance between start and end, ignoring velocity and
                // vertical travel, so a mostly vertical fling with some sideways drift still
                // changes the question.
                float posX = e2.getX() - e1.getX();
                if (posX > 0) { // 手势方向从左至右，显示前一个题目
                    changeQue(-1);
                } else if (posX < 0) {
                    changeQue(1);
                }
            }
            // Returns true even when no question changed, marking the fling as handled.
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles gestures that land outside the scroll view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feeds scroll-view touches to the detector; returning its result lets the ScrollView
        // still scroll on events the detector does not consume.
        return gestureDetector.onTouchEvent(event);
    }
}
