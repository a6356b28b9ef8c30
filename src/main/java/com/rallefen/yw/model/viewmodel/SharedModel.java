/*
 * Holds one shared post as the server sends it: the dish, the shop, three scores, the member, and
 * lists of likes, comments and topic tags. Most values are kept as strings and turned into ints or
 * booleans only when their getters are called. The class also implements Parcelable so a post can
 * be passed between Android components. writeToParcel and CREATOR must handle the same fields in
 * the same order, because a Parcel is read back by position only. address and distance are not
 * written to the parcel, so a copy read back has a null address and a distance of 0.
 */
package com.rallefen.yw.model.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallefen.framework.orm.BaseModel;
import com.rallefen.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Most flags and counts are stored as raw strings; callers read the converted forms through
 * getAward_count, isSubscribe and the other typed getters.
 */
public class SharedModel extends BaseModel implements Parcelable {

	private static final long serialVersionUID = 1L;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * Distance in metres, since getDistance only appends "m". A value of 0 is treated as "no
	 * distance" by needDisplayDistance.
	 */
	private int distance;
	/**
	 * 获取赞的数量
	 */
	private String award_count;
	/**
	 * 是否订阅（0:不订阅，其他订阅，默认订阅）
	 */
	private String subscribe;

	/**
	 * 是否被订阅（0:不订阅，其他订阅，默认订阅）
	 */
	private String be_subscribe;

