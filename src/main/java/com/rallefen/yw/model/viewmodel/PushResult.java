package com.rallefen.yw.model.viewmodel;

/**
 * Action of a push message: type 1 topic, 2 activity, 3 link, 4 and 5 the main screen.
 */
public class PushResult {
	/**
	 * Reads 0 when the message carries no id.
	 */
	private int id;
	private int type;
	private String name;
	private String url;
	private String share_url;
	/**
	 * Only 2 has meaning here. isCutType compares against it, and any other value, including the
	 * default 0, reads false.
	 */
	private int activity_type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare_url() {
		return share_url;
	}

	/**
	 * As in MessageListModel: activity type 2 is the cut type.
	 */
	public boolean isCutType() {
		return activity_type == 2;
	}

}
