/*
 * Adjusts ShareSDK share parameters for each target platform from the UploadShareModel given at
 * construction. Wechat and Wechat Moments get share type 2 with the image only. Sina Weibo gets
 * only the image path. QQ gets a title, image, title link and promotional text built from the web
 * app URL plus "shareDetail/" and the shared id. Every other platform gets the same fields plus
 * url, site and site URL.
 */
package com.rallefen.yw.common.listener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.model.viewmodel.UploadShareModel;

/**
 * 分享内容修改的回调
 */
public class ShareContentCustomizeCallbackLinstener implements ShareContentCustomizeCallback{
	
	private UploadShareModel mUploadShareModel;
	
	public ShareContentCustomizeCallbackLinstener (UploadShareModel model)
	{
		mUploadShareModel = model;
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if (Wechat.NAME.equals(platform.getName())
			|| WechatMoments.NAME.equals(platform.getName())) {
			// 微信和朋友圈只分享图片
			paramsToShare.setShareType(2);
			paramsToShare.setImagePath(mUploadShareModel.getImgFilePath());
		}else{
			if (SinaWeibo.NAME.equals(platform.getName())) {
				//设置微博图文分享时的图片地址
				paramsToShare.setImagePath(mUploadShareModel.getImgFilePath());
			}else if(QQ.NAME.equals(platform.getName())){//QQ分享
				// The base URL is joined as is, so it must end with a separator for "shareDetail/"
				// to form a valid path.
				String shareUrl=ServerAPIConstant.getWebAppUrl()+"shareDetail/"+mUploadShareModel.getSharedId();
				// Appending "" turns a null dish name into the text "null" rather than passing
				// null.
				paramsToShare.setTitle(mUploadShareModel.get_dish_name()+"");
				paramsToShare.setImagePath(mUploadShareModel.getImgFilePath());
				paramsToShare.setTitleUrl(shareUrl);
				paramsToShare.setText("刚刚在@因味-美食分享 上看到的 "+ mUploadShareModel.get_dish_name() +" 很赞" + shareUrl);
			}else{
				paramsToShare.setImagePath(mUploadShareModel.getImgFilePath());
				String shareUrl=ServerAPIConstant.getWebAppUrl()+"shareDetail/"+mUploadShareModel.getSharedId();
				paramsToShare.setTitle(mUploadShareModel.get_dish_name()+"");
				paramsToShare.setTitleUrl(shareUrl);
				paramsToShare.setText("刚刚在@因味-美食分享 上看到的 "+ mUploadShareModel.get_dish_name() +" 很赞" + shareUrl);
				paramsToShare.setUrl(shareUrl);
				paramsToShare.setSite("分享详情");
				paramsToShare.setSiteUrl(shareUrl);
			}
		}
	}

}
