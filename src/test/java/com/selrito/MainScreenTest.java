package com.selrito;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selrito.adapter.ChapterAdapter;
import com.selrito.adapter.RecommendAdapter;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.bean.Classification;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.MD5Coder;
import com.selrito.ekaoren.keystore.KeyStore;
import com.selrito.ekaoren.login.LaunchingActivity;
import com.selrito.ekaoren.study.StudyChapterActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Covers the loading screen and the main screen. The loading screen must fetch categories, ordered
 * courses, the collection and recommended chapters before opening MainActivity, including when the
 * server is slow or unreachable at first. For the main screen it checks the tabs and chapter
 * pages, recommended paging, collect and remove, recycled picture rows, and the drawer with its
 * message badge. The helpers read the view tree back into strings, and the waits go through
 * Harness. Two tests coordinate a background thread with Robolectric's SystemClock, which only
 * moves when the main looper clock is advanced.
 */
public class MainScreenTest extends Harness {

	// Rows show titles in full-width characters (FileUtil.ToDBC).
	private static final String FIRST_PAGE = "[词汇精讲, 语法基础, 阅读理解, 完形填空, 翻译技巧, 数据结构, 操作系统, Ｃ语言基础, 指针与数组, 言语理解]";

	/** The text the view draws last (the ring's percent). */
	private static String drawnText(View view) {
		// Under Robolectric this canvas records draw calls as text events instead of pixels.
		Canvas canvas = new Canvas();
		view.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		// Taking index count minus one ignores any text the view drew before the last call.
		return shadow.getDrawnTextEvent(shadow.getTextHistoryCount() - 1).text;
	}

