package com.selrito.ekaoren.bean;

/**
 * The reply of every API call: status "1" means success, msg explains a failure. Paged replies
 * parse their data object again as a Result to read total, pagenum and the inner data list.
 */
public class Result {
	private String status;
	private String msg;
	private Object data;
	private int total;
	private int pagenum;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public int getTotal() {
		return total;
	}

	public int getPageNum() {
		return pagenum;
	}
}
