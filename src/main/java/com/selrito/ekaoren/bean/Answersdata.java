/*
 * A serializable holder for three ints (an id, a user's answer and an answer value), each with a
 * plain getter and setter.
 */
package com.selrito.ekaoren.bean;

import java.io.Serializable;

public class Answersdata implements Serializable {
	private int id;
	private int useranswer;
	private int answer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUseranswer() {
		return useranswer;
	}

	public void setUseranswer(int useranswer) {
		this.useranswer = useranswer;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}
}
