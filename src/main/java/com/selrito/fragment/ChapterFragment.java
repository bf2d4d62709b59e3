/*
 * Shows a list of chapters for one course, headed by the "name" argument. setChapterData fills
 * chapterList from the local database by course string, with "推荐" and "收藏" choosing the
 * recommended and collected lists. Each time the page becomes visible, the handler rebuilds the
 * adapter from chapterList, adds the shared footer once there are items, and wires item clicks. A
 * click on the footer row asks GetDatafromServer for more and reloads from the database when its
 * callback fires. A click on any other row opens StudyChapterActivity with that chapter.
 */
package com.selrito.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrito.R;
import com.selrito.adapter.ChapterAdapter;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.study.StudyChapterActivity;

import java.util.ArrayList;

public class ChapterFragment extends Fragment {
	/**
	 * The only message code the handler acts on.
	 */
	public static final int SET_NEWSLIST = 0;
	Activity activity;
	ListView mListView;
	ImageView detail_loading;
	View footer;
	String name;
	ChapterAdapter mAdapter;
	ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
	private String course;
	/**
	 * Set only by setChapterData; it tells the adapter that the list came from the collection.
	 */
	private boolean isCollectChapter = false;
	/**
	 * Blocks a second load-more request while one is pending. It is cleared in the finish
	 * callback.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Without arguments the heading text is empty.
		name = args != null ? args.getString("name") : "";
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// An empty list is signalled from a background thread after a short sleep, and a filled
		// one is signalled at once. Both paths send the same message, so the list refresh always
		// runs on the handler's thread.
		if (isVisibleToUser) {
			if (chapterList == null || chapterList.size() == 0) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.obtainMessage(SET_NEWSLIST).sendToTarget();

					}
				}).start();
			} else {
				handler.obtainMessage(SET_NEWSLIST).sendToTarget();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.chapter_fragment, null);
		mListView = (ListView) view.findViewById(R.id.mListView);
		TextView item_textview = (TextView) view
				.findViewById(R.id.item_textview);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		item_textview.setText(name);
		return view;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEWSLIST:
				detail_loading.setVisibility(View.GONE);
				// The footer is inflated once and reused, so repeated visibility changes reuse one
				// view instead of inflating a new one each time.
				if (footer == null) // one footer: the one the list shows
					footer = ((LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.more_footerview, null, false);
				final View v = footer;
				// The footer is added only if none is present and there is at least one chapter.
				// It is added before setAdapter below, which older platform versions require.
				if (mListView.getFooterViewsCount() == 0
						&& chapterList.size() > 0)
					mListView.addFooterView(v);
				// A new adapter is built each time, so it always wraps the current chapterList
				// object.
				mAdapter = new ChapterAdapter(activity, chapterList);
				if (isCollectChapter)
					mAdapter.setCollectChapter(isCollectChapter);
				mListView.setAdapter(mAdapter);

				mListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// With the footer attached, getCount includes it. For example, 10
								// chapters plus the footer give 11 rows, and position 10 is the
								// footer.
								if (position == mListView.getCount() - 1) {
									// 点击了加载更多按钮
									if (mAdapter.getCount() < mAdapter
											.getTotal() && !isLoading) {
										((TextView) v
												.findViewById(R.id.footerViewTitle))
												.setText("正在加载数据...");
										// The flag is set before the request so that clicks
										// arriving before finish are ignored.
										isLoading = true;
										// The callback is registered before the request starts.
										// finish re-reads chapterList from the database for the
										// last course and hands it to the existing adapter.
										GetDatafromServer
												.setDataInitCallBack(new GetDatafromServer.DataInitCallBack() {
													@Override
													public void finish() {
														setChapterData(course);
														mAdapter.setData(chapterList);
														isLoading = false;
														((TextView) v
																.findViewById(R.id.footerViewTitle))
																.setText("加载更多数据");
													}
												});

										// The last argument is the current count plus five: with
										// 10 chapters shown it passes 15.
										GetDatafromServer
												.getRecommendListFromServer(
														activity, 1,
														mAdapter.getCount() + 5);
									} else
										((TextView) v
												.findViewById(R.id.footerViewTitle))
												.setText("没有更多数据了");
								} else {
									// Positions at or beyond the adapter count open nothing.
									if (position < mAdapter.getCount()) {
										Intent intent = new Intent(activity,
												StudyChapterActivity.class);
										// The chapter is passed as an intent extra, so ChapterInfo
										// must be Serializable or Parcelable.
										intent.putExtra("chapterInfo",
												chapterList.get(position));
										activity.startActivity(intent);
										activity.overridePendingTransition(
												R.anim.slide_in_right,
												R.anim.slide_out_left);
									}
								}
							}
						});
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Replaces chapterList with a new list from DatabaseManager without refreshing the view; the
	 * next SET_NEWSLIST message or setData call shows it. course must not be null, since equals is
	 * called on it.
	 */
	public void setChapterData(String course) {

		this.course = course;
		DatabaseManager dbManager = DatabaseManager.getInstance(activity);
		// Reset first, so that switching away from "收藏" clears collection mode.
		isCollectChapter = false;
		if (course.equals("推荐")) {
			chapterList = dbManager.getrecommendChapterList();
		} else if (course.equals("收藏")) {
			chapterList = dbManager.getcollectionChapterList();
			isCollectChapter = true;
		} else
			chapterList = dbManager.getChapterListOfCourse(course);

	}
}