	/**
	 * 是否点赞（0不赞，其他赞）
	 */
	private String is_award;
	/**
	 * 菜名
	 */
	private String dish_name;
	/**
	 * 用户头像
	 */
	private String ico;
	/**
	 * 菜品图片
	 */
	private String main_photo_url;
	/**
	 * 分享描述
	 */
	private String share_desc;
	/**
	 * 门店id
	 */
	private String shop_id;
	/**
	 * 门店名称
	 */
	private String shop_name;
	/**
	 * 标签列表
	 */
	private String tag_list;
	/**
	 * 口味评分
	 */
	private String taste_score;
	/**
	 * 印象评分
	 */
	private String impressions_score;
	/**
	 * 口感评分
	 */
	private String texture_score;
	/**
	 * 类型
	 */
	private int type;
	/**
	 * 发表时间
	 */
	private String time;
	/**
	 * 菜品编号
	 */
	private String dish_id;
	/***
	 * 会员编号
	 */
	private String member_id;
	/***
	 * 用户名字
	 */
	private String member_name;
	/***
	 * 会员分享id
	 */
	private String member_share_id;
	/***
	 * 时间的中文提示
	 */
	private String time_tips;
	/***
	 * 视频链接
	 */
	private String video_url;
	/**
	 * 推荐时间
	 */
	private String recommand_time;
	/***
	 * 点赞的集合
	 */
	private List<MemberListModel> award_model;
	/**
	 * 评论集合
	 */
	private List<CommentListModel> comment_model;
	/**
	 * 话题tag集合
	 */
	private List<TopicDetailInfoModel> member_share_tag;
	/**
	 * 评论数目
	 */
	private String comment_count;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The value is not converted to another unit: 350 gives "350m" and 1500 gives "1500m".
	 */
	public String getDistance() {
		return distance + "m";
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * True only for non-zero values under 1000. For example, 999 gives true, while 1000 and 0 give
	 * false. A negative value also passes the check.
	 */
	public boolean needDisplayDistance() {
		return distance < 1000 && distance != 0;
	}

	public List<TopicDetailInfoModel> getMember_share_tag() {
		return member_share_tag;
	}

	public void setMember_share_tag(List<TopicDetailInfoModel> member_share_tag) {
		this.member_share_tag = member_share_tag;
	}

	/**
	 * A null list is replaced by a new empty list, which is stored, so callers can add to the
	 * result. getComment_model does not do this and can return null.
	 */
	public List<MemberListModel> getAward_model() {
		if (award_model == null) {
			award_model = new ArrayList<MemberListModel>();
		}
		return award_model;
	}

	public void setAward_model(List<MemberListModel> award_model) {
		this.award_model = award_model;
	}

	public List<CommentListModel> getComment_model() {
		return comment_model;
	}

	public void setComment_model(List<CommentListModel> comment_model) {
		this.comment_model = comment_model;
	}

	/**
	 * Each call converts the stored string with StringUtil.toDigit. The string itself stays
	 * unchanged and is what goes into the parcel.
	 */
	public int getTaste_score() {
		return StringUtil.toDigit(taste_score);
	}

	public int getImpressions_score() {
		return StringUtil.toDigit(impressions_score);
	}

	public int getTexture_score() {
		return StringUtil.toDigit(texture_score);
	}

	/**
	 * writeToParcel writes this converted int back as text, so a parcelled copy holds the digits
	 * rather than the original string.
	 */
	public int getAward_count() {
		return StringUtil.toDigit(award_count);
	}

	public void setAward_count(String award_count) {
		this.award_count = award_count;
	}

	public int getComment_count() {
		return StringUtil.toDigit(comment_count);
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * A null value counts as subscribed. Only the exact string "0" means not subscribed, so "1",
	 * "2" and "" all give true.
	 */
	public boolean isSubscribe() {
		return subscribe == null ? true : !subscribe.equals("0");
	}

	/**
	 * Uses the same rule as isSubscribe: null or anything other than "0" means subscribed.
	 */
	public boolean isBeSubscribe() {
		return be_subscribe == null ? true : !be_subscribe.equals("0");
	}

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}

	/**
	 * The null default here is the opposite of isSubscribe: null counts as not liked, and any
	 * value other than "0" counts as liked.
	 */
	public boolean is_award() {
		return is_award != null && !is_award.equals("0");
	}

	public void setIs_award(String is_award) {
		this.is_award = is_award;
	}

	public void setTaste_score(String taste_score) {
		this.taste_score = taste_score;
	}

	public void setImpressions_score(String impressions_score) {
		this.impressions_score = impressions_score;
	}

	public void setTexture_score(String texture_score) {
		this.texture_score = texture_score;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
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

	/**
	 * Never returns null; a null id becomes "". Because writeToParcel calls this getter, a null
	 * member_id comes back as "" after a parcel round trip.
	 */
	public String getMember_id() {
		return member_id == null ? "" : member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getTag_list() {
		return tag_list;
	}

	public void setTag_list(String tag_list) {
		this.tag_list = tag_list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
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

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getBe_subscribe() {
		return be_subscribe;
	}

	public void setBe_subscribe(String be_subscribe) {
		this.be_subscribe = be_subscribe;
	}

	public String getRecommand_time() {
		return recommand_time;
	}

	public void setRecommand_time(String recommand_time) {
		this.recommand_time = recommand_time;
	}

	@Override
	public int describeContents() {
		// Returns 0, so the parcel is declared to hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is a contract: each line here must match the read at the same position
		// in CREATOR.createFromParcel. Inserting, removing or reordering a field on only one side
		// shifts every later value.
		dest.writeString(getAward_count() + "");
		dest.writeString(getComment_count() + "");
		dest.writeString(getMember_id());
		dest.writeString(getMember_share_id());
		// getSubscribe and getBe_subscribe return the raw strings, so null stays null here. The
		// "subscribed by default" rule then applies again on the receiving side.
		dest.writeString(getSubscribe());
		dest.writeString(getBe_subscribe());
		dest.writeString(is_award);
		dest.writeString(dish_name);
		dest.writeString(ico);
		dest.writeString(main_photo_url);
		dest.writeString(share_desc);
		dest.writeString(shop_id);
		dest.writeString(member_name);
		dest.writeString(shop_name);
		dest.writeString(tag_list);
		dest.writeString(taste_score);
		dest.writeString(impressions_score);
		dest.writeString(texture_score);
		// type is the only primitive int in the sequence, and it is read back with readInt at the
		// same position.
		dest.writeInt(type);
		dest.writeString(time);
		dest.writeString(dish_id);
		dest.writeString(time_tips);
		dest.writeString(video_url);
		dest.writeString(recommand_time);
		// Written with writeList, so a null list is recorded as null and comes back as null rather
		// than as an empty list.
		dest.writeList(award_model);
		dest.writeList(comment_model);
		dest.writeList(member_share_tag);
	}

	/**
	 * Rebuilds a SharedModel through its setters, reading values in exactly the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<SharedModel> CREATOR = new Parcelable.Creator<SharedModel>() {
		public SharedModel createFromParcel(Parcel in) {
			SharedModel target = new SharedModel();
			target.setAward_count(in.readString());
			target.setComment_count(in.readString());
			target.setMember_id(in.readString());
			target.setMember_share_id(in.readString());
			target.setSubscribe(in.readString());
			target.setBe_subscribe(in.readString());
			target.setIs_award(in.readString());
			target.setDish_name(in.readString());
			target.setIco(in.readString());
			target.setMain_photo_url(in.readString());
			target.setShare_desc(in.readString());
			target.setShop_id(in.readString());
			target.setMember_name(in.readString());
			target.setShop_name(in.readString());
			target.setTag_list(in.readString());
			target.setTaste_score(in.readString());
			target.setImpressions_score(in.readString());
			target.setTexture_score(in.readString());
			target.setType(in.readInt());
			target.setTime(in.readString());
			target.setDish_id(in.readString());
			target.setTime_tips(in.readString());
			target.setVideo_url(in.readString());
			target.setRecommand_time(in.readString());
			// Each list is read back as an ArrayList, using a class loader so that the element
			// objects can be recreated.
			target.setAward_model(in.readArrayList(AwardListModel.class.getClassLoader()));
			target.setComment_model(in.readArrayList(CommentListModel.class.getClassLoader()));
			target.setMember_share_tag(in.readArrayList(TopicDetailInfoModel.class.getClassLoader()));
			return target;
		}

		// Returns an array of nulls of the requested size, as Parcelable requires for typed
		// arrays.
		public SharedModel[] newArray(int size) {
			return new SharedModel[size];
		}
	};
}
