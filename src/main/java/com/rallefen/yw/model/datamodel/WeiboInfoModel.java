/*
 * Serializable holder of three public string fields for a Weibo account: a status code, the
 * account and its type.
 */
package com.rallefen.yw.model.datamodel;

import java.io.Serializable;

public class WeiboInfoModel implements Serializable {
	private static final long serialVersionUID = -934872545767807049L;
	public String StatusCode;
	public String WeiboAccount;
	public String WeiboType;
}
