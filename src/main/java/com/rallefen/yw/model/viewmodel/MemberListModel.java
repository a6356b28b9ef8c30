package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * Member row of the member lists; member_name is Base64, and subscribe/be_subscribe are
 * "1"/"0" (followed by the member / following the member).
 */
public class MemberListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String member_id;
	private String member_id_sub;
	private String member_name;
	private String ico;
	private String mobile;
	/**
	 * share_sum and fans_sum stay strings as received. Parse them before any arithmetic.
	 */
	private String share_sum;
	private String fans_sum;
	private String subscribe;
	private String be_subscribe;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_id_sub() {
		return member_id_sub;
	}

	/**
	 * Base64 as stored. Decode it before display, unlike ChatAllHistoryListModel.
	 */
	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShare_sum() {
		return share_sum;
	}

	public String getFans_sum() {
		return fans_sum;
	}

	/**
	 * As in SharedModel: only the exact string "0" means not subscribed, so a missing value reads
	 * as subscribed.
	 */
	public boolean isSubscribe() {
		return subscribe == null || !subscribe.equals("0");
	}

	/**
	 * Same rule as isSubscribe.
	 */
	public boolean isBeSubscribe() {
		return be_subscribe == null || !be_subscribe.equals("0");
	}

	/**
	 * Store "1" or "0". Anything but "0", null included, makes isSubscribe true.
	 */
	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

}
