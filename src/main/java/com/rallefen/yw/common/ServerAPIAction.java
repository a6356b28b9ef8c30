/*
 * Holds the request names and paths the app sends to its server, written in three forms. Values
 * ending in .do are relative paths; ServerAPIConstant.getAPIUrl appends such a path straight onto
 * the API root. Bare names such as getIndexDish or app_share_add carry no path at all. Entries
 * such as User/DoRegister use a Controller/Action form with no suffix. Each member is a static
 * final String set from a literal, so Java inlines the text into every class that uses it, and a
 * changed value takes effect there only after those classes are recompiled.
 */
package com.rallefen.yw.common;

/**
 * No instance fields or methods; each member is a static final String whose exact text, case
 * included, is what gets sent.
 */
public class ServerAPIAction
{
    /**
     * This is a parameter key rather than an action, and its text is procedureName.
     */
    public static final String Key_ProductName = "procedureName";
    /**
     * It pairs with the key above; its text is parameters, and callers must use the member
     * spelling Key_Paramters.
     */
    public static final String Key_Paramters = "parameters";

    /**
     * PUSH_MESSAGE is a user/ .do path, while the two push names after it are bare tokens;
     * PUSH_MEMBER_ALIAS has a value equal to its own upper-case member name.
     */
    public static final String PUSH_MESSAGE = "user/getPushMsg.do";
    public static final String PUSH_BIND_PUSH_DEVICE = "app_bind_device";
    public static final String PUSH_MEMBER_ALIAS = "PUSH_MEMBER_ALIAS";
    /**
     * This block mixes camelCase (getIndexDish), app_ snake_case (app_share_add) and PascalCase
     * (Login) values, and none of them has a path prefix or a .do suffix.
     */
    public static final String Action_GetIndexDish = "getIndexDish";
    public static final String Action_GetDishShopList = "getDishShopList";
    public static final String Action_Query = "query";
    public static final String Action_Award = "award";
    public static final String Action_GetDishInfo = "getDishInfo";
    public static final String Action_GetTopicList = "getTopicList";
    public static final String Action_GetTopBrandDish = "getTopBrandDish";
    public static final String Action_AddFavorite = "addFavorite";
    public static final String Action_GetCommentList = "getCommentList";
    public static final String Action_AddComment = "addComment";
    public static final String Action_GetMemberFavoriteShopList = "getMemberFavoriteShopList";
    /**
     * The three share names differ only in suffix, so _add, _edit and _add_new are separate
     * operations, and picking the wrong member sends a different name.
     */
    public static final String Action_AddShare = "app_share_add";
    public static final String Action_EditShare = "app_share_edit";
    public static final String Action_AddShareNew = "app_share_add_new";
    public static final String Action_GetMemberFavoriteDishList = "getMemberFavoriteDishList";
    public static final String Action_GetMemberCommentList = "getMemberCommentList";
    public static final String Action_GetMemberOperationCount = "getMemberOperationCount";
    public static final String Action_GetTopicInfo = "getTopicInfo";
    /**
     * The value is spelled getCommondData, matching the member; any change of spelling is a
     * different name on the wire.
     */
    public static final String ACTION_GetCommondData = "getCommondData";
    /**
     * These four PascalCase values (ChangePassword, IsExist, Login, Logout) are separate strings
     * from USER_LOGIN's user/login.do further down, and both forms are defined side by side.
     */
    public static final String ACTION_ChangePassword = "ChangePassword";
    public static final String ACTION_IsExist = "IsExist";
    public static final String ACTION_Login = "Login";
    public static final String ACTION_Logout = "Logout";
    public static final String Action_CustomQuery = "customQuery";
    public static final String Action_GetMemberAwardList = "getMemberAwardList";

    /**
     * Unlike the names around it, this is a shareDetail/ .do path, and it shares the shareDetail/
     * prefix with WebAction_ShareDetail at the end of the class.
     */
    public static final String ActionGetMemberShareDetail = "shareDetail/getMemberShareDetail.do";

