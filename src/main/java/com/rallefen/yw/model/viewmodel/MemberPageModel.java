/*
 * Groups what a member page shows: the profile as a MemberPageInfoModel, the member's shared items
 * as SharedModel entries and a list of MemberListModel entries for subscriptions. The getters
 * return the stored object and lists themselves, not copies, so changes made through them affect
 * this model, and unset parts stay null.
 */
package com.rallefen.yw.model.viewmodel;

import java.util.List;

public class MemberPageModel {

    private List<MemberListModel> member_subscribe;

    public MemberPageInfoModel getMember_info() {
        return member_info;
    }

    public void setMember_info(MemberPageInfoModel member_info) {
        this.member_info = member_info;
    }

    public List<SharedModel> getMember_share() {
        return member_share;
    }

    public void setMember_share(List<SharedModel> member_share) {
        this.member_share = member_share;
    }

    public List<MemberListModel> getMember_subscribe() {
        return member_subscribe;
    }

    public void setMember_subscribe(List<MemberListModel> member_subscribe) {
        this.member_subscribe = member_subscribe;
    }

    private MemberPageInfoModel member_info;
    private List<SharedModel> member_share;

}
