package com.selrito.ekaoren.bean;

import java.util.ArrayList;

/**
 * The user's error book: one page of wrong answers with its paging values.
 */
public class ErrorChapter {
	private int pagenum;
	private int total;
	private ArrayList<ErrorQuestion> questionList = new ArrayList<ErrorQuestion>();

	public void setPagenum(int pagenum) {
		this.pagenum = pagenum;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns the live list, never null.
	 */
	public ArrayList<ErrorQuestion> getQuestionList() {
		return questionList;
	}

	public void addQuestion(ErrorQuestion question) {
		this.questionList.add(question);
	}
}
