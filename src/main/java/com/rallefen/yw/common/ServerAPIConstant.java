/*
 * Collects the string keys used for request parameters and list caches, and adds static helpers
 * that build server URLs. Each URL helper reads the ApiScheme from the PDWApplicationBase
 * singleton at call time and caches nothing here. getAPIUrl and getPmhAPIUrl append an action onto
 * a root taken from getApiRootUrl or getPmhApiRootUrl. Both of those fall back to
 * setDefaultApiScheme when the configured root is null or empty, and only the PMH root gets a
 * trailing slash added. The other helpers cast the scheme to YWApiScheme and return its
 * user-centre, upload, web-app or help address.
 */
package com.rallefen.yw.common;

import android.net.Uri;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.EvtLog;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.api.ApiScheme;
import com.rallefen.yw.common.api.YWApiScheme;

/**
 * Holds no instance state; every helper is static and fetches the scheme afresh.
 */
public class ServerAPIConstant
{
    /**
     * These three values are key names, not addresses; the helpers below get addresses from the
     * ApiScheme directly.
     */
    public static final String API_ROOT_URL = "api_root_url";
    public static final String PMH_LOGIN_URL = "pmh_api_root_url";//煲煮会登录获取Token验证接口
    public static final String IDC_URL = "idc_url";

    public static final String Key_Signature = "signature";

    /**
     * 获取煲煮会登录的Token接口
     */
    public static final String IDC_PMH_LOGIN_URL = "idc_pmh_root_url";

    public static final String Key_Member = "member";
    /**
     * Keys are case-sensitive text. Several pairs of members share one value, and a few values
     * differ only by case, for example UserPwd and UserPWD.
     */
    public static final String Key_SearchKey = "SearchKey";
    public static final String Key_VersionString = "VerifyString";//云网解释版本验证。
    public static final String Key_Jump_From = "jump_from";
    public static final String Key_Jump_To = "jump_to";
    public static final String Key_Position = "position";
    public static final String Key_Data = "Data";
    public static final String Key_Api_type = "api_type";
    /**
     * Same text, UserId, as KEY_USERID in the login group below.
     */
    public static final String Key_UserID = "UserId";
    /**
     * This is lower-case tokenID; KEY_token is a separate key whose text is token.
     */
    public static final String Key_tokenID = "tokenID";

    public static final String Key_TitleName = "TitleName";
    public static final String Key_OnVisibleLoad = "is_on_visible_load";
    public static final String Key_Grade_help = "grade_help";
    public static final String KEY_SysService = "SysService";
    public static final String KEY_MethodName = "MethodName";
    public static final String KEY_Parameters = "Parameters";
    /**
     * Both members hold AuthorizeType, so either one reaches the same entry.
     */
    public static final String Key_AuthorType = "AuthorizeType";
    public static final String Key_AuthorizeType = "AuthorizeType";

    public static final String KEY_model = "model";
    //会员Id信息
    public static final String Key_memberId = "_member_id";
    /**
     * The member-id keys differ by form and case: _member_id, memberID (held by two members here),
     * member_id and memberId are four distinct strings.
     */
    public static final String KEY_MemberID = "memberID";
    public static final String Key_memberID = "memberID";
    public static final String KEY_Count = "count";
    public static final String KEY_data = "data";
    public static final String KEY_token = "token";
    public static final String Key_Key = "key";
    public static final String KEY_USERACCOUNT = "UserAccount";
    public static final String Key_Url = "url";
    public static final String Key_MemberId = "member_id";
    public static final String Key_httpmemberId = "memberId";
    public static final String KEY_SessionID = "SessionID";
    public static final String KEY_TopicName = "topicName";
    public static final String Key_AppVersion = "AppVersion";
    public static final String KEY_Sub_Tab_Index = "sub_tab_index";
    public static final String KEY_Tab_Index = "tab_index";
    /**
     * The value spells _recommand_time, which differs from GlobalConfig.Recommend_Time's
     * recommend_time.
     */
    public static final String Key_RecommendTime = "_recommand_time";
    public static final String KEY_ShopName = "_shop_name";
    public static final String KEY_ShopID = "_shop_id";
    public static final String Key_CityID = "_city_id";
    public static final String KEY_DishID = "_dish_id";
    public static final String KEY_DishName = "_dish_name";
    public static final String KEY_EditShare = "_edit_share";
    public static final String Key_Id = "id";
    public static final String KEY_HttpShopName = "shopName";//名字的定义不能改 后台服务器接口。
    public static final String KEY_HttpName = "name";//名字的定义不能改 后台服务器接口。
    /**
     * Key_Mobile and Key_HttpMobile both hold mobile; Key_Mobiles further down holds _mobiles, a
     * distinct key.
     */
    public static final String Key_Mobile = "mobile";
    public static final String Key_HttpMobile = "mobile";
    public static final String Key_VerifyType = "type";
    public static final String Key_HttpCityID = "cityId";

