package com.selrito.ekaoren.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the error book: id is the entry (sent to updateerrquestions), questions_id the
 * question it holds.
 */
public class ErrorQuestion implements Serializable {
	private int id;
	private int questions_id;
	private String content;
	private String note;
	private int answer;
	private String chaptername;
	private String coursename;
	private ArrayList<String> selections = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuestions_id(int questions_id) {
		this.questions_id = questions_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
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
