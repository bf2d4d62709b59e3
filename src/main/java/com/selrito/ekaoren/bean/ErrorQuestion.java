package com.selrito.ekaoren.bean;

/**
 * One entry of the error book: a question whose id is the entry's (sent to updateerrquestions),
 * with questions_id the question it holds.
 */
public class ErrorQuestion extends QuestionsInfo {
	private int questions_id;
	private String chaptername;
	private String coursename;

	public void setQuestions_id(int questions_id) {
		this.questions_id = questions_id;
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
}