    //用户的信息。
    public static final String Key_LeftIcon = "left_icon";
    public static final String Key_UserInfo = "UserInfo";
    /**
     * Key_Active and KEY_Active differ only by a leading underscore in their values, so the member
     * name's case decides between active and _active.
     */
    public static final String Key_Active = "active";
    public static final String KEY_Active = "_active";
    public static final String Key_MessageIds = "MessageIds";
    public static final String Key_Messageid = "Messageid";
    public static final String Key_AppKey = "AppKey";
    public static final String KEY_ClientId = "ClientId";
    public static final String KEY_ClientType = "ClientType";
    public static final String KEY_ClientIP = "ClientIP";
    public static final String KEY_DeviceType = "DeviceType";
    /**
     * KEY_DeviceId and Key_DeviceId share DeviceId, while Key_Device_Id holds _device_id.
     */
    public static final String KEY_DeviceId = "DeviceId";
    public static final String Key_DeviceId = "DeviceId";
    public static final String Key_DeviceKey = "_device_key";
    public static final String Key_DeviceType = "_device_type";
    public static final String Key_Device_Id = "_device_id";
    /**
     * Same AppVersion text as Key_AppVersion.
     */
    public static final String KEY_AppVersion = "AppVersion";
    public static final String KEY_BusinessType = "BusinessType";
    public static final String KEY_ServiceName = "ServiceName";
    public static final String KEY_Headers = "Headers";
    public static final String KEY_Comment = "_comment";
    public static final String KEY_Comment_Base64 = "_comment_base64";
    public static final String KEY_ShareModel = "_share_model";

    public static final String Key_TagList = "_tag_list";
    public static final String Key_TagId = "_tag_id";
    public static final String Key_UserAccount = "memberName";
    public static final String KEY_TopicID = "_topic_id";
    public static final String KEY_Longtiude = "_longitude";
    public static final String KEY_Latitude = "_latitude";
    public static final String KEY_HttpDishName = "dishName";
    public static final String KEY_ShopAddress = "shopAddress";
    public static final String Key_HttpTagId = "tagId";

    /**
     * Share ids come in an underscore form (_share_id, _member_share_id) and a camel form
     * (memberShareId); Key_share_id further down is share_id with no underscore.
     */
    public static final String Key_MemberIdSub = "_member_id_sub";
    public static final String Key_SubMemberShareId = "_sub_member_share_id";
    public static final String Key_ShareId = "_share_id";
    public static final String Key_ShareCommentId = "_comment_id";
    public static final String Key_MemberShareId = "_member_share_id";
    public static final String Key_ShareOrCommentId = "_share_or_comment_id";
    public static final String KEY_LOGINTYPE = "LoginType";
    public static final String Key_OpType = "_op_type";
    public static final String KEY_MemberShareID = "memberShareId";
    public static final String Key_memberIds = "_member_ids";
    public static final String Key_loginMemberId = "_login_member_id";

    //分享的评分
    public static final String Key_ImpressionsSource = "_impressions_score";
    /**
     * The member names end in Source, but the values end in _score, matching Key_ImpressionsSource
     * above.
     */
    public static final String Key_TasteSource = "_taste_score";
    public static final String Key_TextureSource = "_texture_score";
    public static final String Key_MainPhotoUrl = "_main_photo_url";

