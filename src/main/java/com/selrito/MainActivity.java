package com.selrito;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selrito.ekaoren.bean.CourseInfo;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.update.UpdateManager;
import com.selrito.fragment.ChapterFragment;
import com.selrito.fragment.SelectCourseFragment;
import com.selrito.view.DrawerView;

import java.util.ArrayList;

/**
 * The main screen: one tab a course (推荐, 收藏, the ordered courses, 选课), each with its page.
 */
public class MainActivity extends FragmentActivity {

	private static MainActivity instance;
	private LinearLayout mRadioGroup_content;
	private ViewPager mViewPager;
	private SlidingMenu slidingMenu;
	private ArrayList<CourseInfo> courseList = new ArrayList<CourseInfo>();
	private int columnSelectIndex = 0;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		slidingMenu = new DrawerView(this).initSlidingMenu();
		findViewById(R.id.top_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.toggle();
			}
		});
		setChangelView();
		new UpdateManager().checkupdate(this);
	}

	/**
	 * Rebuilds the tabs and pages from the current course list, staying on the same tab when it
	 * still exists.
	 */
	public void setChangelView() {
		if (isFinishing())
			return; // left by logging out: a later load must not redraw it
		String selected = columnSelectIndex < courseList.size() ? courseList.get(columnSelectIndex).getName() : null;
		courseList = new ArrayList<CourseInfo>(DatabaseManager.getInstance(this).getCourseData());
		mRadioGroup_content.removeAllViews();
		for (int i = 0; i < courseList.size(); i++) {
			TextView column = new TextView(this);
			column.setText(courseList.get(i).getName());
			column.setTextSize(16);
			column.setPadding(20, 10, 20, 10);
			final int position = i;
			column.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mRadioGroup_content.addView(column);
			if (courseList.get(i).getName().equals(selected))
				columnSelectIndex = i;
		}
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			private Fragment primary;

			@Override
			public int getCount() {
				return courseList.size();
			}

			@Override
			public Fragment getItem(int position) {
				String name = courseList.get(position).getName();
				if (name.equals("选课"))
					return new SelectCourseFragment();
				ChapterFragment fragment = new ChapterFragment();
				Bundle args = new Bundle();
				args.putString("name", name);
				fragment.setArguments(args);
				fragment.setChapterData(name);
				return fragment;
			}

			// support-v4 r7's adapter only sets the menu visibility; the pages fill their lists when
			// they are told that they are shown.
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
				if (object != primary) {
					if (primary != null)
						primary.setUserVisibleHint(false);
					primary = (Fragment) object;
					primary.setUserVisibleHint(true);
				}
			}
		});
		if (columnSelectIndex >= courseList.size())
			columnSelectIndex = Math.max(0, courseList.size() - 1);
		mViewPager.setCurrentItem(columnSelectIndex);
		selectTab(columnSelectIndex);
	}

	private void selectTab(int position) {
		columnSelectIndex = position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			TextView column = (TextView) mRadioGroup_content.getChildAt(i);
			column.setTextColor(i == position ? Color.parseColor("#CD0000") : Color.DKGRAY);
		}
	}
}
