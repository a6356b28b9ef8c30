package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.util.StringUtil;

/**
 * Member summary. The counts are ints that default to 0, while ids, names and lists stay text.
 */
public class MasterMemberModel{
	
	/**
	 * Share ids held as one string and returned unsplit.
	 */
	private String member_share_id_list;
	
	private String member_level_name;
	
	private String level;
	
	/** member_points	积分 */
	private int member_points;
	
	private int subscribe;
	
	private String ico;
	
	/**
	 * Photo URLs held as one string. Any splitting happens in the caller.
	 */
	private String photo_url_list;
	
	/** be_subscribe是否被订阅 */
	private int be_subscribe;
	
	private String member_name;
	
	/** award_sum 分享帖其获得的钻石总和 */
	private int award_sum;
	
	/** share_sum	分享数 */
	private int share_sum;
	
	private String member_id;

	public String getMember_share_id_list() {
		return member_share_id_list;
	}

	public void setMember_share_id_list(String member_share_id_list) {
		this.member_share_id_list = member_share_id_list;
	}

	/**
	 * @return the member_level_name
	 */
	public String getMember_level_name() {
		return member_level_name;
	}

	/**
	 * @param member_level_name the member_level_name to set
	 */
	public void setMember_level_name(String member_level_name) {
		this.member_level_name = member_level_name;
	}

	/**
	 * @return the level
	 */
	public String getLevel() {
		// A null or empty level reads as "0". Unlike getActivity_point, the field itself is left
		// unchanged, so it stays null or empty.
		return StringUtil.isNullOrEmpty(level) ? "0" : level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * @return the member_points
	 */
	public int getMember_points() {
		return member_points;
	}

	/**
	 * @param member_points the member_points to set
	 */
	public void setMember_points(int member_points) {
		this.member_points = member_points;
	}

	
	/**
	 * @return the subscribe
	 */
	public int getSubscribe() {
		return subscribe;
	}

	/**
	 * @param subscribe the subscribe to set
	 */
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	/**
	 * @return the ico
	 */
	public String getIco() {
		return ico;
	}

	/**
	 * @param ico the ico to set
	 */
	public void setIco(String ico) {
		this.ico = ico;
	}

	/**
	 * @return the photo_url_list
	 */
	public String getPhoto_url_list() {
		return photo_url_list;
	}

	/**
	 * @param photo_url_list the photo_url_list to set
	 */
	public void setPhoto_url_list(String photo_url_list) {
		this.photo_url_list = photo_url_list;
	}

	/**
	 * @return the be_subscribe
	 */
	public int getBe_subscribe() {
		return be_subscribe;
	}

	/**
	 * @param be_subscribe the be_subscribe to set
	 */
	public void setBe_subscribe(int be_subscribe) {
		this.be_subscribe = be_subscribe;
	}

	/**
	 * @return the member_name
	 */
	public String getMember_name() {
		return member_name;
	}

	/**
	 * @param member_name the member_name to set
	 */
	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	/**
	 * @return the award_sum
	 */
	public int getAward_sum() {
		return award_sum;
	}

	/**
	 * @param award_sum the award_sum to set
	 */
	public void setAward_sum(int award_sum) {
		this.award_sum = award_sum;
	}

	/**
	 * @return the share_sum
	 */
	public int getShare_sum() {
		return share_sum;
	}

	/**
	 * @param share_sum the share_sum to set
	 */
	public void setShare_sum(int share_sum) {
		this.share_sum = share_sum;
	}

	/**
	 * @return the member_id
	 */
	public String getMember_id() {
		return member_id;
	}

	/**
	 * @param member_id the member_id to set
	 */
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	
	
}
