package com.rallefen.yw.model.datamodel;

import com.rallefen.yw.util.YWBase64;

import java.io.Serializable;

/**
 * Profile of the logged-in user. It is Serializable, so renaming or retyping fields changes how
 * copies saved under this serialVersionUID read back.
 */
public class UserInfoModel implements Serializable{
	private static final long serialVersionUID = 881241803336722261L;
	
	/** MEMBER_ADMIN_PEMIRSSION		:是否管理员, 0/1 */
	private static final String ADMIN_PREMISSTION ="1";
	
	/** MEMBER_IS_FIRST			:是否首次登陆,0/1  */
	private int is_first;
	
	/** MEMBER_ID					:用户ID, 字符型 */
	private String member_id;
	
	/** MEMBER_USER_NAME			:用户名, 字符型 (大于等于11位为手机号注册) */
	private String member_name;
	
	/** USER_PWD					:用戶密碼 */
	private String UserPWD;
	
	/** MEMBER_PHONE_NUMBER		:电话号码, 字符型 */
	private String mobile;
	
	/** MEMBER_REAL_NAME			:用户真实姓名, 字符型 */
	private String RealName;
	
	/** MEMBER_SEX				:性别, 字符型(1 男 2:女) */
	private Integer sex;
	
	/** MEMBER_POINTS				:积分 */
	private Integer member_points;
	
	/** MEMBER_IMG				:用戶頭像, (URL地址)字符型 */
	private String ico;
	
	/** LOGIN_STATE				:登录状态(0：游客 1:SDW 2:新浪微博 3:腾讯微博) */
	private Integer LoginStatus;
	
	/** SDW_APPSIGN				:SDW登录凭证 唯一标识（移动设备) */
	private String AppSign;
	
	/** WeiboType					:微博类型（0：腾讯 1：新浪 ） */
	private Integer WeiboType;
	
	/** IsConfirmAddCard			:是否确认创建儿童卡 */
	private Integer IsConfirmAddCard;

	/**
	 * Large avatar image. It is set and read only through setBigIcon and getBigIcon.
	 */
	private String big_ico;
	
	/** MEMBER_SINA:是否绑定新浪等 */
	private String sina_name;

	/** is_admin:是否管理员  */
	private String is_admin;

	/**
     * isFirstLogin:是否首次登录   
     *
     * @return  the is_first
     */
	public boolean isFirstLogin() {
		// Only the exact value 1 counts. 0 or any other number reads as not a first login.
		return is_first == 1;
	}
	/**
	 * 获取首次登录状态
	 * @return the is_first
	 */
	public int getIs_first() {
		return is_first;
	}
	/**
	 * 设置首次登录状态
	 * @param is_first
	 */
	public void setIs_first(int is_first) {
		this.is_first = is_first;
	}
	/**
	 * 返回USER_ID
	 * @return the userId
	 */
	public String getUserId() {
		return member_id;
	}
	/**
	 * 设置USER_ID
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.member_id = userId;
	}
	/**
	 * 获取登录用户名USER_NAME
	 * @return the userAccount
	 */
	public String getUserAccount() {
		// member_name holds the encoded form, and this decodes it on every read.
		return YWBase64.decodeToString(member_name);
	}
	/**
	 * 设置登录用户名USER_NAME
	 * @param userAccount the userAccount to set
	 */
	public void setUserAccount(String userAccount) {
		// Encodes before storing, so the field holds the YWBase64 form of the account passed here,
		// not the plain text.
		this.member_name = YWBase64.encedoToString(userAccount);
	}

