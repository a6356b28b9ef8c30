package com.rallefen.yw.model.viewmodel;

/**
 * Pairs a hint text with a diamond count. There is no no-argument constructor, so both values are
 * given at creation.
 */
public class CreditsRuleModel {
	/** 提示文字 */
	private String hintText;
	
	/** 钻石数 */
	private int num;

	public CreditsRuleModel(String hintText, int num) {
		super();
		this.hintText = hintText;
		this.num = num;
	}

	/**
	 * @return the hintText
	 */
	public String getHintText() {
		return hintText;
	}

	/**
	 * @param hintText the hintText to set
	 */
	public void setHintText(String hintText) {
		this.hintText = hintText;
	}

	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}

	/**
	 * @param num the num to set
	 */
	public void setNum(int num) {
		this.num = num;
	}
	

}
