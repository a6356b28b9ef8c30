/*
 * Supplies a ShareSDK content-customize callback for sharing a detail item. Only Sina Weibo gets
 * rewritten text built from the constructor's string, while QQ, QZone, both WeChat targets and any
 * other platform keep the text already in the share parameters.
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
 * 分享详情Adapter
 */
public class ShareDetailContentCustomizeAdapter implements ShareContentCustomizeCallback{
	private static final String TAG = "ShareContentCustomizeAdapter";
	private String mCustonStr;
	public ShareDetailContentCustomizeAdapter(String s){
		mCustonStr = s;
	}
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		EvtLog.d(TAG, platform.getName());
		if (QQ.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		} else if (SinaWeibo.NAME.equals(platform.getName())) {
			// With the constructor argument "Mapo Tofu", the Weibo text becomes "刚刚在@示例账号 上看到的
			// Mapo Tofu 很赞"; a null argument appears as null.
			paramsToShare.setText("刚刚在@示例账号 上看到的 "+ mCustonStr +" 很赞");
		}else if (Wechat.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		}else if (WechatMoments.NAME.equals(platform.getName())) {
			// 使用默认分享内容
		}
	}
}
