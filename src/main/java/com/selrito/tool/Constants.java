/*
 * Defines five integer mark codes, valued 0 through 4, as shared static constants.
 */
package com.selrito.tool;

public class Constants {
	public static final int mark_recom = 0;
	public static final int mark_hot = 1;
	public static final int mark_frist = 2;
	public static final int mark_exclusive = 3;
	public static final int mark_favor = 4;
}
