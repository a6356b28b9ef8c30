/*
 * Carries the display data for one activity, mostly as strings: text, image and GIF URLs, an image
 * stream, type, status and expiry codes, participant and reward counts, and links. Nearly every
 * accessor passes its field through unchanged. The exception is the reward count, which
 * setActivity_point writes as text and getActivity_point reads back as an int, using zero when the
 * value is missing.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.util.StringUtil;

import java.io.InputStream;

public class ActivityItemModel {
	
	/** activity_id 活动id */
	private String activity_id;
	/** activity_time_tip 时间 */
	private String activity_time_tip;
	/** desc 活动描述 */
	private String desc;
	/** image_url 图片地址 */
	private String image_url;
	
	/** image_gif_url gif图地址 */
	private String image_gif_url;
	/** 图片的流 */
	private InputStream inStrem;
	
	/** 活动名称 */
	private String name;
	/** 活动详细描述 */
	private String rule;
	/** 活动地址	 */
	private String activity_url;
	/** 活动类型
	 * 0	全场红包<br>
	   1	圣诞 <br>
	   2	春节 <br>
	   3	问答 <br>
	   4	鸡年<br>
	   5	愚人节<br>
	   6	青团<br>
	 */
	private String activity_type;

	/** 过期0 没过期1 */
	private String _is_out_date;

	/** 活动奖励的钻石数量 **/
	private String points;
	
	/** 参与数量			 */
	private String member_count;
	
	/** 活动状态 		 1=未开始2=进行中3=已结束*/
	private String status;

	/** 活动分享链接 */
	private String shareUrl;
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMember_count() {
		return member_count;
	}

	public void setMember_count(String member_count) {
		this.member_count = member_count;
	}

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_time_tip() {
		return activity_time_tip;
	}

	public void setActivity_time_tip(String activity_time_tip) {
		this.activity_time_tip = activity_time_tip;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getImage_gif_url() {
		return image_gif_url;
	}

	public void setImage_gif_url(String image_gif_url) {
		this.image_gif_url = image_gif_url;
	}

	/**
	 * Returns the stream exactly as it was set. This class never opens, reads or closes it.
	 */
	public InputStream getInStrem() {
		return inStrem;
	}

	public void setInStrem(InputStream inStrem) {
		this.inStrem = inStrem;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getActivity_url() {
		return activity_url;
	}

	public void setActivity_url(String activity_url) {
		this.activity_url = activity_url;
	}

	public String getActivity_type() {
		return activity_type;
	}

	public void setActivity_type(String activity_type) {
		this.activity_type = activity_type;
	}

	/**
	 * 获取过期
	 * @return the _is_out_date
	 */
	public String get_is_out_date() {
		return _is_out_date;
	}

	/**
	 * 设置过期
	 * @param _is_out_date the _is_out_date to set
	 */
	public void set_is_out_date(String _is_out_date) {
		this._is_out_date = _is_out_date;
	}

	/**
	 * 设置活动获得的钻石数量
	 * @param activity_point
	 */
	public void setActivity_point(String activity_point){
		// Writes the points field, which has no plain getter; getActivity_point is its only reader
		// in this class.
		points = activity_point;
	}

	public int getActivity_point(){
		// Null or empty text is replaced by "0" and stored back, so this getter also changes the
		// field: an unset value reads as 0, and afterwards the field holds "0".
		points = StringUtil.isNullOrEmpty(points) ? "0" : points;
		// Integer.valueOf parses the text and the result is unboxed to int, so "15" gives 15,
		// while text that is not a whole number, such as "1.5", throws NumberFormatException.
		return Integer.valueOf(points);
	}
}
