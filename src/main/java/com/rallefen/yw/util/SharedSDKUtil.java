/*
 * Builds a 640×1136 share poster and reports the result through a Handler. Either drawShareToImage
 * overload copies a SharedModel or an UploadShareModel into a DrawSharedMode, which then reaches
 * the core overload. That overload works out the image URI and local path, then loads the photo
 * asynchronously with ImageLoader. When the load finishes, the callback draws text, logo and photo
 * onto a new bitmap, saves it as a JPEG, and posts MIX_PIC_SUCCESS with an UploadShareModel or
 * MIX_PIC_FAIL. Every drawing helper works in the same fixed pixel coordinates, so positions only
 * make sense for this canvas size.
 */
package com.rallefen.yw.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.framework.util.FileUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.model.viewmodel.UploadShareModel;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedSDKUtil {
	/**
	 * Created lazily by getInstance; the class holds no other per-instance state.
	 */
	private static SharedSDKUtil INSTANCE;
	/**
	 * Image loader cache directory, resolved once when the class is loaded; remote images get
	 * their expected local path under it.
	 */
	private static final String IMAGE_PATH = StorageUtils
			.getCacheDirectory(PDWApplicationBase.CONTEXT)
			.getAbsolutePath();
	/**
	 * Message.what codes sent to the caller's Handler; on success msg.obj carries an
	 * UploadShareModel.
	 */
	public static final int MIX_PIC_SUCCESS = 100000;
	public static final int MIX_PIC_FAIL = -100000;

	private SharedSDKUtil() {
	}

	/**
	 * The first call creates the instance and later calls return the same one.
	 */
	public static SharedSDKUtil getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new SharedSDKUtil();
		}
		return INSTANCE;
	}

	/**
	 * 添加分享的统计事件
	 * 
	 * @param activity
	 * @param platformName
	 */
	public void addStatisticsEvent(Activity activity, String platformName) {
		// Only the five listed platform names log an analytics event, each with its own string
		// resource as the event id; an empty or unknown name logs nothing.
		if (!StringUtil.isNullOrEmpty(platformName)) {
			if (platformName.equals(QQ.NAME)) {
				MobclickAgent.onEvent(
						activity,
						activity.getString(R.string.activitydetail_share_qq));
			} else if (platformName.equals(QZone.NAME)) {
				MobclickAgent
						.onEvent(
								activity,
								activity.getString(R.string.activitydetail_share_qqzone));

			} else if (platformName.equals(SinaWeibo.NAME)) {
				MobclickAgent.onEvent(activity,
						activity.getString(R.string.activitydetail_share_sina));

			} else if (platformName.equals(Wechat.NAME)) {
				MobclickAgent
						.onEvent(
								activity,
								activity.getString(R.string.activitydetail_share_wechat));

			} else if (platformName.equals(WechatMoments.NAME)) {
				MobclickAgent
						.onEvent(
								activity,
								activity.getString(R.string.activitydetail_share_wechatmoments));

			}
		}
	}

	/**
	 * 绘制用于分享的图片，将做好的分享图片保存到手动SD卡上面
	 * 
	 * @param shareModel
	 * @param handler
	 */

	public void drawShareToImage(SharedModel shareModel, Handler handler) {
		// Remote-share path: the description is Base64-decoded before drawing, the photo is
		// fetched from main_photo_url, and the source image is never deleted.
		DrawSharedMode drawSharedMode = new DrawSharedMode();
		drawSharedMode.setDishName(shareModel.getDish_name());
		drawSharedMode.setShopName(shareModel.getShop_name());
		drawSharedMode.setAddress(shareModel.getAddress());
		drawSharedMode.setShareDesc(YWBase64.decodeToString(shareModel
				.getShare_desc()));
		drawSharedMode.setSharedId(shareModel.getMember_share_id());
		drawSharedMode.setImageUri(shareModel.getMain_photo_url());
		this.drawShareToImage(drawSharedMode, false, handler, false);

	}

	public void drawShareToImage(UploadShareModel shareModel, Handler handler,
			boolean isDelDish) {
		// Local-upload path: imgFilePath is the source photo, and the auto-share flags and share
		// count are carried through so they come back in the success message.
		DrawSharedMode drawSharedMode = new DrawSharedMode();
		drawSharedMode.setDishName(shareModel.get_dish_name());
		drawSharedMode.setShopName(shareModel.get_shop_name());
		drawSharedMode.setAddress(shareModel.getAddress());
		drawSharedMode.setShareDesc(YWBase64.decodeToString(shareModel
				.get_desc()));
		drawSharedMode.setImageLocalPath(shareModel.getImgFilePath());
		drawSharedMode.setNeedAutoShareToSina(shareModel
				.isNeedAutoShareToSina());
		drawSharedMode.setNeedAutoShareToWeixin(shareModel
				.isNeedAutoShareToWeixin());
		drawSharedMode.setShareCount(shareModel.getShareCount());
		this.drawShareToImage(drawSharedMode, true, handler, isDelDish);

	}

	public void drawShareToImage(final DrawSharedMode drawSharedMode,
			final boolean isLocalImage, final Handler handler,
			final boolean isDelDish) {
		if (isLocalImage) {
			if (!drawSharedMode.getImageLocalPath().contains("file://")) {
				drawSharedMode.setImageUri("file://"
						+ drawSharedMode.getImageLocalPath());
			} else {
				drawSharedMode.setImageUri(drawSharedMode.getImageLocalPath());
				drawSharedMode.setImageLocalPath(drawSharedMode
						.getImageLocalPath().replace("file://", ""));
			}
		} else {
			// Remote images get a local path under the cache directory, named by MD5 of the URI
			// with Md5FileNameGenerator.
			drawSharedMode.setImageLocalPath(IMAGE_PATH + "/"
					+ new Md5FileNameGenerator().generate(drawSharedMode
							.getImageUri()));
		}
		// Returns at once; drawing and saving happen later in the loader callback.
		ImageLoader.getInstance().loadImage(drawSharedMode.getImageUri(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Failure messages carry no obj.
						android.os.Message msg = handler
								.obtainMessage(MIX_PIC_FAIL);
						handler.sendMessage(msg);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						drawShareImageByPath(drawSharedMode, handler,
								loadedImage, isLocalImage, isDelDish);

					}

					// A cancelled load sends no message, so the Handler hears nothing for that
					// request.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

	}

	private void drawShareImageByPath(DrawSharedMode drawSharedMode,
			Handler handler, Bitmap loadedImage, boolean isLocalImage,
			boolean isDelDish) {
		// Returns the saved poster path, or an empty string when the file could not be written.
		String path = drawShareByPath(drawSharedMode.getDishName(),
				drawSharedMode.getShopName(), drawSharedMode.getAddress(),
				drawSharedMode.getShareDesc(),
				drawSharedMode.getImageLocalPath(), loadedImage);
		// Deletion happens after drawing, since the bitmap is already decoded; the success
		// payload's local path is then replaced by the poster path.
		if (isDelDish) {
			FileUtil.delete(drawSharedMode.getImageLocalPath());
		}

		android.os.Message msg;
		if (StringUtil.isNullOrEmpty(path)) {
			msg = handler.obtainMessage(MIX_PIC_FAIL);
		} else {
			// The payload's imgFilePath becomes the new poster file, not the source photo.
			msg = handler.obtainMessage(MIX_PIC_SUCCESS);
			drawSharedMode.setImageLocalPath(path);
			msg.obj = drawSharedMode.toUploadShareModel();

		}

		handler.sendMessage(msg);
	}

	/**
	 * 绘制分享图片并保存到SD卡，返回保存后的图片路径，失败时返回空串
	 * 
	 * @param dishName
	 * @param shopName
	 * @param address
	 * @param shareDesc
	 * @param imagePath
	 * @param dishBitmap
	 * @return
	 */
	private String drawShareByPath(String dishName, String shopName,
			String address, String shareDesc, String imagePath,
			Bitmap dishBitmap) {
		// 初始化一个Bitmap,设置好相应信息
		Bitmap bitmap = Bitmap.createBitmap(640, 1136,
				Bitmap.Config.ARGB_4444);
		// 生成一个Canvas，并将bitmap画到canvas上
		Canvas canvas = new Canvas(bitmap);
		// 用一个白色的背景去覆盖canvas

		canvas.drawColor(Color.WHITE);

		// 绘制文字
		if (!StringUtil.isNullOrEmpty(shareDesc)) {
			// Canvas layout: description block at top-left, logo and dish name on the right, photo
			// filling the bottom-right 560×560 square, and two vertical text columns along the
			// left edge below y 576.
			drawShareDesc(canvas, shareDesc);
		}
		// 绘制logo
		drawLogo(canvas);
		// 绘制饭名
		if (!StringUtil.isNullOrEmpty(dishName.trim())) {
			// dishName (and shopName below) must be non-null, since trim() runs before the
			// emptiness check.
			drawDishName(canvas, dishName);
		}
		// 将菜的图片画在canvas上
		drawDishImage(dishBitmap, canvas);

		// 绘制竖排文本
		// 1.drawShopAddress
		if (!StringUtil.isNullOrEmpty(address)) {
			drawShopAddress(canvas, address);
		}
		// 2.drawShopName
		if (!StringUtil.isNullOrEmpty(shopName.trim())) {
			drawShopName(canvas, shopName);
		}

		// 将bitmap存到本地SD卡上面
		FileOutputStream fos = null;
		// Stays empty unless compress reports success, so an empty return always means failure.
		String desPath = "";
		try {

			// Output folder on external storage, created on first use.
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/因味");
			if (!file.exists()) {
				file.mkdirs();
			}
			// Each poster gets a unique millisecond timestamp name, so earlier posters are never
			// overwritten.
			File desFile = new File(file.getAbsolutePath() + "/"
					+ System.currentTimeMillis() + ".jpg");

			fos = new FileOutputStream(desFile);

			// Quality 100; the canvas was filled opaque white, so JPEG's lack of alpha loses
			// nothing.
			boolean saveSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG,
					100, fos);
			// The poster bitmap is recycled right after compressing and must not be used
			// afterwards.
			bitmap.recycle();
			if (saveSuccess) {
				desPath = desFile.getAbsolutePath();

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";

		} finally {
			// Runs on every path, including the early return from the catch.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return desPath;

	}

	/**
	 * 绘制菜名
	 * 
	 * @param canvas
	 * @param dishName
	 */
	private void drawDishName(Canvas canvas, String dishName) {

		// Draws the dish name right-aligned in a 424-px column from x 188 to 612, using a bundled
		// font.
		TextPaint tpaint = new TextPaint();
		tpaint.setAntiAlias(true);
		Typeface typeFace = Typeface.createFromAsset(
				PDWApplicationBase.CONTEXT.getAssets(),
				"fonts/third_share_dish_font.TTF");
		tpaint.setTypeface(typeFace);

		tpaint.setColor(Color.parseColor("#222e41"));
		tpaint.setTextSize(72.0F);
		int textSpacing = 14;
		StaticLayout showLayout = new StaticLayout(dishName, tpaint,
				424, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, textSpacing, true);
		int size = showLayout.getLineCount();
		// Text that wraps at 72 px is laid out again at 48 px; it may still wrap at that size.
		if (size > 1) {// 多行时换小字体
			tpaint.setTextSize(48.0F);
			showLayout = new StaticLayout(dishName, tpaint,
					424, Layout.Alignment.ALIGN_OPPOSITE, 1.0F, textSpacing,
					true);
		}
		// Centers the block in a 220-px band starting at y 359 (integer division): a 100-px-tall
		// layout gives top = 60 + 359 = 419.
		int showLayoutHeight = showLayout.getHeight();
		// 在菜名区域内垂直居中
		float top = (220 - showLayoutHeight) / 2 + 359;
		float left = 188;
		// The inverse translate restores the canvas for the drawing steps that follow.
		canvas.translate(left, top);
		showLayout.draw(canvas);
		canvas.translate(-left, -top);
	}

	/**
	 * 绘制餐厅名称
	 * 
	 * @param canvas
	 * @param shopName
	 */
	private void drawShopName(Canvas canvas, String shopName) {
		// A 20×26 icon is scaled into (20,576)-(40,602), and the name runs vertically beneath it
		// from y 602.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 餐厅名称左侧图标
		Bitmap dishIconBmp = BitmapFactory.decodeResource(
				PDWApplicationBase.CONTEXT.getResources(),
				R.drawable.third_share_image_shop_name_icon);

		Rect iconSrcRect = null;
		Rect iconDescRect = new Rect(20, 576, 40, 602);
		canvas.drawBitmap(dishIconBmp, iconSrcRect, iconDescRect, paint);

		int left = 20;
		Paint tpainter = new TextPaint();
		String textStr = shopName;
		tpainter.setTextSize(24.0F);
		tpainter.setColor(Color.parseColor("#999999"));
		tpainter.setAntiAlias(true);
		int textTop = 602;
		drawVericalText(canvas, textStr, left, textTop, tpainter);
	}

	/**
	 * Writes text top-to-bottom in a column at x = leftMargin starting below y = top. Chinese
	 * characters stand upright, one line height each; any other character is drawn rotated 90° and
	 * advances by its own width. A null paint falls back to 18-px grey.
	 */
	private void drawVericalText(Canvas canvas, String textStr,
			int leftMargin, int top, Paint tpainter) {

		if (tpainter == null) {
			tpainter = new TextPaint();
			tpainter.setTextSize(18.0F);
			tpainter.setColor(Color.parseColor("#999999"));
			tpainter.setAntiAlias(true);
		}
		textStr = textStr.trim();
		char[] strChar = textStr.toCharArray();
		int pre = -1;
		boolean isChinese = true;
		// Matches one character in the common CJK ideograph range.
		Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
		// Vertical step for upright characters: descent minus ascent of the paint.
		int fontSize = (int) (tpainter.getFontMetrics().descent - tpainter
				.getFontMetrics().ascent);
		int tempH = top;
		for (int i = 0; i < strChar.length; i++) {
			char c = strChar[i];
			String temp = Character.toString(c);
			int fontWidth = (int) tpainter.measureText(temp);
			Matcher mat = pat.matcher(temp);
			isChinese = mat.matches();
			if (isChinese) {// 中文
				int offsetX = 0;
				// An upright character following a rotated one is raised 3 px.
				if (pre == 0) {
					offsetX = 3;
				}
				pre = 1;
				tempH = tempH + fontSize;
				canvas.drawText(temp, leftMargin, tempH - offsetX, tpainter);
			} else {// 非中文字符旋转90度绘制
				if (pre == 1) {
					// A rotated run after an upright character starts 3 px lower.
					tempH = tempH + 3;
				}
				pre = 0;
				// Rotating about the canvas center (320,568) maps a drawn point (x, y) to the
				// screen point (888 − y, 248 + x). The arguments below therefore land at
				// (leftMargin + 3, tempH), e.g. leftMargin 20 and tempH 650 draw at (23, 650),
				// with text running downward.
				canvas.rotate(90, 320, 568);
				canvas.drawText(temp, tempH - 248, 640 - leftMargin + 248 - 3,
						tpainter);
				canvas.rotate(-90, 320, 568);
				// A rotated glyph's width lies along the column, so it sets the step down.
				tempH = tempH + fontWidth;
			}
		}

	}

	/**
	 * 绘制地址
	 * 
	 * @param canvas
	 * @param address
	 */
	private void drawShopAddress(Canvas canvas, String address) {
		// Address column at x 50 from y 576, right of the shop-name column, using the default
		// 18-px paint.
		int rightMargin = 50;
		int topMargin = 576;
		drawVericalText(canvas, address, rightMargin, topMargin, null);
	}

	/**
	 * 绘制菜的图片
	 * 
	 * @param dishBitmap
	 * @param canvas
	 */
	private void drawDishImage(Bitmap dishBitmap, Canvas canvas) {
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		Rect srcRect = null;
		// A null or recycled photo leaves the square white; the rest of the poster is still saved.
		if (dishBitmap == null || dishBitmap.isRecycled()) {
			return;
		}
		// A null source rect scales the whole photo into this 560×560 square without keeping its
		// aspect ratio.
		Rect descRect = new Rect(80, 576, 640, 1136);
		canvas.drawBitmap(dishBitmap, srcRect, descRect, bitmapPaint);
	}

	private void drawLogo(Canvas canvas) {
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		Bitmap logoBmp = BitmapFactory.decodeResource(
				PDWApplicationBase.CONTEXT.getResources(),
				R.drawable.yinwei);
		Rect srcRect = null;
		// Logo scaled into 68×34 px; its right edge at 612 matches the dish-name column.
		Rect descRect = new Rect(544, 324, 612, 358);
		canvas.drawBitmap(logoBmp, srcRect, descRect, bitmapPaint);
	}

	/**
	 * 绘制文字
	 * 
	 * @param canvas
	 * @param shareDesc
	 */
	private void drawShareDesc(Canvas canvas, String shareDesc) {
		int topMargin = 80;
		int rightMargin = 80;

		// Description in a 235-px-wide block at (80,80), cut to about 146 px of height.
		TextPaint tpaint = new TextPaint();
		tpaint.setTextSize(18.0F);
		tpaint.setAntiAlias(true);
		tpaint.setColor(Color.parseColor("#90949b"));

		// 绘制文字
		int width = 235;

		StaticLayout showLayout = new StaticLayout(shareDesc, tpaint, width,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 4.0F, true);
		int heightTemp = showLayout.getHeight();

		// 最大高度，超出部分截掉并显示省略号
		if (heightTemp > 146) {

			// Keeps text up to the end of the line containing y 146, so the last kept line may
			// extend slightly past it.
			int line = showLayout.getLineForVertical(146);
			int end = showLayout.getLineEnd(line);

			showLayout = new StaticLayout(shareDesc, 0, end, tpaint, width,
					Layout.Alignment.ALIGN_NORMAL, 1.0F, 4.0F, true);
			// Ellipsis centered over the block at baseline y 250: a 30-px-wide "......" gives left
			// = (235 − 30) / 2 + 80 = 182.
			int strWidth = (int) tpaint.measureText("......");
			int offsetWidth = width - strWidth;
			int left = offsetWidth / 2 + rightMargin;
			canvas.drawText("......", left, 250f, tpaint);
		}

		// Drawn after the ellipsis so both use untranslated coordinates for their own positions.
		canvas.translate(rightMargin, topMargin);
		showLayout.draw(canvas);
		canvas.translate(-rightMargin, -topMargin);

	}

	/**
	 * Inner (non-static) class, so instances belong to a SharedSDKUtil. It carries the poster
	 * fields between the overloads and the loader callback, where imageLocalPath is rewritten more
	 * than once.
	 */
	public class DrawSharedMode {
		private String address;
		private String dishName;
		private String imageLocalPath;
		private String imageUri;
		private boolean needAutoShareToSina;
		private boolean needAutoShareToWeixin;
		private int shareCount;
		private String shareDesc;
		private String sharedId;
		private String shopName;

		public String getSharedId() {
			return sharedId;
		}

		public void setSharedId(String sharedId) {
			this.sharedId = sharedId;
		}

		public int getShareCount() {
			return shareCount;
		}

		public void setShareCount(int shareCount) {
			this.shareCount = shareCount;
		}

		public boolean isNeedAutoShareToSina() {
			return needAutoShareToSina;
		}

		public void setNeedAutoShareToSina(boolean needAutoShareToSina) {
			this.needAutoShareToSina = needAutoShareToSina;
		}

		public boolean isNeedAutoShareToWeixin() {
			return needAutoShareToWeixin;
		}

		public void setNeedAutoShareToWeixin(boolean needAutoShareToWeixin) {
			this.needAutoShareToWeixin = needAutoShareToWeixin;
		}

		public String getDishName() {
			return dishName;
		}

		public void setDishName(String dishName) {
			this.dishName = dishName;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getShareDesc() {
			return shareDesc;
		}

		public void setShareDesc(String shareDesc) {
			this.shareDesc = shareDesc;
		}

		public String getImageLocalPath() {
			return imageLocalPath;
		}

		public void setImageLocalPath(String imageLocalPath) {
			this.imageLocalPath = imageLocalPath;
		}

		public String getImageUri() {
			return imageUri;
		}

		public void setImageUri(String imageUri) {
			this.imageUri = imageUri;
		}

		/**
		 * Copies every field except imageUri. The description stays in its decoded form, and
		 * models built from SharedModel carry false flags and a count of 0.
		 */
		public UploadShareModel toUploadShareModel() {
			UploadShareModel uploadShareModel = new UploadShareModel();
			uploadShareModel.set_dish_name(getDishName());
			uploadShareModel.setAddress(getAddress());
			uploadShareModel.set_shop_name(getShopName());
			uploadShareModel.set_desc(getShareDesc());
			uploadShareModel.setImgFilePath(getImageLocalPath());
			uploadShareModel.setShareCount(getShareCount());
			uploadShareModel.setNeedAutoShareToSina(isNeedAutoShareToSina());
			uploadShareModel.setSharedId(getSharedId());
			uploadShareModel.setNeedAutoShareToWeixin(isNeedAutoShareToWeixin());
			return uploadShareModel;
		}
	}

}