	/**
	 * @return the USER_PWD
	 */
	public String getUserPWD() {
		return UserPWD;
	}
	/**
	 * @param 設置用戶密碼
	 */
	public void setUserPWD(String userPWD) {
		this.UserPWD = userPWD;
	}
	/**
	 * @return the PHONE_NO
	 */
	public String getMobile() {
		return mobile;
	}
	/**
	 * @param 設置電話號碼
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	/**
	 * @return the REAL_NAME
	 */
	public String getRealName() {
		return RealName;
	}
	/**
	 * @param 設置真實姓名
	 */
	public void setRealName(String realName) {
		RealName = realName;
	}
	/**
	 *  @return the SEX_CODE
	 */
	public Integer getSex() {
		return sex;
	}
	/**
	 * @param 設置性別
	 */
	public void setSex(Integer sex) {
		this.sex = sex;
	}
	/**
	 * @return the CURRENT_POINT
	 */
	public Integer getCurrentPoint() {
		// This is a boxed Integer that is null until set. Unboxing that null into an int throws
		// NullPointerException.
		return member_points;
	}
	/**
	 * @param 設置當前積分 
	 */
	public void setCurrentPoint(Integer currentPoint) {
		this.member_points = currentPoint;
	}
	/**
	 * @return the PHOTO_ID
	 */
	public String getUserImage() {
		return ico;
	}
	/**
	 * @param 設置用戶頭像
	 * 
	 */
	public void setUserImage(String  userImage) {
		this.ico = userImage;
	}
	/**
	 * @return the LoginStatus
	 */
	public Integer getLoginStatus() {
		// Also a boxed Integer that may be null. Check for null before comparing with a number.
		return LoginStatus;
	}
	/**
	 * @param 設置登錄狀態
	 */
	public void setLoginStatus(Integer loginStatus) {
		this.LoginStatus = loginStatus;
	}
	/**
	 * @return the AppSign
	 */
	public String getAppSign() {
		return AppSign;
	}
	/**
	 * @param 設置SDW登錄的憑證
	 */
	public void setAppSign(String appSign) {
		this.AppSign = appSign;
	}
	/**
	 * 获取微博类型
	 * @return
	 */
	public Integer getWeiboType() {
		return WeiboType;
	}
	/**
	 * 设置微博类型
	 * @param weiboType
	 */
	public void setWeiboType(Integer weiboType) {
		this.WeiboType = weiboType;
	}
	
	/**
	 * @return the isConfirmAddCard
	 */
	public Integer getIsConfirmAddCard() {
		return IsConfirmAddCard;
	}
	/**
	 * 1=>确认创建儿童卡
	 * @param isConfirmAddCard the isConfirmAddCard to set
	 */
	public void setIsConfirmAddCard(Integer isConfirmAddCard) {
		this.IsConfirmAddCard = isConfirmAddCard;
	}
	/**
     * setBigIcon:设置大图头像信息   
     *
     * @param big_icon  the big_ico to set
     */
	public void setBigIcon(String big_icon) {
		this.big_ico = big_icon;
	}
	/**
     * getBigIcon:获取大图头像信息.   
     *
     * @return  the big_ico
     */
	public String getBigIcon() {
		return big_ico;
	}
	public String getSinaName() {
		return sina_name;
	}
	public void setSinaName(String sina_name) {
		this.sina_name = sina_name;
	}
	/**
	 * 返回系统标记是否管理员
	 * @return true: 是 false:否
	 */
	public boolean isAdmin(){
		// equals is called on the constant, so a null is_admin returns false instead of throwing.
		// Only a value equal to ADMIN_PREMISSTION counts.
		return ADMIN_PREMISSTION.equals(is_admin);
	}
	@Override
	public String toString() {
		// member_name appears here in its stored encoded form, not decoded. member_id is printed
		// twice, as UserId and as MemberId.
		return "UserInfoModel [UserId=" + member_id + ", UserAccount="
				+ member_name + ", UserPWD=" + UserPWD + ", Mobile=" + mobile
				+ ", RealName=" + RealName + ", Sex=" + sex
				+ ", CurrentPoint=" + member_points + ", UserImage="
				+ ico + ", LoginStatus=" + LoginStatus
				+ ", AppSign=" + AppSign + ", WeiboType=" + WeiboType
				+ ", IsConfirmAddCard=" + IsConfirmAddCard + ", MemberId="
				+ member_id + "]";
	}
	
}
