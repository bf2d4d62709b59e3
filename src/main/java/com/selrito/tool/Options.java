/*
 * Supplies the image-loader display options for list rows, built with every Builder default.
 */
package com.selrito.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/**
	 * Display options for list images.
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder().build();
	}
}
