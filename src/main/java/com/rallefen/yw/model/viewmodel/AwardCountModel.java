/*
 * Wraps a single int award total, which reads as 0 until setAwardcount is called.
 */
package com.rallefen.yw.model.viewmodel;

public class AwardCountModel {
	/** member_award_sum */
	private int awardcount;

	public int getAwardcount() {
		return awardcount;
	}

	public void setAwardcount(int awardcount) {
		this.awardcount = awardcount;
	}
}
