package com.rallefen.yw.model.viewmodel;

public class FavoraiteTagListModel extends SimpleSelectBaseModel{
	private static final long serialVersionUID = -2150625345278451596L;
	private String member_tag_id;
	private String member_tag_name;
	private boolean isSelected;
	
	
	
	@Override
	public String getUniqueFlag() {
		// Uniqueness goes by tag name, not by id, so two tags with the same name count as one.
		return getMember_tag_name();
	}
	/**
	 * @return the isSelected
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * @return the member_tag_id
	 */
	public String getMember_tag_id() {
		return member_tag_id;
	}
	/**
	 * @param member_tag_id the member_tag_id to set
	 */
	public void setMember_tag_id(String member_tag_id) {
		this.member_tag_id = member_tag_id;
	}
	/**
	 * @return the member_tag_name
	 */
	public String getMember_tag_name() {
		return member_tag_name;
	}
	/**
	 * @param member_tag_name the member_tag_name to set
	 */
	public void setMember_tag_name(String member_tag_name) {
		this.member_tag_name = member_tag_name;
	}
	
	@Override
	public String getItemId() {
		return getMember_tag_id();
	}
	@Override
	public String getItemName() {
		return getMember_tag_name();
	}
	/**
	 * The item-level overrides map onto the tag id, name and isSelected. Both selection paths
	 * therefore read and write one flag.
	 */
	@Override
	public boolean getItemSelected() {
		return isSelected();
	}
	@Override
	public void setItemSelected(boolean isSelected) {
		setSelected(isSelected);
	}
		
}