    //登录请求一些常量
    public static final String KEY_USERID = "UserId";
    public static final String KEY_SharedExtraScore = "_shared_extra_score";
    /**
     * OldPassword and NewPassword are PascalCase. Key_OldPwd holds oldUserPwd, while Key_NewPwd
     * and Key_UserPassword both hold userPwd.
     */
    public static final String KEY_OldPassword = "OldPassword";
    public static final String KEY_NewPassword = "NewPassword";
    public static final String Key_UserPassword = "userPwd";
    public static final String Key_NewPwd = "userPwd";
    public static final String Key_OldPwd = "oldUserPwd";
    /**
     * Password here; Key_UserPWD and Key_UserPwd below hold UserPWD and UserPwd, two different
     * strings.
     */
    public static final String KEY_Password = "Password";
    public static final String Key_RealName = "RealName";
    public static final String Key_tag = "tag";
    public static final String Key_Sex = "sex";
    public static final String Key_TopicType = "topic_type";
    public static final String Key_TopicItem = "topic_item";
    public static final String Key_Lon = "lon";
    public static final String Key_Lat = "lat";
    public static final String Key_PlatformType = "platformType";//手机平台类型
    public static final String Key_Imei = "Imei";
    public static final String Key_Tel = "Telephone";//电话号码
    public static final String Key_TerminalSign = "terminalSign";//手机唯一标识码
    public static final String Key_Sign = "Sign";//签名
    public static final String Key_ClientToken = "ClientToken";
    public static final String KEY_LoginName = "LoginName";
    /**
     * The member says DeviceToken, but the value is _client_token, which differs from
     * Key_ClientToken's ClientToken.
     */
    public static final String Key_DeviceToken = "_client_token";
    /**
     * Key_APPSign and Key_AppSign both hold AppSign.
     */
    public static final String Key_APPSign = "AppSign";
    public static final String Key_AppSign = "AppSign";
    public static final String Key_Data_Type = "Data_Type";
    public static final String Key_TokenType = "TokenType";
    public static final String Key_UserImage = "UserImage";
    public static final String Key_UserPWD = "UserPWD";
    public static final String Key_Verify_Code = "VerifyCode";

    //微博开错平台的一些请求参数。
    public static final String Key_Uid = "Uid";
    /**
     * accessToken and expireDate are camelCase, unlike the PascalCase Uid before them; the member
     * Key_ExpiresIn holds expireDate.
     */
    public static final String Key_AccessToken = "accessToken";
    /**
     * These two values equal their member names exactly, key_Shared_url and key_image_url.
     */
    public static final String key_Shared_url = "key_Shared_url";
    public static final String key_image_url = "key_image_url";
    public static final String Key_ExpiresIn = "expireDate";

    public static final String Key_UserPwd = "UserPwd";

    /**
     * The value is verifyCode; Key_Verify_Code holds VerifyCode, and only case separates the two.
     */
    public static final String Key_VersionCode = "verifyCode";//验证码
    /**
     * Both values equal their member names.
     */
    public static final String KEY_MEDIA_FLASH = "KEY_MEDIA_FLASH";//图片显示动画。
    public static final String KEY_MEDIA_SHOW_CELL = "KEY_MEDIA_SHOW_CELL";//图片显示点击。

    public static final String SHAREPREFERENCE_SYSTEM_ITEM = "System_item";

    public static final String Key_TopicTypeId = "_type_id";

    public static final String Key_CommentId = "comment_id";

    public static final String Key_HttpMemberTagName = "memberTagName";

    public static final String Key_ShareListType = "ShareListType";//逛一逛，食一食的分享列表。

    public static final String Key_AdvertisementName = "advertisement_name";

    public static final String Key_SNSType = "snsType";

    /**
     * share_id and is_award lack the leading underscore that Key_ShareId's _share_id has.
     */
    public static final String Key_share_id = "share_id";
    public static final String Key_is_award = "is_award";
    public static final String Key_Video_Url = "_video_url";

