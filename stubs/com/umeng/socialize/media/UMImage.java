/*
 * Stand-in for the umeng share SDK's image: it keeps the drawable it is given, which the share
 * stand-in sends with the text.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public final Context context;
	public final int resId;

	public UMImage(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
}
