package com.selrito.tool;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/**
	 * Display options for list images: kept in memory and on disk.
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
