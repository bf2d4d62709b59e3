/*
 * Binds a list of ChapterInfo records to recommendation rows showing a title, the course name, a
 * collection count and a thumbnail. The first row uses a second image view and hides the course
 * name and the usual thumbnail; every other row does the reverse. setData swaps in a new list and
 * redraws, and the paging values are read from the first record.
 */
package com.selrito.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.R;
import com.selrito.ekaoren.bean.ChapterInfo;
import com.selrito.ekaoren.http.ApiURL;
import com.selrito.ekaoren.http.AsyncImageLoader;
import com.selrito.ekaoren.http.FileUtil;
import com.selrito.tool.Options;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecommendAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	ArrayList<ChapterInfo> chapterList;
	Activity activity;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	public RecommendAdapter(Activity activity,
			ArrayList<ChapterInfo> chapterList) {
		this.activity = activity;
		this.chapterList = chapterList;
		inflater = LayoutInflater.from(activity);
		options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		return chapterList == null ? 0 : chapterList.size();
	}

	/**
	 * Only the first record's page number and total are read; an empty or null list gives 0 for
	 * both.
	 */
	public int getPageNum() {
		return (chapterList == null || chapterList.size() <= 0) ? 0
				: chapterList.get(0).getPagenum();
	}

	public int getTotal() {
		return (chapterList == null || chapterList.size() <= 0) ? 0
				: chapterList.get(0).getTotal();
	}

	@Override
	public ChapterInfo getItem(int position) {

		return (chapterList == null || chapterList.size() == 0) ? null
				: chapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference and tells the attached view to bind its visible rows again.
	 */
	public void setData(ArrayList<ChapterInfo> chapterList) {
		this.chapterList = chapterList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ChapterInfo chater = getItem(position);
		final ViewHolder mHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_recommand_list, null);
			mHolder = new ViewHolder();
			mHolder.title = (TextView) view.findViewById(R.id.title);
			mHolder.course_name = (TextView) view.findViewById(R.id.course_name);
			mHolder.collection_num = (TextView) view.findViewById(R.id.collection_num);
			mHolder.thumb_img= (ImageView) view.findViewById(R.id.thumb_img);
			mHolder.thumb_img1= (ImageView) view.findViewById(R.id.thumb_img1);
			mHolder.imageUrl=ApiURL.DomainUrl+ chater.getPicture();
			view.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// Text is set on every bind, since a recycled holder still shows the previous chapter's
		// values.
		mHolder.title.setText(FileUtil.ToDBC(chater.getTitle()));
		mHolder.course_name.setText(FileUtil.ToDBC(chater.getCourseName()));
		mHolder.collection_num.setText("收藏:"+chater.getCollectionNum());
		String url=ApiURL.DomainUrl+ chater.getPicture();
		// Both branches set all three visibilities, because a recycled row may have been position
		// 0 before: the row that showed position 0 and is reused for position 5 must hide
		// thumb_img1 again and show thumb_img and the course name.
		if(position<1){
			mHolder.thumb_img1.setVisibility(View.VISIBLE);
			mHolder.thumb_img.setVisibility(View.GONE);
			mHolder.course_name.setVisibility(View.GONE);
			// Only the visible image view is loaded; the hidden one keeps its old tag and
			// background.
			loadImage(mHolder.thumb_img1, url);
		}else{
			mHolder.thumb_img1.setVisibility(View.GONE);
			mHolder.thumb_img.setVisibility(View.VISIBLE);
			mHolder.course_name.setVisibility(View.VISIBLE);
			loadImage(mHolder.thumb_img, url);
		}
		return view;
	}
	
	class ViewHolder {
		TextView title;
		TextView course_name;
		TextView collection_num;
		ImageView thumb_img;
		ImageView thumb_img1;
		String imageUrl;
	}
	
	/**
	 * The image is set as a background drawable. A null bitmap keeps the row's earlier background,
	 * and so does a late one for the chapter that a recycled row showed before: the view is tagged
	 * with the url that it waits for.
	 */
	private void loadImage(final ImageView img,  String url) {
		// A new loader is built for each call and set to cache files under the app's cache path.
		AsyncImageLoader loader = new AsyncImageLoader(activity);
     	loader.setCache2File(true);
     	loader.setCachedDir(FileUtil.getCachePath(activity));//内存卡路径
		img.setTag(url);
		loader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void onImageLoaded(Bitmap bitmap, String imageUrl) {
				if(bitmap != null && imageUrl.equals(img.getTag()))
				{	
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					img.setBackgroundDrawable(bd);
				}
			}
		});
   
	}

}
