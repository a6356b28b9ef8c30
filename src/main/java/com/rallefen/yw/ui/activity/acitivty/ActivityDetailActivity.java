/*
 * Shows one event's details, found by the "_activity_id" intent extra, above a paged list of the
 * shares posted to it. loadListData fetches details and one page of shares off the UI thread. On
 * success it keeps the detail model and passes only the share list on through the inherited
 * message path, and showData then fills the header and enables the join and share controls. The
 * join button opens video recording, and the share icon opens a OnekeyShare dialog whose
 * completions reach mmHandler for analytics. Broadcasts reload the list or remove a deleted share
 * and may show a credits popup.
 */
package com.rallefen.yw.ui.activity.acitivty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.LoadingUpView;
import com.rallefen.framework.widget.gifview.GifView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.ActivityReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.media.MediaRecorderActivity;
import com.rallefen.yw.model.viewmodel.ActivityDetailModel;
import com.rallefen.yw.model.viewmodel.ActivityItemModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.dish.GalleryActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.adapter.SharedListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.copper.CropConfig;
import com.rallefen.yw.util.copper.CropInterface;
import com.rallefen.yw.util.copper.CropUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 活动分享详情
 */
public class ActivityDetailActivity extends ListRefreshActivity<SharedModel> implements CropInterface, View.OnClickListener {

    private static final int REQUESTCODE_BIND_MOBILE = 1000;

    /**
     * The one crop configuration, handed out by getCropConfig for the life of the activity.
     */
    private CropConfig mCropParams = new CropConfig();

    /**
     * What codes for mmHandler mean: LOAD_USERINFO_SUCCESS starts the camera capture and
     * DO_SHARE_COMPLETE logs the share platform; any other code, LOAD_USERINFO_FAILE included,
     * falls to the default branch.
     */
    private static final int LOAD_USERINFO_SUCCESS = 101;
    private static final int LOAD_USERINFO_FAILE = -101;
    private static final int DO_SHARE_COMPLETE = 104;

    /**
     * Created in initNormalView; null until then, which is why the broadcast handling checks it
     * before showing credits.
     */
    public CreditsView mCreditsView;

    private SharedListAdapter mListAdapter;

    private LoadingUpView mLoadingUpView;

    private Dialog mDialog;

    private View mHeaderInfoView;
    private ImageView mIVActiveImg;
    private TextView mTVActiveName;
    private TextView mTVActiveTime;
    private TextView mTVActiveDesc;
    private TextView mTVTakeInCount;
    private TextView mTVActiviteRuleTitle;
    private TextView mTVActiviteRuleContent;
    private LinearLayout mLLButtom;// 参加活动
    // 分享所用
    private OnekeyShare oks;

    /**
     * Share icon in the title bar; hidden by initTitle and initNetErrorView, shown only by
     * showData once details have loaded.
     */
    private ImageView mIVRight;

    /** 活动ID */
    private String mActivityId;

    /**
     * Null until the first successful load; showData does nothing while it is null, so no header
     * or buttons appear before data arrives.
     */
    private ActivityDetailModel mDetailModel;
    /**
     * The event item taken out of mDetailModel; read by the header, the join-button check, sharing
     * and the credits popup.
     */
    private ActivityItemModel mActivityModel;
    /**
     * Used instead of mIVActiveImg when the event has a GIF URL.
     */
    private GifView mGVAcitivityImg;

