/*
 * Stand-in for the umeng share service: openShare hands the share text and image to Android's
 * own share chooser (ACTION_SEND) instead of umeng's share board.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private String shareContent;
	private UMImage shareImage;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		shareImage = image;
	}

	/**
	 * This stub ignores forceLogin, which in umeng makes the user log in before sharing.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://"
				+ shareImage.context.getPackageName() + "/" + shareImage.resId));
		activity.startActivity(Intent.createChooser(send, null));
	}
}
