/*
 * Holds one message entry that refers to a topic or an activity, with sender, photo, share and
 * activity fields. Comment and member_name are stored as set and passed through
 * YWBase64.decodeToString on every read. message_status and message_type are kept as strings and
 * turned into ints by StringUtil.toDigit in their getters. The title field holds either a topic
 * name or an activity title, as its setter's comment states.
 */
package com.rallefen.yw.model.viewmodel;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.util.YWBase64;

public class MessageListModel {

    private String activity_id;
    private String ico;
    private String time_tips;
    private String share_url;

    private String message_type;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getActivity_type() {
        return activity_type;
    }

    /**
     * True only when activity_type is 2; any other value, including the default 0 of an unset
     * field, gives false.
     */
    public boolean isCutType() {
        return this.getActivity_type() == 2;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    private int activity_type;

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }

    private String activity_url;

    public String getComment() {
        return YWBase64.decodeToString(comment);
    }

    /**
     * Passing true gives the same result as getComment(). Passing false returns the string exactly
     * as it was set, which is the form to hand back to setComment when copying, because setComment
     * stores its argument unchanged.
     */
    public String getComment(boolean decodeBase64) {

        return decodeBase64 ? YWBase64.decodeToString(comment) : comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public String getMain_photo_url() {
        return main_photo_url;
    }

    public void setMain_photo_url(String main_photo_url) {
        this.main_photo_url = main_photo_url;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_name() {

        // Unlike comment, the name has no raw variant: it is always returned through
        // YWBase64.decodeToString, so the stored value cannot be read back undecoded.
        return YWBase64.decodeToString(member_name);
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_share_id() {
        return member_share_id;
    }

    public void setMember_share_id(String member_share_id) {
        this.member_share_id = member_share_id;
    }

    public String getTime_tips() {
        return time_tips;
    }

    public void setTime_tips(String time_tips) {
        this.time_tips = time_tips;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    private String comment;
    private String main_photo_url;
    private String member_id;
    private String member_name;
    private String member_share_id;

    public int getMessage_status() {
        // Converted on each call through StringUtil.toDigit, so the int result for null or
        // non-numeric text depends on that helper. The setter keeps the raw string.
        return StringUtil.toDigit(message_status);
    }

    public void setMessage_status(String message_status) {
        this.message_status = message_status;
    }

    private String message_status;

    public int getMessage_type() {
        // Applies the same conversion as getMessage_status: the setter takes the string form, and
        // only this getter turns it into an int.
        return StringUtil.toDigit(message_type);
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    // 标题 如果是话题消息则是话题 活动消息是活动标题
    public void setTitle(String title) {
        // The name passed in is stored in topicOrActivityName, which only setTitle and getTitle
        // access.
        this.topicOrActivityName = title;
    }

    public String getTitle() {
        return topicOrActivityName;
    }

    private String topic_id;
    private String topicOrActivityName;
}
