package com.selrito.ekaoren.bean;

/**
 * An article row of getarticlelist (a notice or an activity), filled by Gson.
 */
public class Message {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