    /**
     * Built once in initVariables and reused for every static header image load.
     */
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Reads the activity id and builds the image options first, before the content view chosen
        // below is set up.
        initVariables();
        setIsShowNoDataView(false);
        setNormalLayoutId(R.layout.activity_detail_layout);
        setTitle(R.string.activity_detail);
        // Picks the normal or the network-error layout from connectivity at creation time.
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
        } else {
            setContentNetErrorView();
        }

    }

    @Override
    protected void showData(List<SharedModel> subListData) {
        if (mDetailModel != null) {
            // Page index 0 or 1 counts as the first page; only then is the header redrawn, and
            // later pages only add shares.
            if (getCurrentPageIndex() <= 1) {
                showActivityInfoData();
            }
            super.showData(subListData);
            mIVRight.setVisibility(View.VISIBLE);
            // The status check below always sets the visibility again, so the final state follows
            // status alone: "1" shows the join bar, and any other value, null included, hides it.
            if (!StringUtil.isNullOrEmpty(mActivityModel.get_is_out_date())
                    && !mActivityModel.get_is_out_date().equals("1")) {
                mLLButtom.setVisibility(View.VISIBLE);
            } else {
                mLLButtom.setVisibility(View.GONE);
            }
            if ("1".equals(mActivityModel.getStatus())) {
                mLLButtom.setVisibility(View.VISIBLE);
            } else {
                mLLButtom.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 显示活动详情基本信息
     */
    private void showActivityInfoData() {
        // A non-empty GIF URL selects the animated view and hides the static image with INVISIBLE,
        // which keeps its space in the layout; a decoding exception is only printed, so the views
        // keep their earlier visibility.
        if (mActivityModel.getImage_gif_url() != null && !mActivityModel.getImage_gif_url().isEmpty()) {
            try {
                mGVAcitivityImg.setGifImage(mActivityModel.getInStrem());
                float width = mGVAcitivityImg.getWidth();
                float height = mGVAcitivityImg.getWidth();
                mIVActiveImg.setVisibility(View.INVISIBLE);
                mGVAcitivityImg.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mIVActiveImg.setVisibility(View.VISIBLE);
            mGVAcitivityImg.setVisibility(View.INVISIBLE);
            // No GIF: the static image is loaded through ImageLoader with mOptions, so its
            // placeholder covers loading, empty URL and failure.
            ImageLoader.getInstance().displayImage(mActivityModel.getImage_url(), mIVActiveImg, mOptions);

        }
        mTVActiveName.setText(mActivityModel.getName());
        mTVActiveTime.setText(mActivityModel.getActivity_time_tip());
        mTVActiveDesc.setText(mActivityModel.getDesc());
        mTVActiviteRuleContent.setText(mActivityModel.getRule());

        // A count of null or "0" hides the label; a count of "12" shows "12人参与".
        if ("0".equals(mActivityModel.getMember_count()) || mActivityModel.getMember_count() == null) {
            mTVTakeInCount.setVisibility(View.GONE);
        } else {
            mTVTakeInCount.setVisibility(View.VISIBLE);
            mTVTakeInCount.setText(new StringBuilder(String.valueOf(mActivityModel.getMember_count())).append("人参与")
                    .toString());
        }
    }

    private void setListener() {
        mLLButtom.setOnClickListener(this);
        if (getRefreshListView() != null) {
            getRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The two positions before the data are taken by list headers, so position 2
                    // maps to item 0. For example, position 5 opens getListData().get(3). Taps on
                    // the headers or past the end of the data are ignored.
                    if (position - 2 < getListData().size() && position >= 2) {
                        SharedModel model = getListData().get(position - 2);
                        Intent intent = new Intent(ActivityDetailActivity.this, SharedDetailActivity.class);
                        // SharedDetailActivity gets the share id and the dish id of the tapped
                        // item.
                        intent.putExtra("_share_id", model.getMember_share_id());
                        intent.putExtra("_dish_id", model.getDish_id());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void initVariables() {
        mLoadingUpView = new LoadingUpView(this, true);
        if (getIntent() != null) {
            mActivityId = getIntent().getStringExtra("_activity_id");
        }
        // Decode options for the header image: inSampleSize 4 decodes at a quarter of the width
        // and height.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inSampleSize = 4;
        // Every case shows the same placeholder. Memory and disk caching are both off, so each
        // display decodes again, and RGB_565 uses two bytes per pixel.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dish_img_bg)
                // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.dish_img_bg) // 没有图片资源时的图片
                .showImageOnFail(R.drawable.dish_img_bg) // 加载失败时的图片
                .cacheInMemory(false) // 不使用内存缓存
                .cacheOnDisk(false) // 不使用外存缓存
                .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(opt)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: the bottom bar joins the event, and the title's right button
        // shares it.
        switch (v.getId()) {
        case R.id.ll_buttom:// 参加活动
            showSelectCameraDialog();
            break;
        case R.id.ll_title_with_back_title_btn_right:// 分享
            showShare();
            break;
        default:
            break;
        }
    }

    /**
     * 跳转到视频录制页面参加活动
     */
    public void showSelectCameraDialog() {
        // Joining goes straight to video recording, carrying the activity id so the recording can
        // be tied to this event.
        Intent intent_video = new Intent(ActivityDetailActivity.this, MediaRecorderActivity.class);
        intent_video.putExtra("_activity_id", mActivityId);
        startActivity(intent_video);
    }

    /** 跳转到拍照页面 **/
    private void jumpToCameraActivity() {
        // Camera capture under request code 123; the result comes back through onActivityResult to
        // CropUtils.
        Intent intent = CropUtils.buildCaptureIntent(CropUtils.buildUri());
        intent.putExtra("_activity_id", mActivityId);
        startActivityForResult(intent, 123);
    }

    @Override
    protected void initNetErrorView() {
        super.initNetErrorView();
        // Relies on initTitle having already assigned mIVRight.
        mIVRight.setVisibility(View.GONE);
    }

    @Override
    protected void initTitle(View currentView) {
        super.initTitle(currentView);
        // The text slot on the right is hidden in favour of the image share icon, which stays
        // hidden until showData runs.
        currentView.findViewById(R.id.tv_title_with_right).setVisibility(View.GONE);
        mIVRight = (ImageView) currentView.findViewById(R.id.iv_title_with_right);
        mIVRight.setBackgroundResource(R.drawable.fenxiang_button);
        mIVRight.setVisibility(View.GONE);
        // Clicks on the right title button reach onClick and its share case.
        currentView.findViewById(R.id.ll_title_with_back_title_btn_right).setOnClickListener(this);
    }

    @Override
    protected void setContentNormalView() {
        super.setContentNormalView();
    }

    @Override
    protected void initNormalView() {
        super.initNormalView();
        mCreditsView = new CreditsView(this);

        // Inflated without a parent and added to the list as a header further down.
        mHeaderInfoView = LayoutInflater.from(this).inflate(R.layout.activite_detail_info, null);
        mIVActiveImg = (ImageView) mHeaderInfoView.findViewById(R.id.iv_activity_img);
        mGVAcitivityImg = (GifView) mHeaderInfoView.findViewById(R.id.gf_acitivity_img);
        float rate = 1.8421053F;
        // 720 divided by 1.8421053 is about 390.86, which the int cast makes 390, so the GIF is
        // sized as 720 by 390.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(720, (int) (720.0 / rate));
        ViewUtil.setViewHeighWithScreenWidthByRate(mGVAcitivityImg, 720, (int) (720.0 / rate));
        mGVAcitivityImg.setShowDimension(720, (int) (720.0 / rate));

        // The hint view and the static image use a 525 by 285 proportion.
        ViewUtil.setViewHeighWithScreenWidthByRate(mHeaderInfoView.findViewById(R.id.iv_acitvity_hint), 525, 285);// 按比例设置大小
        ViewUtil.setViewHeighWithScreenWidthByRate(mIVActiveImg, 525, 285);// 按比例设置大小
        mTVActiveDesc = (TextView) mHeaderInfoView.findViewById(R.id.tv_activity_desc);
        mTVActiveName = (TextView) mHeaderInfoView.findViewById(R.id.tv_active_name);
        mTVActiveTime = (TextView) mHeaderInfoView.findViewById(R.id.tv_active_time);
        mTVTakeInCount = (TextView) mHeaderInfoView.findViewById(R.id.tv_takein_count);
        mTVActiviteRuleTitle = (TextView) mHeaderInfoView.findViewById(R.id.tv_activity_rule_title);
        mTVActiviteRuleContent = (TextView) mHeaderInfoView.findViewById(R.id.tv_activity_rule_content);

        // The join bar belongs to the normal layout, not to the header.
        mLLButtom = (LinearLayout) mNormalView.findViewById(R.id.ll_buttom);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        getRefreshListView().getRefreshableView().addHeaderView(mHeaderInfoView);
        // The adapter works on the same getListData() list that deleteLocalShare changes.
        mListAdapter = new SharedListAdapter(this, getListData(), 1);
        setAdapter(mListAdapter);

        // Must come after the views are found, because setListener uses mLLButtom and the list
        // view.
        setListener();
    }

    /**
     * Handles share and user-info results from this activity itself; a message with a null obj is
     * dropped whatever its code.
     */
    private Handler mmHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ActionResult actionResult = (ActionResult) msg.obj;
            if (actionResult != null) {
                switch (msg.what) {

                case LOAD_USERINFO_SUCCESS:
                    jumpToCameraActivity();
                    break;
                case DO_SHARE_COMPLETE:
                    if (actionResult.ResultObject != null) {
                        addStatisticsEvent(actionResult.ResultObject.toString());
                    }
                    break;
                default:
                    break;
                }
            }

        }

    };

    /**
     * Posts to this class's own mmHandler, which is separate from the inherited sendMessage that
     * loadListData uses.
     */
    protected void msendMessage(int what, Object obj) {
        Message msg = mmHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mmHandler.sendMessage(msg);
    }

    @Override
    protected void loadListData() {

        ActionProcessor action = new ActionProcessor();
        action.startAction(this, new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                // mDetailModel and mActivityModel are set before the message goes out, so showData
                // finds them. ResultObject is then replaced by the share list, and the list path
                // only ever receives shares.
                mDetailModel = (ActivityDetailModel) result.ResultObject;
                mActivityModel = mDetailModel.getIndex_activity_item();
                result.ResultObject = mDetailModel.getActivity_share_item();
                sendMessage(100, result);
            }

            @Override
            public void onError(ActionResult result) {
                // Failures go out as code -100 with the original result, and the fields from the
                // last successful load stay unchanged.
                sendMessage(-100, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Runs off the UI thread; the start index comes from the current page and the
                // fixed page size.
                return ActivityReq.instance().getActivityDetailInfo(mActivityId,
                        ConstantSet.getStartIndex(getCurrentPageIndex()), ConstantSet.getCount());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to CropUtils, which ends in one of the CropInterface callbacks
        // below.
        CropUtils.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onImageCropped(Uri uri) {// 得到裁剪好的图片
        // The cropped image URI goes to GalleryActivity together with the activity id.
        Intent intent = new Intent(ActivityDetailActivity.this, GalleryActivity.class);
        intent.putExtra("_activity_id", mActivityId);
        intent.setData(uri);
        startActivity(intent);
    }

    private void showShare() {
        // Not silent, no preset platform, and the rendered header image is shared instead of a
        // path or URL.
        initShareSdk(false, null, true);
        oks.show(this);
    }

    /**
     * initShareSdk:初始化并设置分享参数
     * 
     * @param silent
     *            :true此方法不会弹出dialog
     * @param platform
     *            :分享平台
     * @param ifShowView
     *            为true时分享活动图片视图
     */
    private void initShareSdk(boolean silent, String platform, boolean ifShowView) {
        // One OnekeyShare is reused, and every field is set again on each call. mDetailModel must
        // be loaded, which holds because the share icon only appears after showData.
        if (oks == null) {
            oks = new OnekeyShare();
        }
        // The link is the web app base URL followed by "activityDetail/" and the activity id.
        String webUrl = new StringBuilder(String.valueOf(ServerAPIConstant.getWebAppUrl())).append("activityDetail/")
                .append(mDetailModel.getIndex_activity_item().getActivity_id()).toString();
        // 标题
        oks.setTitle(new StringBuilder("").append(mDetailModel.getIndex_activity_item().getName()).toString());
        // 标题链接
        oks.setTitleUrl(webUrl);
        // 分享文本
        oks.setText(new StringBuilder("我在 @因味-美食分享 参加了 ")
                .append(mDetailModel.getIndex_activity_item().getName()).append(" 你也来下载参加吧").append(webUrl)
                .toString());
        if (ifShowView) {
            oks.setViewToShare(mIVActiveImg);
        } else {
            oks.setImagePath("setImagePath");
            oks.setImageUrl("setImageUrl");
        }
        oks.setUrl(webUrl);
        // 分享此内容的网站名称
        oks.setSite("活动详情");
        // 分享此内容的网站地址
        oks.setSiteUrl(webUrl);
        // Only a completed share is reported. The platform name is wrapped in an ActionResult
        // because mmHandler drops messages whose obj is null. Errors and cancels do nothing.
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                ActionResult actionResult2 = new ActionResult();
                actionResult2.ResultObject = platform.getName();
                msendMessage(DO_SHARE_COMPLETE, actionResult2);
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
            }
        });
        oks.setSilent(silent);
        oks.setShareFromQQAuthSupport(false);
        // With no platform given, the user picks one in the dialog.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setDialogMode();
    }

    @Override
    public boolean ismIsUseBroadcase() {
        // Turns on broadcast delivery to processBroadReceiver.
        return true;
    }

    @Override
    public void onImageCanceled() {

    }

    @Override
    public void onImageFailed(String arg0) {
    }

    @Override
    public CropConfig getCropConfig() {
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Reloads after the base class has done its own refresh work.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        loadListData();
    }

    /**
     * Removes the first share with a matching id and refreshes the adapter. The loop stops right
     * after the removal, so the shifted indices are never read. If nothing matches, nothing
     * changes.
     */
    public void deleteLocalShare(String share_id) {
        int size = getListData().size();
        for (int i = 0; i < size; i++) {
            SharedModel m = getListData().get(i);
            if (share_id.equals(m.getMember_share_id())) {
                getListData().remove(i);
                if (getAdapter() != null) {
                    getAdapter().notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Override
    protected void processBroadReceiver(String intentAction, Object arg1) {
        if (intentAction != null && intentAction.equals("refresh_activity_detail")) {// 刷新列表
            // -1 in the "credits" preference means no pending award. The value is shown once and
            // then reset to -1, so each award pops up only once.
            int newCredits = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
            if (newCredits != -1 && mCreditsView != null) {
                mCreditsView.show(ConstantSet.CREDIT_SHARE.getHintText(), mActivityModel.getActivity_point()
                        + newCredits);
                SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
            }
            // Goes back to page 1 and opens the pull-down header, which reloads the first page and
            // with it the header data.
            setPageIndex(1);
            getRefreshListView().setHeaderVisible(true);// 对该列表进行下拉刷新
        } else if (!StringUtil.isNullOrEmpty(intentAction) && intentAction.equals("delete_share")) {// 删除分享
            if (arg1 != null) {
                // UserMgr reads both the share id and the deleted-by-self flag out of the
                // broadcast string.
                String share_id = UserMgr.getDeleteShareId((String) arg1);
                boolean isDeleteBySelf = UserMgr.getDeleteBySelf((String) arg1);
                // When an admin deleted someone else's share, only a toast is shown; otherwise any
                // pending credits are shown. In both cases the share is removed locally.
                if (!isDeleteBySelf && UserMgr.isAdmin()) {
                    toast(getString(R.string.toast_delete_by_admin));
                } else {
                    int newCredits = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
                    if (newCredits != -1 && mCreditsView != null) {
                        mCreditsView.show(ConstantSet.CREDIT_SHARE.getHintText(), newCredits);
                        SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
                    }
                }
                deleteLocalShare(share_id.toString());
            }
        }
    }

    /**
     * 统计友盟分享事件
     * 
     * @param name
     *            分享平台名称
     */
    private void addStatisticsEvent(String name) {
        // Empty names are ignored, and platforms outside these five log no event.
        if (StringUtil.isNullOrEmpty(name)) {
            return;
        }
        if (name.equals(QQ.NAME)) {
            MobclickAgent.onEvent(this, getString(R.string.activitydetail_share_qq));
        } else if (name.equals(QZone.NAME)) {
            MobclickAgent.onEvent(this, getString(R.string.activitydetail_share_qqzone));
        } else if (name.equals(SinaWeibo.NAME)) {
            MobclickAgent.onEvent(this, getString(R.string.activitydetail_share_sina));
        } else if (name.equals(Wechat.NAME)) {
            MobclickAgent.onEvent(this, getString(R.string.activitydetail_share_wechat));
        } else if (name.equals(WechatMoments.NAME)) {
            MobclickAgent.onEvent(this, getString(R.string.activitydetail_share_wechatmoments));
        }

    }

    @Override
    public String statisticsName() {
        // The screen name used by the statistics hooks, which isOpenStatistics turns on.
        return getString(R.string.activity_detail_activity);
    }

    @Override
    public boolean isOpenStatistics() {
        return true;
    }

}
