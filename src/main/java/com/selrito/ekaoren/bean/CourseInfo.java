/*
 * A course record with id, name, order number, thumbnail, description, an is_order value and its
 * chapters, filled through setters and addChapter.
 */
package com.selrito.ekaoren.bean;

import java.util.ArrayList;

public class CourseInfo {
	private int id;
	private String name;
	private int order_num;
	private String thumb_img;
	/**
	 * Created empty, so addChapter and getChapterList never meet null; getChapterList hands out
	 * this same list, so a caller's changes affect the course.
	 */
	private ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();
	private String desc;
	private int is_order;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderNum() {
		return order_num;
	}

	public void setOrderNum(int ordernum) {
		this.order_num = ordernum;
	}
	
	public ArrayList<ChapterInfo> getChapterList() {
		return chapterList;
	}

	public void addChapter(ChapterInfo chapter) {
		this.chapterList.add(chapter);
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIs_order() {
		return is_order;
	}

	public void setIs_order(int is_order) {
		this.is_order = is_order;
	}

}
