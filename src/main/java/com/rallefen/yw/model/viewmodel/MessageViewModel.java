package com.rallefen.yw.model.viewmodel;

import java.io.Serializable;

/**
 * Serializable holder for one message: title, content, creation time, id, read state and push
 * flag, plus an Action code drawn from the ACTION_ constants and an ActionData string. hasJump
 * reports whether Action is anything other than ACTION_0_NONE. Several getters substitute "" for
 * null. Content has two getter and setter pairs that share the same field.
 */
public class MessageViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 0/空 = 无
     */
    public static final int ACTION_0_NONE = 0;

    /**
     * 1 = 跳转webview
     */
    public static final int ACTION_1_WEB = 1;

    /**
     * 2 = 商家门店主页 ActionData:商家门店id
     */
    public static final int ACTION_2_HOME = 2;

    /**
     * 3 = 订单列表
     */
    public static final int ACTION_3_ORDER_LIST = 3;

    /**
     * 4 = 商家门店详情：ActionData:商家门店id
     */
    public static final int ACTION_4_SHOP_DETIAL = 4;

    /**
     * 5 = 积分列表
     */
    public static final int ACTION_5_POINT = 5;

    /**
     * 6 = 礼品列表
     */
    public static final int ACTION_6_GIFTS = 6;

    /**
     * 7 = 折扣券详情 ActionData:折扣券id
     */
    public static final int ACTION_7_COUPON_DETIAL = 7;

    /**
     * 8 = 折扣券列表
     */
    public static final int ACTION_8_COUPON_LIST = 8;

    /**
     * 9 = 点餐详情：ActionData:订单id
     */
    public static final int ACTION_9_ORDER_DISH = 9;

    /**
     * 10 = 会员卡详情
     */
    public static final int ACTION_10_MEMBER_CARD_DETAIL = 10;

    /**
     * 11 = 会员卡列表 top页面
     */
    public static final int ACTION_11_MEMBER_CARD_LIST = 11;
    /**
     * 12 = 我的电子礼券详情
     */
    public static final int ACTION_12_MY_COUPON_DETIAL = 12;

    /**
     * 14 = 品牌折扣券列表
     */
    public static final int ACTION_14_COUPON_LIST = 14;

    private boolean IsPushMessage;

    private int IsRead;

    /**
     * 标题 String MessageTitle 内容 String MessageContent 时间 String CreatedOn
     */
    private String Title;
    private String Content;
    private String CreatedOn;
    private String MessageId;
    private String ActionData;
    /**
     * Jump target code, matching one of the ACTION_ constants. It defaults to 0, which is
     * ACTION_0_NONE, so hasJump stays false until setActioin stores another value. ActionData
     * carries the id that a constant's comment names, such as a store id for ACTION_2_HOME.
     */
    private int Action;

    public String getMessageContent() {
        // Returns Content without the null check that getMessageCotent applies, so this getter can
        // return null where that one returns "".
        return Content;
    }

    public void setMessageContent(String messageContent) {
        // This setter and setMessageCotent both write the same Content field, so whichever is
        // called last wins.
        Content = messageContent;
    }

    public boolean isIsPushMessage() {
        return IsPushMessage;
    }

    public void setIsPushMessage(boolean isPushMessage) {
        IsPushMessage = isPushMessage;
    }

    public boolean hasJump() {
        // Any non-zero code counts as a jump, including codes that no ACTION_ constant defines,
        // for example 99.
        return Action != ACTION_0_NONE;
    }

    public int getAction() {
        return Action;
    }

    public void setActioin(int action) {
        Action = action;
    }

    public String getActionData() {
        return ActionData;
    }

    public void setActionData(String actionData) {
        ActionData = actionData;
    }

    public String getMessageId() {
        // Null is mapped to "" here and in getMessageTitle, getMessageCotent and getCreatedOn, so
        // callers can use these results without null checks; the fields themselves stay null.
        if (null == MessageId) {
            return "";
        }
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }

    public String getMessageTitle() {
        if (null == Title) {
            return "";
        }
        return Title;
    }

    public void setMessageTitle(String messageTitle) {
        Title = messageTitle;
    }

    public String getMessageCotent() {
        if (null == Content) {
            return "";
        }
        return Content;
    }

    public void setMessageCotent(String messageCotent) {
        Content = messageCotent;
    }

    public String getCreatedOn() {
        if (null == CreatedOn) {
            return "";
        }
        return CreatedOn;
    }

    public void setCreatedOn(String createdOn) {
        CreatedOn = createdOn;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

}
