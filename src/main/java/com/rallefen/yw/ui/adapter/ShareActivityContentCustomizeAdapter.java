/*
 * Supplies a ShareSDK content-customize callback for activity shares that rewrites the text only
 * when the target is Sina Weibo, building it around the string passed to the constructor. QQ,
 * QZone, WeChat friends, WeChat Moments and any other platform keep the text already in the share
 * parameters.
 */
package com.rallefen.yw.ui.adapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.util.EvtLog;

/**
 * 活动分享Adapter，仅定制新浪微博的分享文字
 */
public class ShareActivityContentCustomizeAdapter implements ShareContentCustomizeCallback{
	private static final String TAG = "ShareContentCustomizeAdapter";
	private String mCustonStr;
	public ShareActivityContentCustomizeAdapter(String s){
		mCustonStr = s;
	}
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		EvtLog.d(TAG, platform.getName());
        if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
           // 使用默认分享内容
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
           // With the constructor argument "Spring Food Fair", the Weibo text becomes "我在 @示例账号
           // 参加了 Spring Food Fair 你也来下载参加吧"; a null argument appears as the word null.
           paramsToShare.setText("我在 @示例账号 参加了 "+mCustonStr+" 你也来下载参加吧");
        }else if (Wechat.NAME.equals(platform.getName())) {
        	// 使用默认分享内容
        }else if (WechatMoments.NAME.equals(platform.getName())) {
        	// 使用默认分享内容
        }
	}
}
