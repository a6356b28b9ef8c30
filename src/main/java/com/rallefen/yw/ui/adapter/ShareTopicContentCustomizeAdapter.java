/*
 * Supplies a ShareSDK content-customize callback for topic shares that, for Sina Weibo alone, sets
 * the text to the constructor's string followed by an account mention; every other platform keeps
 * the text already in the share parameters.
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
 * 话题分享Adapter
 */
public class ShareTopicContentCustomizeAdapter implements ShareContentCustomizeCallback{
	private static final String TAG = "ShareContentCustomizeAdapter";
	private String mCustonStr;
	public ShareTopicContentCustomizeAdapter(String s){
		mCustonStr = s;
	}
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		EvtLog.d(TAG, platform.getName());
		if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			// With the constructor argument "Best noodles in town", the Weibo text becomes "Best
			// noodles in town @示例账号", with the mention separated by one space.
			paramsToShare.setText(mCustonStr+" @示例账号");
		}else if (Wechat.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		}else if (WechatMoments.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		}
	}
}