    /**
     * 微博分享的定义的参数
     */
    public static final String Key_WeiboShare_Message = "ShareMessage";
    public static final String Key_WeiboShare_Type = "ShareType";
    public static final String Key_WeiboShare_SourceID = "ShareSourceID";
    /**
     * 煲点博链的绑定key。
     */
    public static final String Key_WeiboType = "WeiboType";
    public static final String Key_WeiboList = "WeiboList";
    /**
     * Declared final static, which Java treats the same as static final.
     */
    public final static String Key_OpenID = "openID";

    /**
     * The member says SharePoints; the text is member_points.
     */
    public static final String Key_SharePoints = "member_points";
    //活动的ID号码，跳转到WapUI
    public static final String Key_Activity_Id = "_activity_id";
    /**
     * 点赞过程多加的参数。
     */
    public static final String Key_Credits = "credits";
    /**
     * 砍价活动的Id
     */
    public final static String Key_ActivityCutPriceId = "activityCutPriceId";

    /**
     * 根据菜自己Id查询菜品信息
     */
    public static final String Key_DishPropertyId = "_dish_property_id";

    public static final String Key_Member_share_tag = "member_share_tag";
    public static final String Key_IsFavShop = "is_fav_shop";
    public static final String Key_IsFavDish = "is_fav_dish";
    public static final String Key_DishFavCount = "dish_fav_count";

    /**
     * member_name and _member_name are distinct keys; Key_UserAccount holds memberName, a third
     * form.
     */
    public static final String Key_Member_Name = "member_name";
    public static final String Key_MemberName = "_member_name";

    public static final String Key_SearchType = "SearchType";
    public static final String Key_UserIco = "ico";
    public static final String Key_Mobiles = "_mobiles";

    /**
     * KEY_start holds start and KEY_Start holds _start; KEY_size holds _size while KEY_PageSize
     * holds pageSize.
     */
    public static final String KEY_start = "start";
    public static final String KEY_size = "_size";

    public static final String KEY_Longpoint = "_longpoint";
    public static final String KEY_Latpoint = "_latpoint";

    /**
     * Same memberShareId text as KEY_MemberShareID.
     */
    public static final String Key_HttpMemberShareId = "memberShareId";

    public static final String KEY_Name = "_name";
    public static final String Key_Desc = "_desc";
    public static final String KEY_Start = "_start";
    public static final String KEY_End = "_end";

    public static final String Key_HttpDishPropertyId = "dishPropertyId";

    public static final String Key_HttpMobileAndNames = "mobileAndNames";

    public static final String KEY_MemberShareTagId = "memberShareTagId";

    public static final String Key_HttpActivity_Id = "activityId";

    public static final String Key_HttpLoginMemberId = "loginMemberId";

    public static final String KEY_PageSize = "pageSize";
    public static final String KEY_Status = "status";

    public static final String Key_HttpSubscribeMemberIds = "subscribeMemberIds";

    //列表数据的缓存key
    public static final String KEY_AppIndexSubscribe = "app_index_subscribe";
    /**
     * Three cache keys reuse ServerAPIAction values: app_index_recommand,
     * app_subscribe_member_recommand_list and app_subscribe_member_search_by_name.
     */
    public static final String Key_AppIndexRecommend = "app_index_recommand";
    public static final String Key_AppShareCommentList = "app_share_comment_list";
    public static final String Key_AppSubscribeMemberRecommandList = "app_subscribe_member_recommand_list";
    public static final String Key_AppSubscribeMemberSearchByName = "app_subscribe_member_search_by_name";

    /**
     * The member name spells Reuslt; the value is result.
     */
    public static final String Key_Reuslt = "result";
    /**
     * queryID has a capital ID, unlike Key_Id's id.
     */
    public static final String Key_queryId = "queryID";

    public static String getAPIUrl(String actions)
    {
        String url = getApiRootUrl() + actions;
        EvtLog.d("ServerAPIConstant: ", url);
        return url;
    }

