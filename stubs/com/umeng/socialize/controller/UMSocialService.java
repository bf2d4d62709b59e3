/*
 * Stand-in for the umeng share service: openShare hands the share text to Android's own share
 * chooser (ACTION_SEND) instead of umeng's share board.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent;

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** The chooser shares text only, so the image is not sent. */
	public void setShareMedia(UMImage image) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