	private static List<String> texts(ViewGroup group, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// id 0 means the children themselves are text views, as in the tab row; otherwise each
			// row is searched for id, and rows without it are skipped.
			View text = id == 0 ? group.getChildAt(i) : group.getChildAt(i).findViewById(id);
			if (text != null)
				texts.add(((TextView) text).getText().toString());
		}
		return texts;
	}

	/** The chapter list of the page headed name once it is filled, else null. */
	private static ListView page(MainActivity main, String name) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView head = (TextView) page.findViewById(R.id.item_textview);
			ListView list = (ListView) page.findViewById(R.id.mListView);
			// The head text identifies the page, since the pager's children need not follow tab
			// order and only nearby pages are present.
			if (head != null && head.getText().toString().equals(name) && list.getAdapter() != null) {
				shadowOf(list).populateItems();
				return list;
			}
		}
		return null;
	}

	private static ListView waitForPage(MainActivity main, String name, String titles) {
		// The exact titles must match, so a page whose list is set but not yet filled with these
		// rows keeps the wait going.
		waitUntil(() -> page(main, name) != null && texts(page(main, name), R.id.title).toString().equals(titles));
		return page(main, name);
	}

	private MainActivity startMain() {
		// Data is loaded first, so main is built on a filled DatabaseManager, as it would be after
		// the loading screen.
		loadAllData();
		return start(MainActivity.class, null);
	}

	@Test
	public void loadingScreenLoadsEverythingThenOpensMain() {
		saveDemoLogin(1);
		LaunchingActivity launching = start(LaunchingActivity.class, null);
		// The loading screen requests MainActivity and finishes itself.
		assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
		assertTrue(launching.isFinishing());
		DatabaseManager db = DatabaseManager.getInstance(launching);
		assertEquals("[英语, 计算机, 公务员, 财会]", names(db.getClassification()));
		assertEquals("[推荐, 收藏, 大学英语四级, 软考程序员, 选课]", names(db.getCourseData()));
		assertEquals("[词汇精讲]", names(db.getcollectionChapterList()));
		assertTrue(db.getCollectChapterId(1));
		assertEquals(10, db.getrecommendChapterList().size());
		// 11 chapters at 10 a page give ceil(11/10) = 2 pages.
		assertEquals(2, db.getrecommendChapterList().get(0).getPagenum()); // 11 chapters, 10 a page
		// Course chapter lists can arrive after the rest, so they are waited for separately.
		waitUntil(() -> db.getChapterListOfCourse("软考程序员").size() == 2 && db.getChapterListOfCourse("大学英语四级").size() == 3);
		assertEquals("[词汇精讲, 语法基础, 阅读理解]", names(db.getChapterListOfCourse("大学英语四级")));
		View ring = launching.findViewById(R.id.roundProgressBar3);
		// The ring must reach 100% once everything is in.
		waitUntil(() -> drawnText(ring).equals("100%"));
	}

	private static String names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items)
			names.add(item instanceof ChapterInfo ? ((ChapterInfo) item).getTitle()
					: item instanceof CourseInfo ? ((CourseInfo) item).getName() : ((Classification) item).getName());
		return names.toString();
	}

	@Test
	public void loadingScreenKeepsWaitingWhileDataIsMissing() throws Exception {
		saveDemoLogin(1);
		CountDownLatch locked = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (server) { // the stand-in answers under this lock: no data before 4 s
				locked.countDown();
				long deadline = System.currentTimeMillis() + 10000;
				// Robolectric's uptime only moves as the activity's own waits advance the looper
				// clock, so the lock is held until that passes 4000 ms. The wall-clock deadline
				// frees it after ten seconds in any case.
				while (SystemClock.uptimeMillis() < 4000 && System.currentTimeMillis() < deadline)
					LockSupport.parkNanos(1000000);
			}
		});
		holder.setDaemon(true);
		holder.start();
		// The activity starts only once the lock is surely held, so its first requests cannot slip
		// through.
		locked.await();
		LaunchingActivity launching = start(LaunchingActivity.class, null);
		// Checked right after setup returns: the loading screen's waiting ran inside setup on the
		// looper clock.
		assertTrue(launching.isFinishing());
		assertTrue(SystemClock.uptimeMillis() > 6000); // the first round ended without data
		assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
		assertEquals("[英语, 计算机, 公务员, 财会]", names(DatabaseManager.getInstance(launching).getClassification())); // not fetched twice
	}

	@Test
	public void loadingScreenFetchesAgainAfterAFailedLoad() {
		saveDemoLogin(1);
		String api = ApiURL.baseUrl;
		ApiURL.baseUrl = "http://127.0.0.1:1/api.php"; // no network at first
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// An array so the thread can report back to the test.
		boolean[] stuck = new boolean[1];
		Thread network = new Thread(() -> {
			while (SystemClock.uptimeMillis() < 4000) // back after the first round failed
				LockSupport.parkNanos(1000000);
			ApiURL.baseUrl = api;
			long deadline = System.currentTimeMillis() + 10000;
			// Gives the app ten wall-clock seconds to fetch again once the URL is restored.
			while (!db.HaveGotAllDataFromServer() && System.currentTimeMillis() < deadline)
				LockSupport.parkNanos(1000000);
			if (!db.HaveGotAllDataFromServer()) { // never fetched again: end the endless wait
				stuck[0] = true;
				// Setting all four flags makes HaveGotAllDataFromServer true, so the activity can
				// finish and stuck reports the failure instead of a hang.
				db.setHaveGotAllClassify(true);
				db.setHasGotAllrecommendChapterList(true);
				db.setHasGotAllcollectionChapterList(true);
				db.setHaveGotAllOrderCourse(true);
			}
		});
		network.setDaemon(true);
		network.start();
		LaunchingActivity launching = start(LaunchingActivity.class, null);
		assertTrue(launching.isFinishing());
		assertFalse(stuck[0]);
		assertEquals("[英语, 计算机, 公务员, 财会]", names(db.getClassification())); // one load, not two
	}

	@Test
	public void courseChaptersDoNotStandInForTheCollection() {
		saveDemoLogin(1);
		Context app = RuntimeEnvironment.getApplication();
		DatabaseManager db = loadAllData(); // a reload starts clean and waits for the collection too
		// Clearing first means collection data could only come from a new request.
		db.cleanAllCourseData();
		GetDatafromServer.getCategoryFromServer(app); // every request but the collection's
		GetDatafromServer.getOrderedCourseFromServer(app);
		GetDatafromServer.getRecommendListFromServer(app, 1, 10);
		waitUntil(() -> db.getChapterListOfCourse("软考程序员").size() == 2 && db.getrecommendChapterList().size() == 10
				&& db.getClassification().size() == 4);
		// Everything else is back, yet the flag stays false: chapters loaded for an ordered course
		// do not count as the collection.
		assertFalse(db.HaveGotAllDataFromServer());
	}

	@Test
	public void mainShowsATabACourseAndItsChapters() {
		// User 2 has different orders, so the tabs differ from user 1's.
		saveDemoLogin(2);
		MainActivity main = startMain();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		assertEquals("[推荐, 收藏, 大学英语四级, 考研英语, 选课]", texts(tabs, 0).toString());
		ListView recommended = waitForPage(main, "推荐", FIRST_PAGE);
		View first = recommended.getChildAt(0);
		assertEquals("词汇精讲", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("最好成绩:3/4 全国排名:1 收藏:2", ((TextView) first.findViewById(R.id.count)).getText().toString());
		ImageView thumb = (ImageView) first.findViewById(R.id.thumb_img);
		waitUntil(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32); // chapter.png, not the icon
		// The picture is also cached under the MD5 of its full URL.
		assertTrue(new File(FileUtil.getCachePath(main), MD5Coder.md5(server.getDomainUrl() + "/uploads/chapter.png")).exists());

		// Tab 2 is the first ordered course; its page lists that course's three chapters.
		tabs.getChildAt(2).performClick();
		ListView course = waitForPage(main, "大学英语四级", "[词汇精讲, 语法基础, 阅读理解]");
		// Clicking the second row requests the study screen with chapter id 2 as a serializable
		// extra.
		course.performItemClick(course.getChildAt(1), 1, 1);
		Intent study = waitForNextActivity();
		assertEquals(StudyChapterActivity.class.getName(), study.getComponent().getClassName());
		assertEquals(2, ((ChapterInfo) study.getSerializableExtra("chapterInfo")).getId());

		// The chooser page exists only after its tab is selected, so its category list is absent
		// first.
		assertNull(main.findViewById(R.id.listView1));
		tabs.getChildAt(4).performClick();
		waitUntil(() -> main.findViewById(R.id.listView1) != null);
		// Index 4 is 选课, the last of the five tabs.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
	}

	@Test
	public void recommendFooterLoadsMoreUntilAllAreShown() {
		saveDemoLogin(1);
		MainActivity main = startMain();
		ListView list = waitForPage(main, "推荐", FIRST_PAGE);
		ListAdapter shown = list.getAdapter();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
		tabs.getChildAt(1).performClick();
		waitUntil(() -> page(main, "收藏") != null);
		tabs.getChildAt(0).performClick(); // back on 推荐, the page sets its list again
		// A different adapter instance shows the page set its list again.
		waitUntil(() -> list.getAdapter() != shown);
		shadowOf(list).populateItems();
		// Index 10 is the footer, after the ten rows of page one.
		View footer = list.getChildAt(10);
		TextView footerText = (TextView) footer.findViewById(R.id.footerViewTitle);
		list.performItemClick(footer, 10, 10);
		// The label changes at once, before the second page answers.
		assertEquals("正在加载数据...", footerText.getText().toString());
		waitUntil(() -> footerText.getText().toString().equals("加载更多数据"));
		// Count minus the footer: page two adds one chapter, making 11.
		assertEquals(11, list.getAdapter().getCount() - 1);
		assertEquals("数量关系", ((ChapterInfo) list.getAdapter().getItem(10)).getTitle());
		list.performItemClick(footer, 11, 11);
		// With all 11 shown, a further click fetches nothing and says so at once.
		assertEquals("没有更多数据了", footerText.getText().toString());
	}

	@Test
	public void collectAddsTheChapterToTheCollectionTabAndRemoveTakesItOut() {
		saveDemoLogin(1);
		MainActivity main = startMain();
		ListView recommended = waitForPage(main, "推荐", FIRST_PAGE);
		// Chapter 1 is already collected by user 1, so its button reads 移除 and the next two read
		// 收藏.
		assertEquals("[移除, 收藏, 收藏]", texts(recommended, R.id.set_btn).subList(0, 3).toString());
		TextView collect = (TextView) recommended.getChildAt(1).findViewById(R.id.set_btn);
		DatabaseManager db = DatabaseManager.getInstance(main);
		collect.performClick();
		// The label and DatabaseManager are checked together, since they may change at different
		// moments.
		waitUntil(() -> collect.getText().toString().equals("移除") && db.getCollectChapterId(2));
		collect.performClick(); // the same button takes it out again, and puts it back
		waitUntil(() -> !db.getCollectChapterId(2));
		collect.performClick();
		waitUntil(() -> db.getCollectChapterId(2));
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// Collecting does not move the pager away from 推荐.
		assertEquals(0, pager.getCurrentItem());
		((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		ListView collection = waitForPage(main, "收藏", "[词汇精讲, 语法基础]");
		assertEquals("[移除, 移除]", texts(collection, R.id.set_btn).toString());

		// Removing on the 收藏 page drops the row there as well as in DatabaseManager.
		collection.getChildAt(1).findViewById(R.id.set_btn).performClick();
		waitForPage(main, "收藏", "[词汇精讲]");
		assertFalse(db.getCollectChapterId(2));
	}

	@Test
	public void aRecycledChapterRowKeepsItsOwnPicture() throws Exception {
		ArrayList<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
		for (String picture : new String[] { NOW, LATE, NOW }) {
			ChapterInfo chapter = new ChapterInfo();
			chapter.setTitle("词汇精讲");
			chapter.setCourseName("大学英语四级");
			chapter.setPicture(picture);
			chapters.add(chapter);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// ChapterAdapter shows the picture as the image drawable and RecommendAdapter as the
		// background, hence the two picture functions.
		recycledRowKeepsItsOwnPicture(new ChapterAdapter(activity, chapters), 1, 2,
				row -> ((ImageView) row.findViewById(R.id.thumb_img)).getDrawable());
		// The recommended list draws its first row apart, so rows 1 and 2 share one view.
		recycledRowKeepsItsOwnPicture(new RecommendAdapter(activity, chapters), 1, 2,
				row -> row.findViewById(R.id.thumb_img).getBackground());
	}

	/**
	 * Clicks entry and returns the short class name of the screen it requested, such as
	 * .SettingsActivity.
	 */
	private static String opened(View entry) {
		entry.performClick();
		return waitForNextActivity().getComponent().getShortClassName();
	}

	@Test
	public void drawerOpensClosesShowsTheUserLeadsToItsScreensAndLogsOut() {
		saveDemoLogin(1);
		KeyStore.setName(RuntimeEnvironment.getApplication(), "张小明");
		MainActivity main = startMain();
		// The sliding menu wraps the content, so it is the first child of android.R.id.content.
		SlidingMenu drawer = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		assertFalse(drawer.isMenuShowing());
		main.findViewById(R.id.top_head).performClick();
		assertTrue(drawer.isMenuShowing());
		waitUntil(() -> drawer.getChildAt(1).getWidth() > 0); // the menu is laid out
		// A point 5 px from the right edge; a tap there, DOWN then UP at the same spot, must close
		// the open drawer.
		float beside = drawer.getWidth() - 5;
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, beside, 100, 0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, beside, 100, 0));
		assertFalse(drawer.isMenuShowing());
		main.findViewById(R.id.top_head).performClick();
		assertEquals("张小明 20150001", ((TextView) main.findViewById(R.id.head_txt)).getText().toString());
		View badge = main.findViewById(R.id.top_message_count);
		// The messages arrive asynchronously, so the badge is only checked once 3 notices and 2
		// activity messages are in.
		waitUntil(() -> DatabaseManager.getNoticeMessage().size() == 3 && DatabaseManager.getActivityMessage().size() == 2);
		assertEquals(View.VISIBLE, badge.getVisibility());

		assertEquals(".NoticeMessageActivity", opened(main.findViewById(R.id.message_btn)));
		// Opening the notices hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		// Robolectric only records the start request, so the notice screen is built here to read
		// its rows.
		ListView notices = (ListView) start(NoticeMessageActivity.class, null).findViewById(R.id.noticeMsgLv);
		shadowOf(notices).populateItems();
		assertEquals("[题库更新通知, 系统维护通知, 新课程上线]", texts(notices, R.id.msg_title).toString());
		assertEquals("四级词汇章节新增练习题，欢迎练习。", texts(notices, R.id.msg_content).get(0));
		assertEquals(".ActivityMessageActivity", opened(main.findViewById(R.id.activity_btn)));
		ListView activities = (ListView) start(ActivityMessageActivity.class, null).findViewById(R.id.activityMsgLv);
		shadowOf(activities).populateItems();
		assertEquals("[每日一练打卡, 模考排行榜]", texts(activities, R.id.msg_title).toString());
		assertEquals(".SettingsActivity", opened(main.findViewById(R.id.setting_btn)));
		assertEquals(".FeedBackActivity", opened(main.findViewById(R.id.feedback_btn)));

		// Logging out must finish main and clear the saved user, the course and collection data
		// and the loaded flag.
		main.findViewById(R.id.exit_btn).performClick();
		assertTrue(main.isFinishing());
		assertEquals(0, KeyStore.getUID(main));
		assertEquals("", KeyStore.getAccount(main) + KeyStore.getName(main));
		DatabaseManager db = DatabaseManager.getInstance(main);
		assertTrue(db.getCourseData().isEmpty() && db.getcollectionChapterList().isEmpty() && !db.HaveGotAllDataFromServer());
	}

	@Test
	public void noticeBadgeShowsOnlyForMoreNoticesThanLastSeen() {
		saveDemoLogin(1);
		// With 3 already seen and 3 notices loaded, nothing is new, so the badge stays gone and
		// the stored total stays 3.
		KeyStore.setMessageTotal(RuntimeEnvironment.getApplication(), 3);
		MainActivity main = startMain();
		waitUntil(() -> DatabaseManager.getNoticeMessage().size() == 3);
		assertEquals(View.GONE, main.findViewById(R.id.top_message_count).getVisibility());
		assertEquals(3, KeyStore.getMessageTotal(main));
	}
}
