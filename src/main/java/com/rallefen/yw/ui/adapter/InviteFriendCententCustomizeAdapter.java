/*
 * Adjusts the share content for each target platform by comparing the platform's name with each
 * ShareSDK platform constant before sharing goes ahead.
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

public class InviteFriendCententCustomizeAdapter implements
		ShareContentCustomizeCallback {

	private static final String TAG = "InviteFriendCententCustomizeAdapter";
	
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		EvtLog.d(TAG, platform.getName());

		if (QQ.NAME.equals(platform.getName())) {
			paramsToShare.setText("QQ分享文字内容");
		} else if (QZone.NAME.equals(platform.getName())) {
			paramsToShare.setText("QQ空间分享文字内容");

		} else if (SinaWeibo.NAME.equals(platform.getName())) {

            paramsToShare.setText("新浪分享文字内容");

		} else if (Wechat.NAME.equals(platform.getName())) {

			// Only the WeChat friends branch also sets a title and a link URL; the other handled
			// platforms get text only. WechatMoments and any platform not matched keep their
			// parameters as passed in.
			paramsToShare.setTitle("因味·美食分享App｜品尝味道的喜悦 分享味蕾的快乐");
			paramsToShare.setText("「因味」是一款美食内容分享App，你可以在这里品尝味道的喜悦，分享味蕾的快乐。");
			paramsToShare
					.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.rallefen.yw");

		}else if (WechatMoments.NAME.equals(platform.getName())) {
		
		}
	}
}
