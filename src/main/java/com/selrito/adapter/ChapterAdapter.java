package com.selrito.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrito.MainActivity;
import com.selrito.R;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.bean.Result;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.AsyncImageLoader;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.keystore.KeyStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChapterAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	ArrayList<ChapterInfo> chapterList;
	Activity activity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ChapterAdapter(Activity activity,
			ArrayList<ChapterInfo> chapterList) {
		this.activity = activity;
		this.chapterList = chapterList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return chapterList == null ? 0 : chapterList.size();
	}

	/**
	 * Paging values are read from the first item only. A null or empty list gives 0.
	 */
	public int getPageNum() {
		return (chapterList == null || chapterList.size() <= 0) ? 0
				: chapterList.get(0).getPagenum();
	}

	public int getTotal() {
		return (chapterList == null || chapterList.size() <= 0) ? 0
				: chapterList.get(0).getTotal();
	}

	public void setData(ArrayList<ChapterInfo> chapterList) {
		this.chapterList = chapterList;
		this.notifyDataSetChanged();
	}

	@Override
	public ChapterInfo getItem(int position) {

		// Null only for a null or empty list. Otherwise the position must be within range.
		return (chapterList == null || chapterList.size() == 0) ? null
				: chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * When true, every row shows the remove label, whatever the local database says.
	 */
	private boolean isCollectChapter = false;

	public void setCollectChapter(boolean isCollectChapter) {
		this.isCollectChapter = isCollectChapter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder mHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_chapter_list, null);
			mHolder = new ViewHolder();
			
			mHolder.title = (TextView) view.findViewById(R.id.title);
			mHolder.count = (TextView) view.findViewById(R.id.count);

			mHolder.thumb_img = (ImageView) view.findViewById(R.id.thumb_img);

			mHolder.set_btn = (Button) view.findViewById(R.id.set_btn);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Rows are recycled, so the texts and the button listener are rebound on every call.
		final ChapterInfo chapter = getItem(position);
		setBtnListener(mHolder.set_btn, chapter.getId());
		mHolder.title.setText(FileUtil.ToDBC(chapter.getTitle()));
		// Negative values from the bean are shown as 0. For example, a best score of -1 with 20
		// questions reads "0/20".
		int qCount = chapter.getQuestionCount();
		if (qCount < 0)
			qCount = 0;
		int bScore = chapter.getBestScore();
		if (bScore < 0)
			bScore = 0;
		int ranking = chapter.getRanking();
		if (ranking < 0)
			ranking = 0;
		mHolder.count.setText("最好成绩:" + bScore + "/" + qCount + " 全国排名:"
				+ ranking + " 收藏:" + chapter.getCollectionNum());

		// Images are cached as files under the cache path. A null bitmap leaves whatever image the
		// row already showed, and so does a late one for the chapter that the recycled row showed
		// before: the image view is tagged with the url that it waits for.
		AsyncImageLoader loader = new AsyncImageLoader(activity);
		loader.setCache2File(true);
		loader.setCachedDir(FileUtil.getCachePath(activity));
		mHolder.thumb_img.setTag(ApiURL.DomainUrl + chapter.getPicture());
		loader.downloadImage(ApiURL.DomainUrl + chapter.getPicture(), true,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imageUrl) {
						if (bitmap != null && imageUrl.equals(mHolder.thumb_img.getTag())) {
							mHolder.thumb_img.setImageBitmap(bitmap);
						}
					}

				});

		return view;
	}

	public void setBtnListener(final Button set_btn, final int chapterId) {
		final DatabaseManager dbManager = DatabaseManager
				.getInstance(activity);
		// The label tells what a tap sends as is_collection: 收藏 sends 1, which adds the chapter to
		// the collection, and 移除 sends 2, which removes it. A chapter already found in the local
		// collection, or any row while isCollectChapter is set, gets 移除.
		if (!isCollectChapter
				&& !dbManager.getCollectChapterId(chapterId)) {
			set_btn.setText("收藏");

		} else {
			set_btn.setText("移除");
		}
		set_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read at each tap, as a success flips the label.
				final int isCollection = set_btn.getText().toString().equals("收藏") ? 1 : 2;

				Map<String, String> map = new HashMap<String, String>();
				String uid = Integer.toString(KeyStore.getUID(activity));
				map.put("action", "updatecollection");
				map.put("uid", uid);
				map.put("chapter_id", chapterId + "");
				map.put("is_collection", isCollection + "");
				HttpUtil.httpByPost(activity, ApiURL.baseUrl, map,
						new HttpUtil.Callback() {

							@Override
							public void onSuccess(String arg) {
								Gson gson = new Gson();
								Result result = gson.fromJson(arg, Result.class);
								// Only a status of "1" flips the label, so a second tap undoes the
								// first, and records the change locally, so that a row bound again
								// before the reload shows it too. A failure or another status leaves
								// both unchanged.
								if (result.getStatus().equals("1")) {
									dbManager.setCollectChapterId(chapterId, isCollection == 1);
									if (isCollection == 1) {
										set_btn.setText("移除");
									} else {
										set_btn.setText("收藏");
									}
									// The callback is registered before the request, so
									// MainActivity redraws once the first page of 10 collected
									// chapters has been reloaded.
									GetDatafromServer
											.setDataInitCallBack(new GetDatafromServer.DataInitCallBack() {

												@Override
												public void finish() {

													MainActivity.getInstance().setChangelView();

												}
											});
									GetDatafromServer
											.getCollectionListFromServer(
													activity,
													1,
													10);
								}

							}

							@Override
							public void onFailure(String arg) {

							}
						});

			}
		});
	}

	class ViewHolder {
		TextView title;
		TextView count;
		ImageView thumb_img;
		Button set_btn;

	}
}
