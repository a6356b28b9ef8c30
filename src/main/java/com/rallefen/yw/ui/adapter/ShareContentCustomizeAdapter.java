/*
 * Supplies a ShareSDK content-customize callback that replaces the share text with a fixed string
 * chosen per platform, one each for QQ, QZone and Sina Weibo. WeChat friends, WeChat Moments and
 * unlisted platforms fall through and keep the text already in the share parameters.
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

public class ShareContentCustomizeAdapter implements ShareContentCustomizeCallback{
	private static final String TAG = "ShareContentCustomizeAdapter";
	
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		EvtLog.d(TAG, platform.getName());
        // Each branch compares the platform's name to that platform class's NAME constant by exact
        // string equality, and the first match wins.
        if (QQ.NAME.equals(platform.getName())) {
           paramsToShare .setText("QQ分享文字内容");
        } else if (QZone.NAME.equals(platform.getName())) {
           paramsToShare.setText("QQ空间分享文字内容");
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
           paramsToShare.setText("新浪分享文字内容");
        }else if (Wechat.NAME.equals(platform.getName())) {
        	// 使用默认分享内容
        }else if (WechatMoments.NAME.equals(platform.getName())) {
        	// 使用默认分享内容
        }
	}
}
