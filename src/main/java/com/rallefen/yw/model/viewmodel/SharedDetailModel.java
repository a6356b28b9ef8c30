/*
 * Aggregates a share detail view: the SharedModel itself, its photos, comments, awarded members,
 * shop detail, shop lists, dish labels and a photo count. It implements Parcelable so it can pass
 * through Android Parcels. writeToParcel and CREATOR carry only the awarded members, the comments
 * and the share detail, so every other field comes back null or 0 after a round trip.
 */
package com.rallefen.yw.model.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SharedDetailModel implements Parcelable {

    public List<PhotoModel> getShop_share() {
        return shop_share;
    }

    public void setShop_share(List<PhotoModel> shop_share) {
        this.shop_share = shop_share;
    }

    private List<PhotoModel> shop_share;

    public List<LabelModel> getDish_property_item() {
        return dish_property_item;
    }

    public void setDish_property_item(List<LabelModel> dish_property_item) {
        this.dish_property_item = dish_property_item;
    }

    private List<LabelModel> dish_property_item;

    public ShopListModel getShop_deatil() {
        return shop_deatil;
    }

    public void setShop_deatil(ShopListModel shop_deatil) {
        this.shop_deatil = shop_deatil;
    }

    private ShopListModel shop_deatil;

    public SharedModel getMember_share_detail() {
        return member_share_detail;
    }

    public void setMember_share_detail(SharedModel member_share_detail) {
        this.member_share_detail = member_share_detail;
    }

    private SharedModel member_share_detail;
    private List<CommentListModel> comment_list_item;
    private List<MemberListModel> awarded_member_item;
    private List<PhotoModel> share_photo_item;
    private List<ShopListModel> shop_list_item;
    private int share_photo_item_count;

    public List<CommentListModel> getComment_list_item() {
        return comment_list_item;
    }

    public void setComment_list_item(List<CommentListModel> comment_list_item) {
        this.comment_list_item = comment_list_item;
    }

    public List<MemberListModel> getAwarded_member_item() {
        return awarded_member_item;
    }

    public void setAwarded_member_item(List<MemberListModel> awarded_member_item) {
        this.awarded_member_item = awarded_member_item;
    }

    public List<PhotoModel> getShare_photo_item() {
        return share_photo_item;
    }

    public void setShare_photo_item(List<PhotoModel> share_photo_item) {
        this.share_photo_item = share_photo_item;
    }

    public List<ShopListModel> getShop_list_item() {
        return shop_list_item;
    }

    public void setShop_list_item(List<ShopListModel> shop_list_item) {
        this.shop_list_item = shop_list_item;
    }

    public int getShare_photo_item_count() {
        return share_photo_item_count;
    }

    public void setShare_photo_item_count(int share_photo_item_count) {
        this.share_photo_item_count = share_photo_item_count;
    }

    @Override
    public int describeContents() {

        // Returning 0 tells Android that the parcel holds no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order awarded members, comments, share detail, and createFromParcel reads
        // in the same order. A change to one side must be mirrored on the other, or values land in
        // the wrong fields.
        dest.writeList(getAwarded_member_item());
        dest.writeList(getComment_list_item());

        // writeValue records the object's type along with it, so the SharedModel must be a type
        // that Parcel can write, such as Parcelable or Serializable, or the write throws at run
        // time.
        dest.writeValue(getMember_share_detail());
    }

    public static final Parcelable.Creator<SharedDetailModel> CREATOR = new Parcelable.Creator<SharedDetailModel>() {
        @Override
        public SharedDetailModel createFromParcel(Parcel in) {
            // Starts from a new model, so each field that writeToParcel does not write keeps its
            // default of null or 0.
            SharedDetailModel item = new SharedDetailModel();
            // readArrayList returns a raw ArrayList. The class loader lets the element types be
            // resolved, and the unchecked assignment relies on writeToParcel having written
            // MemberListModel items at this position.
            item.setAwarded_member_item(in.readArrayList(MemberListModel.class.getClassLoader()));
            item.setComment_list_item(in.readArrayList(CommentListModel.class.getClassLoader()));
            item.setMember_share_detail((SharedModel) in.readValue(SharedModel.class.getClassLoader()));
            return item;
        }

        @Override
        public SharedDetailModel[] newArray(int size) {
            // Returns an array of the given size filled with nulls, as Parcelable.Creator
            // requires.
            return new SharedDetailModel[size];
        }

    };
}
