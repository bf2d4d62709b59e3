/*
 * Loading screen shown after sign-in while app data is fetched from the server. onCreate starts
 * three things: the fetch, a background thread that fills a round progress bar, and a 3-second
 * fade-in. When the fade ends, the main screen opens if DatabaseManager reports that every dataset
 * is present. Otherwise the bar and fade restart, so the check repeats every 3 seconds until the
 * data arrives.
 */
package com.selrito.ekaoren.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selrito.MainActivity;
import com.selrito.R;
import com.selrito.ekaoren.data.DatabaseManager;
import com.selrito.ekaoren.data.GetDatafromServer;
import com.selrito.ekaoren.http.HttpUtil;
import com.selrito.ekaoren.progress.RoundProgressBar;

public class LaunchingActivity extends Activity  {
	
	View view;
	private AlphaAnimation start_anima;
	private RoundProgressBar mRoundProgressBar3;
	
	
	private int progress = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=View.inflate(this, R.layout.activity_cricle_progress, null);
		 setContentView(view);
		// 初始化view
		initView();		
		setProgress();
		// 初始化动画
		startAnim();
	}

	/**
	 * 初始化view
	 */
	private void initView() {	
		mRoundProgressBar3 =(RoundProgressBar)findViewById(R.id.roundProgressBar3);	
		// The fetch runs alongside the progress bar; whether it has finished is checked only when
		// each fade ends.
		GetDatafromServer.getAllDataFromServer(getApplicationContext());
	}
			
	
	private void setProgress() {
		new Thread(new Runnable() {
			public void run() {
				// Starting from 0 in steps of 5 every 100 ms, the loop runs 21 times and stops at
				// 105, which takes about 2.1 s and is shorter than the 3 s fade.
				while (progress <= 100) {
					progress += 5;					
					mRoundProgressBar3.setProgress(progress);					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 开始动画效果
	 */
	private void startAnim() {
		start_anima=new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(3000);
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();				
			}
		});
	}
	
	
	
	/**
	 * 跳转到...
	 */
	private void redirectTo() {	
		if(DatabaseManager.getInstance(LaunchingActivity.this).HaveGotAllDataFromServer()){
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
		}
		else
		{			
			// Every request has ended without all the data: the load failed, so fetch again.
			if(HttpUtil.isIdle())
				GetDatafromServer.getAllDataFromServer(getApplicationContext());
			// The bar and fade restart whether or not a new fetch began. Resetting this shared
			// field is safe because the previous thread ended at about 2.1 s, before the fade that
			// led here finished.
			progress =0;
			setProgress();
			startAnim();		
		}
	};
}
