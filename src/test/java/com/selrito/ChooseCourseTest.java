/*
 * Tests the course chooser page of MainActivity, which shows categories on the left and the chosen
 * category's courses on the right. Each course has a button that orders or removes it, which also
 * rebuilds the tab row. Each test saves a login, loads all data through Harness and then opens the
 * page. The helpers read the lists back as strings, so one assertion checks names, descriptions
 * and button labels. openChooser sets controller, main and db, and every other helper needs them
 * set first.
 */
package com.selrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.adapter.CourseChildAdapter;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.login.LaunchingActivity;
import com.selrito.ekaoren.login.LoginActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 选课 page of the main screen: categories, their courses, 订阅 and 移除. */
public class ChooseCourseTest extends Harness {

	/**
	 * Kept so logOutAndIn can pause, stop and destroy this MainActivity before the next one is
	 * built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private DatabaseManager db;

	/** Shows the main screen for the logged-in user and switches to 选课, its last tab. */
	private void openChooser(Intent intent) {
		db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Same chapter condition as loadAllData, so main starts with the ordered courses' chapters
		// present.
		waitUntil(() -> db.getCourseData().stream().allMatch(c -> c.getId() >= 100 || c.getChapterList().size() > 0));
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		LinearLayout tabs = main.findViewById(R.id.mRadioGroup_content);
		// The chooser is always the last tab, and its index moves as courses are ordered, so the
		// last child is clicked whatever the count.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		// The page is built only when its tab is shown; a course adapter appearing marks it ready.
		waitUntil(() -> list(R.id.listView2).getAdapter() != null);
	}

	private ListView list(int id) {
		ListView list = main.findViewById(id);
		// populateItems lays out rows so getChildAt returns real row views; every read goes
		// through here to see current adapter data.
		shadowOf(list).populateItems();
		return list;
	}

