package com.selrito.ekaoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One exam question: answer is 1 to 4 (A to D), selections are the choices in order.
 */
public class QuestionsInfo implements Serializable {
	private int id;
	private String content;
	private ArrayList<String> images = new ArrayList<String>();
	private int answer;
	private String note;
	private ArrayList<String> selections = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Appends one image path.
	 */
	public void setImg(String img) {
		this.images.add(img);
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Puts text at index; missing earlier places are filled with "".
	 */
	public void setSelection(int index, String text) {
		while (selections.size() <= index) {
			selections.add("");
		}
		selections.set(index, text);
	}

	public ArrayList<String> getSelectionList() {
		return selections;
	}
}
