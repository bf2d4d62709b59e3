/*
 * Stand-in for the SlidingMenu library, which no package registry serves. It holds only what
 * DrawerView and MainActivity call: the menu layout sits behind the activity's content and is
 * shown or hidden as a whole; it neither slides nor follows touches. A tap on the strip of content
 * that shows beside the open menu hides the menu again.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout menu;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		menu.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= v.getWidth() - v.getPaddingRight())
					showContent();
				return true;
			}
		});
	}

	/**
	 * These setters ignore their arguments in this stub, while the library uses them to set menu
	 * side, touch area, shadow and fade.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	/** The menu leaves this much of the content showing on its right. */
	public void setBehindOffsetRes(int resId) {
		menu.setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// This stub ignores slideStyle, while the library with SLIDING_WINDOW moves the window's
		// decor view instead of the content.
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content);
		addView(menu);
		parent.addView(this);
	}

	public void setMenu(int layoutResId) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menu, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		if (onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	public void showContent() {
		menu.setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
