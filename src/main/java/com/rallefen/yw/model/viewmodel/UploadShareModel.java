/*
 * Carries the data for one post being uploaded and shared (ids, names, scores, text, location,
 * media paths and URLs, progress, status and sharing flags) and moves it between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel are a pair that must stay in step: each
 * value is written and read back in the same fixed order, so adding, removing or reordering a
 * field in one needs the same change in the other. The shop, dish and activity id getters turn
 * unset values into "0". writeToParcel writes the raw fields instead, so a parcelled copy keeps
 * "-1" or empty values and normalises them again when they are read.
 */
package com.rallefen.yw.model.viewmodel;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.rallefen.framework.util.StringUtil;

public class UploadShareModel implements Parcelable{

	private String address;//分享地址
	
	/**
	 * Not written to the parcel, so a copy created by CREATOR starts with false; the same holds
	 * for videoUploadSuccess.
	 */
	private boolean imgUploadSuccess;
	private boolean videoUploadSuccess;
	/**
	 * 当前进度
	 */
	private int process;
	
	private int shareCount;
	/**
	 * Not parcelled, unlike shareCount, so a rebuilt copy starts at 0.
	 */
	private int shareCompleteCount;

	/**
	 * Both auto-share flags travel in the parcel as single bytes.
	 */
	private boolean needAutoShareToSina;
	private boolean needAutoShareToWeixin;
	
    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes 30 values in order. The string fields come first and are written from the raw fields,
     * not the normalising getters. Then come the Uri, the ints, the two flags as bytes, and the
     * share values.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_member_id);
        out.writeString(_shop_id);
        out.writeString(_shop_name);
        out.writeString(_dish_id);
        out.writeString(_dish_name);
        out.writeString(_taste_score);
        out.writeString(_texture_score);
        out.writeString(_impressions_score);
        out.writeString(_desc);
        out.writeString(_latitude);
        out.writeString(_longitude);
        out.writeString(_main_photo_url);
        out.writeString(_video_url);
        out.writeString(_tag_list);
        out.writeString(imgFilePath);
        out.writeString(videoFilePath);
        out.writeString(_activity_id);
        // A null Uri is allowed: writeParcelable records a null marker, and readParcelable returns
        // null on the other side.
        out.writeParcelable(img_uri, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        out.writeInt(data_type);
        out.writeString(uuid);
        out.writeString(vuuid);
        out.writeInt(status);
        out.writeInt(process);
        // Booleans are written as 1 for true and 0 for false; createFromParcel treats only 1 as
        // true.
        out.writeByte((byte) (needAutoShareToSina ? 1 : 0));
        out.writeByte((byte) (needAutoShareToWeixin ? 1 : 0));
        out.writeString(sinaName);
        // From here on the getters are used, but they return the fields unchanged, so the bytes
        // are the same as writing the fields.
        out.writeString(getTopicId());
        out.writeString(getSharedId());
        out.writeInt(getShareCount());
        out.writeString(getAddress());
    }
	
    /**
     * Rebuilds an instance through the setters, reading in exactly the order writeToParcel wrote;
     * one mismatch in order or type shifts every later value.
     */
    public static final Parcelable.Creator<UploadShareModel> CREATOR = new Parcelable.Creator<UploadShareModel>() {

		@Override
		public UploadShareModel createFromParcel(Parcel source) {
			UploadShareModel item = new UploadShareModel();
			item.set_member_id(source.readString());
			item.set_shop_id(source.readString());
			item.set_shop_name(source.readString());
			item.set_dish_id(source.readString());
			item.set_dish_name(source.readString());
			item.set_taste_score(source.readString());
			item.set_texture_score(source.readString());
			item.set_impressions_score(source.readString());
			item.set_desc(source.readString());
			item.set_latitude(source.readString());
			item.set_longitude(source.readString());
			item.set_main_photo_url(source.readString());
			item.set_video_url(source.readString());
			item.set_tag_list(source.readString());
			item.setImgFilePath(source.readString());
			item.setVideoFilePath(source.readString());
			item.set_activity_id(source.readString());
			// The Uri class loader is passed so the framework can rebuild the Uri object.
			item.setImg_uri((Uri) source.readParcelable(Uri.class.getClassLoader()));
			item.setData_type(source.readInt());
			item.setUuid(source.readString());
			item.setVuuid(source.readString());
			item.setStatus(source.readInt());
			item.setProcess(source.readInt());
			item.setNeedAutoShareToSina(source.readByte() == 1);  
			item.setNeedAutoShareToWeixin(source.readByte() == 1);
			item.setSinaName(source.readString());
			item.setTopicId(source.readString());
			item.setSharedId(source.readString());
			
			// The last two reads must stay the int count followed by the address string, matching
			// the tail of writeToParcel.
			item.setShareCount(source.readInt());
			item.setAddress(source.readString());
	        return item;
		}

		@Override
		public UploadShareModel[] newArray(int size) {
			// Required by Parcelable.Creator; the new array holds only nulls.
			return new UploadShareModel[size];
		}
	};
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getShareCompleteCount() {
		return shareCompleteCount;
	}
	public void setShareCompleteCount(int shareCompleteCount) {
		this.shareCompleteCount = shareCompleteCount;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public String get_member_id() {
		return _member_id;
	}
	public void set_member_id(String _member_id) {
		this._member_id = _member_id;
	}
	public String get_shop_id() {
		// Returns "0" when StringUtil.isNullOrEmpty is true for the id or the id equals "-1". For
		// example, "-1" gives "0", "" gives "0" and "42" stays "42".
		return !StringUtil.isNullOrEmpty(_shop_id) && !_shop_id.equals("-1") ? _shop_id : "0";
	}
	public void set_shop_id(String _shop_id) {
		this._shop_id = _shop_id;
	}
	public String get_shop_name() {
		return _shop_name;
	}
	public void set_shop_name(String _shop_name) {
		this._shop_name = _shop_name;
	}
	public String get_dish_id() {
		// Same normalisation as get_shop_id: an unset or "-1" dish id comes back as "0".
		return !StringUtil.isNullOrEmpty(_dish_id) && !_dish_id.equals("-1") ? _dish_id : "0";
	}
	public void set_dish_id(String _dish_id) {
		this._dish_id = _dish_id;
	}
	public String get_dish_name() {
		return _dish_name;
	}
	public void set_dish_name(String _dish_name) {
		this._dish_name = _dish_name;
	}
	public String get_taste_score() {
		return _taste_score;
	}
	public void set_taste_score(String _taste_score) {
		this._taste_score = _taste_score;
	}
	public String get_texture_score() {
		return _texture_score;
	}
	public void set_texture_score(String _texture_score) {
		this._texture_score = _texture_score;
	}
	public String get_impressions_score() {
		return _impressions_score;
	}
	public void set_impressions_score(String _impressions_score) {
		this._impressions_score = _impressions_score;
	}
	public String get_desc() {
		return _desc;
	}
	public void set_desc(String _desc) {
		this._desc = _desc;
	}
	public String get_latitude() {
		return _latitude;
	}
	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}
	public String get_longitude() {
		return _longitude;
	}
	public void set_longitude(String _longitude) {
		this._longitude = _longitude;
	}
	public String get_main_photo_url() {
		return _main_photo_url;
	}
	public void set_main_photo_url(String _main_photo_url) {
		this._main_photo_url = _main_photo_url;
	}
	public String get_tag_list() {
		return _tag_list;
	}
	public void set_tag_list(String _tag_list) {
		this._tag_list = _tag_list;
	}
	public String getImgFilePath() {
		return imgFilePath;
	}
	public void setImgFilePath(String imgFilePath) {
		this.imgFilePath = imgFilePath;
	}
	public String getVideoFilePath() {
		return videoFilePath;
	}
	public void setVideoFilePath(String videoFilePath) {
		this.videoFilePath = videoFilePath;
	}
	public Uri getImg_uri() {
		return img_uri;
	}
	public void setImg_uri(Uri img_uri) {
		this.img_uri = img_uri;
	}
	public String get_activity_id() {
		// Same normalisation as the shop and dish ids: an unset or "-1" activity id comes back as
		// "0".
		return !StringUtil.isNullOrEmpty(_activity_id) && !_activity_id.equals("-1") ? _activity_id : "0";
	}
	public void set_activity_id(String _activity_id) {
		this._activity_id = _activity_id;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public String get_video_url() {
		// Unlike the id getters, an unset video URL becomes "" rather than "0".
		return StringUtil.isNullOrEmpty(_video_url) ? "" : _video_url;
	}
	public void set_video_url(String _video_url) {
		this._video_url = _video_url;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getVuuid() {
		return vuuid;
	}
	public void setVuuid(String vuuid) {
		this.vuuid = vuuid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getProcess() {
		return process;
	}
	public void setProcess(int process) {
		this.process = process;
	}
	public boolean isImgUploadSuccess() {
		return imgUploadSuccess;
	}
	public void setImgUploadSuccess(boolean imgUploadSuccess) {
		this.imgUploadSuccess = imgUploadSuccess;
	}
	public boolean isVideoUploadSuccess() {
		return videoUploadSuccess;
	}
	public void setVideoUploadSuccess(boolean videoUploadSuccess) {
		this.videoUploadSuccess = videoUploadSuccess;
	}
	public boolean isNeedAutoShareToSina() {
		return needAutoShareToSina;
	}
	public void setNeedAutoShareToSina(boolean needAutoShareToSina) {
		this.needAutoShareToSina = needAutoShareToSina;
	}
	public boolean isNeedAutoShareToWeixin() {
		return needAutoShareToWeixin;
	}
	public void setNeedAutoShareToWeixin(boolean needAutoShareToWeixin) {
		this.needAutoShareToWeixin = needAutoShareToWeixin;
	}
	public String getSinaName() {
		return sinaName;
	}
	public void setSinaName(String sinaName) {
		this.sinaName = sinaName;
	}
	public String getSharedId() {
		return sharedId;
	}
	public void setSharedId(String sharedId) {
		this.sharedId = sharedId;
	}
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * These fields are declared after the accessors, but their position in the class has no effect
	 * on the parcel, whose order is fixed by writeToParcel.
	 */
	private String sinaName;
	
	private String topicId;
	
	private String sharedId;
	private String uuid;
	private String vuuid;
	
	
	
	private String _member_id;
	private String _shop_id;
	private String _shop_name;
	private String _dish_id;
	private String _dish_name;
	private String _taste_score;
	private String _texture_score;
	private String _impressions_score;
	private String _desc;
	private String _latitude;
	private String _longitude;
	private String _main_photo_url;
	private String _video_url;
	private String _tag_list;
	private String imgFilePath;
	private String videoFilePath;
	private String _activity_id;
	private Uri img_uri;
	private int data_type; // 数据类型
	/**
	 * Defaults to 0 for a new instance; createFromParcel overwrites it with the parcelled value.
	 */
	private int status = 0;
	
	
}
