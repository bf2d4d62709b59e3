/*
 * Exercises chapter study under Robolectric: loading and caching a chapter's questions, answering
 * and moving between them by button and by swipe, and scoring on the server. It also covers the
 * result dialog, the analysis and error-book screens, sharing, and failure toasts. Buttons are
 * pressed by their visible text through a depth-first view search, swipes are built from raw touch
 * events, and submit runs a whole exam and returns the dialog it opens. The DatabaseManager from
 * loadAllData is kept in db, which the first row or chapter1 call sets, so a test must make that
 * call before it reads db.
 */
package com.selrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.adapter.ChapterAdapter;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.study.AnalysisActivity;
import com.selrito.ekaoren.study.ErrorChapterActivity;
import com.selrito.ekaoren.study.ErrorChapterDetailActivity;
import com.selrito.ekaoren.study.StudyChapterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StudyTest extends Harness {

	/**
	 * Choice n (1 for A up to 4 for D) maps to RADIO[n - 1].
	 */
	private static final int[] RADIO = { R.id.radioa, R.id.radiob, R.id.radioc, R.id.radiod };
	private DatabaseManager db;

	/** Loads the demo user's data and returns the first chapter row of an ordered course. */
	private ChapterInfo row(String course) {
		// Only the first call per test saves the login and loads data; later calls, even after
		// another loadAllData, read through the same db.
		if (db == null) {
			saveDemoLogin(1);
			db = loadAllData();
		}
		return db.getChapterListOfCourse(course).get(0);
	}

	/** Chapter 1 (词汇精讲): questions 1-4, answers A B C D. */
	private ChapterInfo chapter1() {
		return row("大学英语四级");
	}

	private static StudyChapterActivity study(ChapterInfo chapter) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudyChapterActivity.class);
		return start(StudyChapterActivity.class, intent.putExtra("chapterInfo", chapter));
	}

	/**
	 * Depth-first; returns the first TextView whose text equals text, or null. contentEquals
	 * compares against getText's CharSequence, which need not be a String.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void press(Activity a, String text) {
		find(a.getWindow().getDecorView(), text).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** "n/N" as the question screens show it. */
	private static String pos(Activity a) {
		return text(a, R.id.currentQueNumTxt) + text(a, R.id.total);
	}

	private static boolean checked(Activity a, int choice) {
		return ((CompoundButton) a.findViewById(RADIO[choice - 1])).isChecked();
	}

	/** A fast horizontal swipe over the question, dx > 0 rightwards. */
	private static void fling(Activity a, int dx) {
		View scroll = a.findViewById(R.id.queScrollView);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 400 + dx * 100 * i, 200, 0));
	}

	/** Starts the exam once the questions are in, picks the choices (1-4) question by question, submits. */
	private Dialog submit(StudyChapterActivity s, int chapterId, int... choices) {
		// Without cached questions, starting only shows the still-loading toast, as
		// studyScreenShowsTheChapterAndCachesItsQuestions checks.
		waitUntil(() -> db.getQuestionInfo(chapterId) != null);
		press(s, "开始答题");
		for (int i = 0; i < choices.length; i++) {
			if (i > 0)
				press(s, "下一题");
			s.findViewById(RADIO[choices[i] - 1]).performClick();
		}
		// The latest dialog is remembered so the wait ends on the new result dialog, not an older
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.right_text).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != before);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void studyScreenShowsTheChapterAndCachesItsQuestions() {
		ChapterInfo chapter = chapter1();
		// The stand-in answers one request at a time under its own lock: holding it keeps the
		// questions from arriving.
		synchronized (server) {
			StudyChapterActivity s = study(chapter);
			assertEquals("章节练习", text(s, R.id.title));
			assertEquals(chapter.getContent(), text(s, R.id.editTextChapterContent));
			press(s, "开始答题");
			assertEquals("正在初始化题目,请稍等一会哦", ShadowToast.getTextOfLatestToast());
			fling(s, -1); // a swipe to the next question before there are any
		}
		// Once the lock is released, the held request completes and chapter 1's four questions are
		// cached.
		waitUntil(() -> db.getQuestionInfo(1) != null);
		assertEquals(4, db.getQuestionInfo(1).size());
		synchronized (server) { // a second visit starts at once from the cache
			StudyChapterActivity again = study(chapter);
			press(again, "开始答题");
			assertEquals("1/4", pos(again));
		}
	}

	@Test
	public void examMovesBetweenQuestionsKeepsChoicesAndIsScoredByTheServer() {
		StudyChapterActivity s = study(chapter1());
		waitUntil(() -> db.getQuestionInfo(1) != null);
		s.findViewById(R.id.right_text).performClick();
		assertEquals("您还没有答题哦!", ShadowToast.getTextOfLatestToast());

		press(s, "开始答题");
		assertEquals("1/4", pos(s));
		assertEquals("abandon 的意思是：", text(s, R.id.contentTxt));
		assertEquals("放弃获得保持建立", text(s, R.id.radioa) + text(s, R.id.radiob) + text(s, R.id.radioc) + text(s, R.id.radiod));
		assertEquals("提交", text(s, R.id.right_text));
		assertEquals(View.VISIBLE, s.findViewById(R.id.right_text).getVisibility());
		// Previous on the first question stays on 1/4; likewise, next on the last question stays
		// on 4/4 below.
		press(s, "上一题");
		assertEquals("1/4", pos(s));
		press(s, "下一题");
		s.findViewById(R.id.radiob).performClick(); // right
		fling(s, -1);
		assertEquals("3/4", pos(s));
		s.findViewById(R.id.radiod).performClick(); // wrong (C)
		press(s, "下一题"); // question 4 keeps the preset A: wrong
		press(s, "下一题");
		assertEquals("4/4", pos(s));
		// Each question keeps its own choice on return: question 4 the preset A, 3 the chosen D, 2
		// the chosen B.
		assertTrue(checked(s, 1));
		press(s, "上一题");
		assertTrue(checked(s, 4));
		fling(s, 1);
		assertEquals("2/4", pos(s));
		assertTrue(checked(s, 2));

		Dialog d = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.right_text).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != d);
		// Question 1 keeps its preset A (right), 2 has B (right), 3 has D (wrong) and 4 has A
		// (wrong): 2 of 4 right. The total text carries a leading space.
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		// 李华 has 3 on this chapter, so 2 right ranks second.
		assertEquals(" 4|2|2|2", text(result, R.id.total) + "|" + text(result, R.id.correct) + "|"
				+ text(result, R.id.error) + "|" + text(result, R.id.rank));
	}

	@Test
	public void resultDialogClosesOrOpensTheAnalysisOfTheAnsweredQuestions() {
		StudyChapterActivity s = study(chapter1());
		Dialog first = submit(s, 1, 1, 3); // only two questions answered: A right, C wrong
		assertEquals(" 2|1|1", text(first, R.id.total) + "|" + text(first, R.id.correct) + "|" + text(first, R.id.error));
		first.findViewById(R.id.examok).performClick();
		assertFalse(first.isShowing());

		// No new choices: the analysis below still shows A and C from the first submission, so
		// answers survive a restart of the exam on this screen.
		Dialog second = submit(s, 1);
		second.findViewById(R.id.examgetanswer).performClick();
		assertFalse(second.isShowing());
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(AnalysisActivity.class.getName(), next.getComponent().getClassName());
		AnalysisActivity a = start(AnalysisActivity.class, next);
		assertEquals("练习解析", text(a, R.id.title));
		assertEquals("1/2", pos(a));
		// Each analysis line gives the right answer, the user's answer and the question's note;
		// the user's choice is the one left checked.
		assertEquals("正确答案是:A,您的答案是:A\n解析：abandon v. 放弃、抛弃。", text(a, R.id.analysis));
		press(a, "下一题");
		assertEquals("2/2", pos(a));
		assertEquals("“提高”对应的英文是：", text(a, R.id.contentTxt));
		assertEquals("正确答案是:B,您的答案是:C\n解析：improve v. 改进、提高。", text(a, R.id.analysis));
		assertTrue(checked(a, 3));
	}

	@Test
	public void afterReloadingTheChapterRowShowsTheNewBestScoreAndRanking() {
		StudyChapterActivity s = study(chapter1());
		// All four right; the server ranks by how many users have a higher best score, and none
		// beats 4.
		assertEquals("1", text(submit(s, 1, 1, 2, 3, 4), R.id.rank));

		loadAllData();
		ChapterInfo row = chapter1();
		assertEquals(4, row.getBestScore());
		// The row's ranking is the server's ranking value, which chapterJson sets to the number of
		// users holding any best score on the chapter (two now), not the rank 1 the dialog showed.
		assertEquals(2, row.getRanking());
		ChapterAdapter adapter = new ChapterAdapter(s, db.getChapterListOfCourse("大学英语四级"));
		View view = adapter.getView(0, null, new ListView(s));
		assertEquals("最好成绩:4/4 全国排名:2 收藏:2", ((TextView) view.findViewById(R.id.count)).getText().toString());
	}

	@Test
	public void wrongAnswersFillTheErrorBookWhichClearsThemOneByOne() {
		submit(study(row("软考程序员")), 6, 1); // 1 wrong question of 软考程序员
		StudyChapterActivity s = study(chapter1());
		submit(s, 1, 1, 1, 1, 1); // 3 wrong questions of 大学英语四级

		press(s, "错题本");
		Intent next = waitForNextActivity();
		ErrorChapterActivity book = start(ErrorChapterActivity.class, next);
		assertEquals("错题本", text(book, R.id.title));
		ListView list = book.findViewById(R.id.chapterLv);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("软考程序员", list.getAdapter().getItem(0));
		assertEquals("大学英语四级", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		Intent detailIntent = waitForNextActivity();
		ErrorChapterDetailActivity detail = start(ErrorChapterDetailActivity.class, detailIntent);
		assertEquals("消除", text(detail, R.id.right_text));
		assertEquals("1/3", pos(detail)); // only this course's questions
		assertEquals("“提高”对应的英文是：", text(detail, R.id.contentTxt));
		assertEquals("正确答案是:B\n解析：improve v. 改进、提高。", text(detail, R.id.analysis));
		// Chapter 1's wrong entries are questions 2 to 4, all answered A; the detail checks the
		// correct choice (B here), not the user's.
		assertTrue(checked(detail, 2));
		fling(detail, -1);
		assertEquals("2/3", pos(detail));

		// Each 消除 removes the shown entry; from 2/3, the loop waits for the total to drop to /2,
		// then /1, then /0.
		for (int left = 2; left >= 0; left--) {
			detail.findViewById(R.id.right_text).performClick();
			String total = "/" + left;
			waitUntil(() -> total.equals(text(detail, R.id.total)));
		}
		assertEquals("0/0", pos(detail));
		detail.findViewById(R.id.right_text).performClick(); // nothing left to clear
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(2, shadowOf(detail).getResultCode());
		// Robolectric does not hand a finished activity's result back by itself, so the test
		// delivers code 2, on which the book reloads down to one course.
		shadowOf(book).receiveResult(detailIntent, 2, null);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("软考程序员", list.getAdapter().getItem(0));
	}

	@Test
	public void shareHandsTheShareTextAndPictureToAndroidsChooser() {
		StudyChapterActivity s = study(chapter1());
		press(s, "分享");
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("考点头条是最专业的复习备考助手"));
		// The shared picture is the app's icon, addressed as an android.resource URI by its
		// resource id.
		assertEquals("android.resource://com.selrito/" + R.drawable.icon, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void serverErrorsAndLostConnectionAreReported() {
		ChapterInfo missing = new ChapterInfo();
		missing.setId(99);
		missing.setContent("");
		// Chapter 99 is unknown to the server, which answers status 0 with the message 章节不存在; the
		// screen shows that message as a toast.
		StudyChapterActivity s = study(missing);
		waitForToast("章节不存在");
		press(s, "开始答题");
		assertEquals("正在初始化题目,请稍等一会哦", ShadowToast.getTextOfLatestToast());

		StudyChapterActivity exam = study(chapter1());
		waitUntil(() -> db.getQuestionInfo(1) != null);
		press(exam, "开始答题");
		row("软考程序员"); // nothing else is on its way
		// Stopping the server makes the submit fail with a connection toast and makes the error
		// book fail to load.
		server.stop();
		exam.findViewById(R.id.right_text).performClick();
		waitForToast("网络连接失败");
		press(exam, "错题本");
		start(ErrorChapterActivity.class, waitForNextActivity());
		waitForToast("获取服务器内容失败！");
	}
}
