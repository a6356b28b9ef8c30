/*
 * Holds six int counters of updates waiting on different pages of the app, each a plain field with
 * a getter and setter. Because they are primitives, a counter that was never set reads as 0 rather
 * than null, so an unset count cannot be told apart from a real zero.
 */
package com.rallefen.yw.model.viewmodel;

public class AppIndexNumModel {
	/** 首页有几条更新(也就是需要刷新)	 */
	private int result_count;
	/** 发现页有几条更新		 */
	private int award_count;
	/** 话题页有几条更新		 */
	private int topic_count;
	/** 关注页有几条更新		 */
	private int sub_count;
	/** 分享页更新		 */
	private int share_count;
	
	/** 圈圈页更新 */
	private int recommand_count;
	

	public int getResult_count() {
		return result_count;
	}
	public void setResult_count(int result_count) {
		this.result_count = result_count;
	}
	public int getAward_count() {
		return award_count;
	}
	public void setAward_count(int award_count) {
		this.award_count = award_count;
	}
	public int getSub_count() {
		return sub_count;
	}
	public void setSub_count(int sub_count) {
		this.sub_count = sub_count;
	}
	public int getTopic_count() {
		return topic_count;
	}
	public void setTopic_count(int topic_count) {
		this.topic_count = topic_count;
	}
	public int getShare_count() {
		return share_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
	public int getRecommand_count() {
		return recommand_count;
	}
	public void setRecommand_count(int recommand_count) {
		this.recommand_count = recommand_count;
	}
	
	
}
