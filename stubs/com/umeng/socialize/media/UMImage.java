/*
 * Stand-in for the umeng share SDK's image; the text-only share chooser does not send it.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
