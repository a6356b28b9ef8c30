/*
 * Plain holder that the version check parses from the server reply; unlike the other models it
 * does not extend BaseModel.
 */
package com.rallefen.framework.business.model;

public class VersionInfo {
	public static final String UPGRADE_MUST = "1"; // 强制升级
	public String VersionNo;
	public String PubDate;
	public String DownloadUrl;
	public String Details;
	public String AppSize;
	public String VersionRequest;
	public int ShowDialog;
}
