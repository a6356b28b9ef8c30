/*
 * Stores a comment count as text: the setter turns the int into a string, and the getter converts
 * it back through StringUtil.toDigit.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.util.StringUtil;

public class CommentCountModel {
	private String commentcount;

	public int getCommentcount() {
		return StringUtil.toDigit(commentcount);
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount + "";
	}
	
}
