/*
 * Carries one entry of a topic list: a share tag's id and name, an image URL and the number of
 * shares as an int. The accessors only read and write the fields, so an unset share_num reads as 0
 * and unset strings read as null.
 */
package com.rallefen.yw.model.viewmodel;

public class MoreTopicListModel {

    private int share_num;
    private String image_url;
    private String share_tag_name;
    private String member_share_tag_id;

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getShare_tag_name() {
        return share_tag_name;
    }

    public void setShare_tag_name(String share_tag_name) {
        this.share_tag_name = share_tag_name;
    }

    public String getMember_share_tag_id() {
        return member_share_tag_id;
    }

    public void setMember_share_tag_id(String member_share_tag_id) {
        this.member_share_tag_id = member_share_tag_id;
    }

}