    public static String getApiRootUrl()
    {
        // Starts empty so that a missing URL is caught by the isNullOrEmpty test below.
        String apiRootUrl = "";
        // Fetched from the application singleton each time, so a scheme switched at runtime is
        // used for the next URL built.
        ApiScheme mApiScheme = PDWApplicationBase.getInstance().getApiScheme();
        if (mApiScheme != null)
        {
            apiRootUrl = mApiScheme.getApiUrl();
        }
        // 没有配置地址时恢复默认的接口方案
        if (StringUtil.isNullOrEmpty(apiRootUrl))
        {
            // Resets the scheme object to its defaults and reads the URL again; this second read
            // is not checked, so an empty default is returned as is.
            mApiScheme.setDefaultApiScheme();
            apiRootUrl = mApiScheme.getApiUrl();
        }
        // Logged at debug level before returning; no trailing slash is added here, unlike in
        // getPmhApiRootUrl.
        EvtLog.d("ServerAPIConstant:getApiRootUrl ", apiRootUrl);
        return apiRootUrl;
    }

    /**
     * Casts the scheme to YWApiScheme unchecked, so this relies on the application's scheme being
     * that subclass, or the cast throws ClassCastException. Appends action with no separator and
     * has no empty-URL fallback.
     */
    public static String getUserCenterUrl(String action)
    {
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        return mApiScheme.getUserCenterUrl() + action;
    }

    /**
     * Returns the scheme's upload address unchanged; no action is appended.
     */
    public static String getUpFileUrl()
    {
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        return mApiScheme.getUpFileUrl();
    }

    /**
     * Uses the same cast; this web-app address is also the input that getCutPriceAppUrl reduces to
     * host and port.
     */
    public static String getWebAppUrl()
    {
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        return mApiScheme.getWebAppUrl();
    }

    /**
     * 由WebApp地址的主机和端口拼出砍价页面的地址
     */
    public static String getCutPriceAppUrl()
    {
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        StringBuffer stringBuffer = new StringBuffer();
        String appUrl = mApiScheme.getWebAppUrl();
        // Only getHost and getPort are read from the parsed Uri, so the scheme, path and query of
        // the web-app address are dropped.
        Uri uri = Uri.parse(appUrl);
        String host = uri.getHost();
        if (!host.contains("http://"))
        {
            stringBuffer.append("http://");
        }
        stringBuffer.append(host);
        if (uri.getPort() != -1)
        {
            stringBuffer.append(":");
            stringBuffer.append(uri.getPort());
        }
        // The fixed /wx path replaces whatever path the web-app address had.
        stringBuffer.append("/wx");
        return stringBuffer.toString();
    }

    /**
     * Passes the scheme's help address through with no action appended and no fallback.
     */
    public static String getPointHelpUrl()
    {
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        return mApiScheme.getPointHelpUrl();
    }

    /**
     * Same shape as getAPIUrl, but the PMH root always ends in '/', so login.do gives
     * root/login.do, and an action starting with '/' would give a double slash.
     */
    public static String getPmhAPIUrl(String actions)
    {
        String url = getPmhApiRootUrl() + actions;
        EvtLog.d("ServerAPIConstant: ", url);
        return url;
    }

    public static String getPmhApiRootUrl()
    {
        String apiRootUrl = "";
        // Cast before the null test; casting a null reference succeeds in Java, so the check below
        // still sees null.
        YWApiScheme mApiScheme = (YWApiScheme) PDWApplicationBase.getInstance().getApiScheme();
        if (mApiScheme != null)
        {
            apiRootUrl = mApiScheme.getPmhApiUrl();
        }
        // 没有配置地址时恢复默认的接口方案
        if (StringUtil.isNullOrEmpty(apiRootUrl))
        {
            // Same fallback as getApiRootUrl: reset the scheme to its default, then read the PMH
            // URL again.
            mApiScheme.setDefaultApiScheme();
            apiRootUrl = mApiScheme.getPmhApiUrl();
        }
        EvtLog.d("ServerAPIConstant:getPmhApiRootUrl", apiRootUrl);
        if (!apiRootUrl.endsWith("/"))
        {
            apiRootUrl = apiRootUrl + "/";
        }
        return apiRootUrl;
    }
}