	private String tabs() {
		LinearLayout row = main.findViewById(R.id.mRadioGroup_content);
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++)
			s += (i > 0 ? "," : "") + ((TextView) row.getChildAt(i)).getText();
		return s;
	}

	/** The course rows as name|description|button, separated by ";". */
	private String courses() {
		ListView list = list(R.id.listView2);
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row reads like 考研英语|考研英语真题考点|订阅.
			s += (i > 0 ? ";" : "") + text(row, R.id.name) + "|" + text(row, R.id.desc) + "|" + text(row, R.id.btn_order);
		}
		return s;
	}

	private static CharSequence text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText();
	}

	private void pickCategory(int position) {
		ListView groups = list(R.id.listView1);
		// Idling lets the work posted by the click run before the lists are read.
		groups.performItemClick(groups.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickOrder(int row, String tabsAfter) {
		list(R.id.listView2).getChildAt(row).findViewById(R.id.btn_order).performClick();
		// The tab row changing to tabsAfter is the sign that the order or removal round trip has
		// finished.
		waitUntil(() -> tabs().equals(tabsAfter));
	}

	/** Logs out from the drawer, and in again on the login screen; the loading screen leads on. */
	private void logOutAndIn(String account, String password) {
		main.findViewById(R.id.top_head).performClick();
		main.findViewById(R.id.exit_btn).performClick();
		// Tears the old MainActivity down so only the one openChooser builds next is alive.
		controller.pause().stop().destroy();
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.editTextUserid)).setText(account);
		((EditText) login.findViewById(R.id.editTextPwd)).setText(password);
		login.findViewById(R.id.Buttonlogin).performClick();
		Intent launching = waitForNextActivity();
		assertEquals(LaunchingActivity.class.getName(), launching.getComponent().getClassName());
		start(LaunchingActivity.class, launching);
		waitUntil(db::HaveGotAllDataFromServer);
		// Advancing three seconds lets the loading screen's delayed start of MainActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = waitForNextActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Main is built from the loading screen's intent rather than null, as the app would start
		// it.
		openChooser(next);
	}

	@Test
	public void categoriesListTheirCoursesFetchedOnce() {
		saveDemoLogin(1);
		loadAllData();
		openChooser(null);
		ListView groups = list(R.id.listView1);
		assertEquals(4, groups.getChildCount());
		assertEquals("英语", text(groups.getChildAt(0), R.id.group_textView));
		// User 1 has ordered the first English course but not the second, so the buttons read 移除
		// then 订阅.
		assertEquals("大学英语四级|四级词汇、语法与阅读理解的考点精讲...|移除;考研英语|考研英语真题考点|订阅", courses());
		ImageView thumb = list(R.id.listView2).getChildAt(0).findViewById(R.id.thumb_img);
		waitUntil(() -> thumb.getBackground() instanceof BitmapDrawable);
		// The picture lands as the background; a null image drawable shows nothing is layered over
		// it.
		assertNull(thumb.getDrawable()); // nothing drawn over the thumbnail

		pickCategory(1);
		// The selected category's text turns #CD0000, and the others stay #333333.
		assertEquals(Color.parseColor("#CD0000"), ((TextView) list(R.id.listView1).getChildAt(1).findViewById(R.id.group_textView)).getCurrentTextColor());
		assertEquals(Color.parseColor("#333333"), ((TextView) list(R.id.listView1).getChildAt(0).findViewById(R.id.group_textView)).getCurrentTextColor());
		waitUntil(() -> courses().startsWith("软考程序员"));
		assertEquals("软考程序员|程序员考试中数据结构、操作系统与网...|移除;计算机二级|C语言程序设计|订阅", courses());
		pickCategory(3); // no courses yet
		waitUntil(() -> courses().isEmpty());

		// With the server gone, a category seen before comes from DatabaseManager; a new one fails.
		ApiURL.baseUrl = "http://127.0.0.1:1/api.php";
		pickCategory(0);
		assertTrue(courses().startsWith("大学英语四级"));
		assertNull(ShadowToast.getTextOfLatestToast());
		pickCategory(2);
		// Category 2 was never opened before, so only this one needs the network.
		waitForToast("获取服务器内容失败！");
	}

	@Test
	public void aRecycledCourseRowKeepsItsOwnThumbnail() throws Exception {
		ArrayList<CourseInfo> courses = new ArrayList<CourseInfo>();
		// LATE first, so row 0 starts the held-back download before the same row view is rebound
		// to item 1 with NOW.
		for (String picture : new String[] { LATE, NOW }) {
			CourseInfo course = new CourseInfo();
			course.setName("考研英语");
			course.setDesc("");
			course.setThumb_img(picture);
			courses.add(course);
		}
		recycledRowKeepsItsOwnPicture(new CourseChildAdapter(RuntimeEnvironment.getApplication(), courses), 0, 1,
				row -> row.findViewById(R.id.thumb_img).getBackground());
	}

	@Test
	public void orderAddsTheTabBeforeChooseAndRemoveDropsIt() {
		saveDemoLogin(1);
		loadAllData();
		openChooser(null);
		// Ordering row 1 inserts its tab just before 选课 and loads its two chapters into
		// DatabaseManager.
		clickOrder(1, "推荐,收藏,大学英语四级,软考程序员,考研英语,选课");
		assertEquals(2, db.getChapterListOfCourse("考研英语").size());
		ViewPager pager = main.findViewById(R.id.mViewPager);
		// The new tab pushes 选课 from index 4 to 5, and the pager moves with it.
		assertEquals(5, pager.getCurrentItem()); // still on 选课
		assertTrue(courses().endsWith("考研英语|考研英语真题考点|移除"));

		clickOrder(0, "推荐,收藏,软考程序员,考研英语,选课");
		// Removing a course that comes before it shifts 选课 back from 5 to 4.
		assertEquals(4, pager.getCurrentItem());
		assertTrue(courses().startsWith("大学英语四级|四级词汇、语法与阅读理解的考点精讲...|订阅"));
	}

	@Test
	public void theServerKeepsEachUsersOrdersForTheNextLogin() {
		saveDemoLogin(1);
		loadAllData();
		openChooser(null);
		clickOrder(1, "推荐,收藏,大学英语四级,软考程序员,考研英语,选课");
		clickOrder(0, "推荐,收藏,软考程序员,考研英语,选课");

		// The tabs and buttons after logging in again match what was left on the server, not what
		// was loaded at first.
		logOutAndIn(DEMO_ACCOUNT, DEMO_PASSWORD);
		assertEquals("推荐,收藏,软考程序员,考研英语,选课", tabs());
		assertTrue(courses().matches("大学英语四级.*订阅;考研英语.*移除"));

		// 李华 orders 大学英语四级 and 考研英语; the page shows her orders, not the last user's.
		pickCategory(1);
		waitUntil(() -> courses().startsWith("软考程序员"));
		logOutAndIn("20150002", "654321");
		assertEquals("推荐,收藏,大学英语四级,考研英语,选课", tabs());
		assertTrue(courses().matches("大学英语四级.*移除;考研英语.*移除"));
		pickCategory(1);
		waitUntil(() -> courses().startsWith("软考程序员"));
		// The computer courses show 订阅 for this user, so buttons follow the current user's orders.
		assertTrue(courses().matches("软考程序员.*订阅;计算机二级.*订阅"));
	}
}