    /**
     * From here to Action_AdvertisementDetail every value is an app_ snake_case name. Member names
     * do not always mirror the values: Action_AppShopSearch holds app_search_shop, and
     * Action_GetShopDetail holds app_share_shop_detail.
     */
    public static final String Action_MemberRanking = "app_member_ranking";
    public static final String Action_AppMemberInformForAndroid = "app_member_inform_for_android";
    public static final String Action_AppNewNotice = "app_new_notice";
    public static final String Action_AppMemberNotice = "app_member_other_notice";
    public static final String Action_AppAwardNotice = "app_member_award_notice";
    /**
     * Both members spell Recommand in their values, and the _new variant is a distinct name, as
     * with the two topic detail members below.
     */
    public static final String Action_AppIndexRecommand = "app_index_recommand";
    public static final String Action_AppIndexRecommandNew = "app_index_recommand_new";
    public static final String Action_AppTopicAward = "app_topic_award";
    public static final String Action_AppTopicComment = "app_topic_comment";
    /**
     * The value ends in _new even though the member name has no such suffix.
     */
    public static final String Action_AppShareComment = "app_share_comment_new";
    public static final String Action_AppReportOffense = "app_report_offense";
    public static final String Action_AppMemberSubscribe = "app_member_subscribe";
    public static final String Action_AppDiscoverIndex = "app_discover_index";
    public static final String Action_AppDiscoverNearby = "app_discover_nearby";
    public static final String Action_AppDeleteComment = "app_delete_comment";
    public static final String Action_AppDevicePosition = "app_device_position";
    public static final String Action_AppShareTagList = "app_share_tag_list";
    public static final String Action_AppShopSearch = "app_search_shop";
    public static final String Action_AppSearchDish = "app_search_dish";
    public static final String Action_AppShareDishSearch = "app_share_dish_search";
    public static final String Action_AppShareHotShop = "app_share_hot_shop";
    public static final String Action_GetShopDetail = "app_share_shop_detail";
    public static final String Action_AppShareShopSearch = "app_share_shop_search";
    public static final String Action_AppShareAward = "app_share_award";
    public static final String Action_AppTopicTopicDetail = "app_topic_topic_detail";
    public static final String Action_AppTopicTopicDetailNew = "app_topic_topic_detail_new";
    public static final String Action_AppTopicTopicList = "app_topic_topic_list";
    public static final String Action_AppMemberPage = "app_member_page";
    public static final String Action_AppMemberPageFans = "app_member_page_fans";
    public static final String Action_AppMemberPageSubscribe = "app_member_page_subscribe";
    public static final String Action_AppMemberPageAward = "app_member_page_award";
    public static final String Action_GetCityList = "app_discover_city_list";
    public static final String Action_AppShareBeAwardedMembers = "app_share_be_awarded_members";
    /**
     * Holds the same text as Action_SubscribeMemberSearchByName below and as
     * ServerAPIConstant.Key_AppSubscribeMemberSearchByName, which that class lists among its cache
     * keys.
     */
    public static final String Action_AppSubscribeMemberSearchByName = "app_subscribe_member_search_by_name";
    /**
     * Its text equals ServerAPIConstant.Key_AppSubscribeMemberRecommandList.
     */
    public static final String Action_AppSubscribeMemberRecommandList = "app_subscribe_member_recommand_list";
    public static final String Action_AppShareListByDiscoverName = "app_discover_share_search";
    public static final String Action_App_Index_Num = "app_index_num";
    public static final String Action_AdvertisementDetail = "app_advertisement_detail";//广告详细

    public static final String Action_AppGetMemberByMemberIds = "app_get_member_by_member_ids";//通过多个用户Id获取用户信息
    /**
     * Same text as Action_AppSubscribeMemberSearchByName, so either member yields the same name.
     */
    public static final String Action_SubscribeMemberSearchByName = "app_subscribe_member_search_by_name";//用户关注的人的搜索
    public static final String Action_AppTopicIndex = "app_topic_index";//小编推荐Tab对应的接口
    public static final String Action_AppTopicTagList = "app_topic_tag_list";//话题组内的所有标签接口
    /**
     * This is an appIndex/ .do path with no leading slash; getAPIUrl adds no separator, so the
     * root it joins must already end in '/'.
     */
    public static final String GET_ACTIVITY_CUT_PRICE_ID = "appIndex/getActivityCutPriceId.do";//通过手机获取砍价活动ID

