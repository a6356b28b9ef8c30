/*
 * Holds the values shown on one member's profile page: id, name, icon, counters kept as strings,
 * level data, a tag list, a gender code and two subscription flags. Most accessors pass fields
 * through unchanged. The derived checks compare against fixed codes: isActive tests active == 1,
 * isMale and isSexUnSet match gender against SEX_MALE and SEX_UNSET, and both subscribe checks
 * treat every value except "0" as true. getMember_points substitutes "0" for an empty value.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.util.StringUtil;

public class MemberPageInfoModel {

    public static final String NAME = "MemberPagerInfoModel";

    private static final long serialVersionUID = 1L;

    /**
     * Gender codes are strings compared with equals on the constant, so a null gender makes isMale
     * and isSexUnSet both return false rather than throwing.
     */
    public static final String SEX_FEMALE = "0";
    public static final String SEX_MALE = "1";
    public static final String SEX_UNSET = "2";
    private String be_subscribe;

    public int getActive() {
        return active;
    }

    /**
     * Only exactly 1 counts as active, so the default 0 of an unset field, or any other value such
     * as 2 or -1, reads as inactive.
     */
    public boolean isActive() {
        return active == 1;
    }

    public void setActive(int active) {
        this.active = active;
    }

    private int active;

    public String getMember_tag_list() {
        return member_tag_list;
    }

    public void setMember_tag_list(String member_tags) {
        this.member_tag_list = member_tags;
    }

    private String member_tag_list;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    private String gender;
    private String member_id;
    private String ico;
    private String member_name;
    private String share_sum;
    private String award_sum;
    private String fans_sum;

    public boolean isMale() {
        return SEX_MALE.equals(this.getGender());
    }

    public boolean isSexUnSet() {
        return SEX_UNSET.equals(this.getGender());
    }

    /** 奖状数 */
    public String getAward_sum() {
        return award_sum;
    }

    public void setAward_sum(String award_sum) {
        this.award_sum = award_sum;
    }

    /** 粉丝数 */
    public String getFans_sum() {
        return fans_sum;
    }

    public void setFans_sum(String fans_sum) {
        this.fans_sum = fans_sum;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getShare_sum() {
        return share_sum;
    }

    public void setShare_sum(String share_sum) {
        this.share_sum = share_sum;
    }

    /** 1 是订阅 */
    public boolean isSubscribe() {
        // The member counts as subscribed unless the value is exactly "0": null, "1" and "" all
        // give true, so a field that was never set counts as subscribed.
        return subscribe == null || !subscribe.equals("0");
    }

    public boolean isBeSubscribe() {
        // Applies the same rule as isSubscribe to be_subscribe: only "0" yields false, and null
        // yields true.
        return be_subscribe == null || !be_subscribe.equals("0");
    }

    /** 1 是订阅 */
    public String getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(String subscribe) {
        this.subscribe = subscribe;
    }

    private String subscribe;

    public String getSubscribe_sum() {
        return subscribe_sum;
    }

    public void setSubscribe_sum(String subscribe_sum) {
        this.subscribe_sum = subscribe_sum;
    }

    private String subscribe_sum;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMember_level_name() {
        return member_level_name;
    }

    public void setMember_level_name(String member_level_name) {
        this.member_level_name = member_level_name;
    }

    public String getMember_points() {
        // A stored value that StringUtil.isNullOrEmpty accepts comes back as "0", while a value
        // such as "120" is returned as is. The field itself is left unchanged, so the raw value
        // stays null or empty.
        return StringUtil.isNullOrEmpty(member_points) ? "0" : member_points;
    }

    public void setMember_points(String member_points) {
        this.member_points = member_points;
    }

    private String level;
    private String member_level_name;
    private String member_points;

    public String getBe_subscribe() {
        return be_subscribe;
    }

    public void setBe_subscribe(String be_subscribe) {
        this.be_subscribe = be_subscribe;
    }

}
