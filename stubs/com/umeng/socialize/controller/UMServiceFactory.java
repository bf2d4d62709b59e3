/*
 * Stand-in for the umeng share SDK, which no package registry serves: it hands out the share
 * service that StudyChapterActivity uses.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	/**
	 * This stub ignores the descriptor.
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