    /**
     * Every value from here to Action_GetToptenzShare is an appIndex/ .do relative path, suited to
     * the plain concatenation in ServerAPIConstant.getAPIUrl.
     */
    public static final String Action_GetSubscribeList = "appIndex/getSubscribeList.do";//关注好友页面接口
    public static final String TOPIC_TAG_GET_DETAIL = "appIndex/getTopicTagDetail.do";//话题详情页面接口
    public static final String Action_GetShareListByTagId = "appIndex/getShareListByTagId.do";//博主请客和全部页面接口
    public static final String Action_GetShareNoShopByName = "appIndex/getShareNoShopByName.do";//点餐但是没有店铺
    public static final String Action_GetShareDishListByProperty = "appIndex/getShareDishListByProperty.do";//菜品详情页面接口
    public static final String Action_GetDiscoverShareSearch = "appIndex/getDiscoverShareSearch.do";//发现的搜索页面
    /**
     * These four have no description; each one is another appIndex/ .do path.
     */
    public static final String Action_GetActivityDetail = "appIndex/getActivityDetail.do";
    public static final String Action_GetLatestShare = "appIndex/getLatestShare.do";
    public static final String Action_GetShareHot = "appIndex/getShareHot.do";
    public static final String Action_GetToptenzShare = "appIndex/getToptenzShare.do";
    //1.登陆注册接口
    //请求验证码
    public static final String USER_GET_VERIFTY_CODE = "user/getVerifyCode.do?";
    //请求验证码并取回密码
    public static final String USER_GET_VERIFTY_CODE_BY_PWD = "user/getVerifyCodeByFindPwd.do?";
    //注册
    public static final String USER_REGISTER = "User/DoRegister";
    //登录
    public static final String USER_LOGIN = "user/login.do";
    //退出
    public static final String USER_LOGOUT = "User/Logout";
    //修改密码
    public static final String USER_CHANGE_PASSWORD = "User/DoChangePwd";
    //取回后的密码修改
    public static final String USER_RESET_PASSWORD = "user/resetPwd.do";
    //修改帐户信息
    public static final String USER_UPDATE_USER_INFO = "user/updateUserInfo.do";
    //修改帐户
    public static final String USER_UPDATE_USER_ACCOUNT = "User/UpdateUserAccount";
    //获取用户信息
    public static final String USER_GET_USERINFO = "user/getMemberInfo.do";
    //第三方登录检查
    public static final String USER_CHECK_THIRD_PART_BINDING_STATUS = "user/loginForThird.do";
    //key键检查
    public static final String LISENCE = "user/getlisence";
    //上传头像
    public static final String USER_UPLOAD_PHOTO = "user/updateUserIco.do";
    //是否修改过密码
    public static final String ACTION_USER_THIRD_LOGIN_IS_CHANGED_PASSWORD = "User/IsChangedPWD";
    //检测验证码是否有效
    public static final String USER_CHECK_VERIFY_CODE = "user/checkVerifyCode.do";
    //用户注册
    public static final String USER_MOBILE_REGISTER = "user/register.do";
    //更新手机号码
    public static final String USER_UPDATE_BIND_MOBILE = "user/bindMobile.do";
    //检查手机绑定
    public static final String USER_CHECK_MOBILE_BIND = "User/CheckMobileBind";
    //第三方绑定手机获取验证码
    public static final String USER_BINDMOBIEL_GET_VERIFTY_CODE = "user/getBindMobileCode.do";
    //绑定第三方
    public static final String USER_BIND_THIRD_PART = "user/bindSina.do";
    //解绑第三方
    public static final String USER_UNBIND_THIRD_PART = "user/unbindSina.do";
    /**
     * Uses the Controller/Action form with no .do suffix, like the User/ entries above, but under
     * Order/.
     */
    public static final String ORDER_MEMBERCARDLISENCE = "Order/MemberCardLisence";
    //检测验证码是否正确
    public static final String USER_CHECK_CODE = "user/checkVerifyCode.do";
    //通过手机号获取用户信息
    public static final String GET_MEMBER_BY_MOIBLE = "appIndex/getMemberByMoible.do";
    //用户的标签列表
    public static final String GET_MEMBER_FAVORAITE_TAG_LIST = "appIndex/getMemberTagList.do";
    //保存标签列表
    public static final String SAVE_MEMBER_FAVORAITE_TAG_LIST = "appIndex/saveMemberTagList.do";
    //获取会员分享列表
    public static final String GET_MEMBER_SHARE_LIST = "appIndex/getMemberShareList.do";
    //批量关注
    public static final String BATCH_MEMBER_SUBSCRIBE = "appIndex/batchMemberSubscribe.do";
    //获取推荐列表的会员。
    public static final String GET_RECOMMEND_MEMBER = "appIndex/getRecommandMember.do";
    //获取分享的评论列表
    public static final String GET_SHARE_COMMENT_LIST = "appIndex/getShareCommentList.do";
    //获取启动过程中的信息。
    public static final String MAIN_GET_INDEX_MESSAGE = "appIndex/getIndexMessage.do";

    //推荐分享
    public static final String AppRecommendShare = "user/recommendShare.do";
    //删除分享
    public static final String AppDeleteShare = "user/deleteShare.do";

    //微博授权与分享
    public static final String WEIBO_AUTHOR_REQUEST = "User/WeiboAuthorizeRequest";
    /**
     * Like the authorize request above, every WEIBO_ value is a User/ PascalCase action with no
     * .do suffix.
     */
    public static final String WEIBO_CALLBACK_URL = "User/SnsCallBack";
    /**
     * FORT and SHERE appear only in the member names; the values spell ChangeForThirdUser and
     * WeiboShareRequest.
     */
    public static final String WEIBO_CHANGE_FORT_THIRDUSER = "User/ChangeForThirdUser";
    public static final String WEIBO_SHARE_CALLBACK_URL = "User/WeiboShareRequestBack";
    public static final String WEIBO_SHERE = "User/WeiboShareRequest";
    public static final String WEIBO_UNBIND = "User/WeiboUnbind";

    //网页详情页面的路径
    public static final String WebAction_ActivityDetail = "activityDetail/";
    /**
     * The page prefixes end in '/', so a caller appends an id directly: shareDetail/ plus 42 gives
     * shareDetail/42.
     */
    public static final String WebAction_ShareDetail = "shareDetail/";
    /**
     * subjectDetail/ follows the same trailing-slash rule as the other two prefixes.
     */
    public static final String WebAction_SubjectDetail = "subjectDetail/";
}
