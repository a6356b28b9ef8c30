/*
 * Shows a member's profile header (avatar, name, gender or edit flag, grade, points and fan,
 * share, award and subscribe counts) and sends taps on those views to other screens or to a
 * follow/unfollow request. Its state comes from two places. onCreate reads the fragment arguments
 * and the local login, and setMemberPageInfoModel supplies the member model that refreshUserInfo
 * then draws. Background work runs through ActionProcessor, whose callbacks post results with
 * sendMessage to mHandler, so view updates after a load or follow happen in handleMessage.
 * mIsToMainCenter marks the main-screen profile, which also caches the model and avatar URL in
 * shared preferences and restores them in initViews.
 */
package com.rallefen.yw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.ServerAPIConstant;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberPageInfoModel;
import com.rallefen.yw.model.viewmodel.UserViewModel;
import com.rallefen.yw.ui.activity.WebViewActivity;
import com.rallefen.yw.ui.activity.user.AccountSettingActivity;
import com.rallefen.yw.ui.activity.user.LoginActivity;
import com.rallefen.yw.ui.activity.user.UserAwardActivity;
import com.rallefen.yw.ui.activity.user.UserFansActivity;
import com.rallefen.yw.ui.activity.user.UserSharedActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.YWBase64;

public class UserInfoFragment extends YWFragmentBase implements View.OnClickListener{

    private static final String TAG = "MyCenterFragment";
    private DisplayImageOptions mOptions;
    private ImageView mIvUserImg;
    private TextView mTvUserName;
    private RelativeLayout mRLUserIcon;
    /**
     * Local user info, read in initVariables and again in setMemberPageInfoModel; initViews uses
     * it to fill the name and avatar before any member model is drawn.
     */
    private UserViewModel mUserModel;
    private Activity mActivity;
    private PopupWindow mPopupWindow;

    /**
     * Passed to every avatar displayImage call in notifyUserInfo and initViews; stays null unless
     * setOnUserIconInflateFinish is called first.
     */
    private SimpleImageLoadingListener mSimpleImageLoadingListener;

    //用户获奖，点赞数量，粉丝数量，关注数量，分享数量
    private TextView mTvSharedCount,mTvConcernCount,mTvFansCount,mTvLikeCount;
    /**
     * Model of the viewed member, null until setMemberPageInfoModel or the preference cache in
     * initViews sets it; showBigImage and the jump methods read it directly, so they expect it to
     * be set.
     */
    private MemberPageInfoModel mMemberPageInfo;

    private TextView mTVGrade,mTVGradeCount;
    private ImageView mIVGradeDesc;


    public void setOnUserIconInflateFinish(SimpleImageLoadingListener listener){
        mSimpleImageLoadingListener = listener;
    }

    /**
     * 读取本地获取信息完成后，填充控件
     * @param account
     * @param sex
     * @param ico
     */
    private void notifyUserInfo(String account,String sex,String ico){
        // Passing true leaves the avatar as it is; only false swaps in the login drawable.
        switchUserInfoViews(true);
        mTvUserName.setText(account);

        //如果是查看他人主页，则刷新其性别图标
        if(!mIsCurrentMember){
            // Gender codes: "1" shows the male flag, "0" the female flag, and "2" or empty hides
            // it. Any other value leaves the flag unchanged. For the own profile this block is
            // skipped, so the flag keeps the edit icon set in initHeader.
            if (StringUtil.isNullOrEmpty(sex) || sex.equals("2")) {
                mIvEditFlag.setVisibility(View.GONE);
            } else {
                if ("1".equals(sex)) {
                    mIvEditFlag.setVisibility(View.VISIBLE);
                    mIvEditFlag.setBackgroundResource(R.drawable.other_center_sex_flag_male);
                } else if ("0".equals(sex)) {
                    mIvEditFlag.setVisibility(View.VISIBLE);
                    mIvEditFlag.setBackgroundResource(R.drawable.other_center_sex_flag_female);
                }
            }
        }

        // With mOptions an empty URI or a failed load shows the default avatar drawable instead of
        // an image.
        ImageLoader.getInstance().displayImage(ico, mIvUserImg, mOptions, mSimpleImageLoadingListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated with mActivity and no parent, so onCreate (initVariables) must have run first;
        // the container argument is not used.
        View layout = View.inflate(mActivity, R.layout.account_center_user_layout, null);
        
        //初始化头部上面的小部件
        initHeader(layout);

        // initHeader must come first, because initViews and setListener use the view fields it
        // assigns.
        initViews();

        setListener();

        return layout;
    }

    /** 是否为主界面的个人中心（为true时隐藏关注按钮） */
    private boolean mIsToMainCenter;
    /**
     * 初始化头部上面的小部件
     * @param layout
     */
    private void initHeader(View layout) {
        mTvConcern = (TextView) layout.findViewById(R.id.tv_concern);

        mIvUserImg = (ImageView)  layout.findViewById(R.id.iv_user_icon);
        mRLUserIcon = (RelativeLayout) layout.findViewById(R.id.rl_user_icon);

        mTVGrade = (TextView)layout.findViewById(R.id.tv_grade);
        mTVGradeCount = (TextView)layout.findViewById(R.id.tv_grade_count);
        mIVGradeDesc = (ImageView)layout.findViewById(R.id.iv_grade_desc);
        mIvEditFlag = (ImageView)layout.findViewById(R.id.iv_user_icon_right_flag);
        mTvUserName = (TextView)layout.findViewById(R.id.tv_member_name);

        mTvSharedCount = (TextView)layout.findViewById(R.id.tv_shared_count);
        mTvConcernCount = (TextView)layout.findViewById(R.id.tv_concern_count);
        mTvFansCount = (TextView)layout.findViewById(R.id.tv_fans_count);
        mTvLikeCount = (TextView)layout.findViewById(R.id.tv_like_count);

        // The subscribe button is hidden on the main-screen profile or when the argument member id
        // equals the local member id, and shown otherwise. On the main screen the name is cleared
        // until initViews or refreshUserInfo fills it.
        if(mIsToMainCenter){
            mTvUserName.setText("");
            mTvConcern.setVisibility(View.INVISIBLE);
        }else if(mMember != null && mMember.equals(UserMgr.getLocalMemberId())){
            mTvConcern.setVisibility(View.INVISIBLE);
        } else {
            mTvConcern.setVisibility(View.VISIBLE);
        }
        
        // The own profile shows an edit icon next to the avatar; notifyUserInfo changes this flag
        // only for other members.
        if(mIsCurrentMember){
            mIvEditFlag.setBackgroundResource(R.drawable.my_center_flag_edit_user_info);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void loadData() {

    }

    /**
     * Runs only for the main-screen profile when the local account name and image are both
     * non-empty. It shows them, then restores the model saved by refreshUserInfo under
     * "MemberPagerInfoModel" so the counts appear before fresh data arrives; with nothing cached,
     * showNum does nothing.
     */
    private void initViews(){
        if(mIsToMainCenter && mUserModel != null && mUserModel.UserInfo != null && !StringUtil.isNullOrEmpty(mUserModel.UserInfo.getUserAccount()) &&
                !StringUtil.isNullOrEmpty(mUserModel.UserInfo.getUserImage())){
            mTvUserName.setText(mUserModel.UserInfo.getUserAccount());
            ImageLoader.getInstance().displayImage(mUserModel.UserInfo.getUserImage(), mIvUserImg, mOptions, mSimpleImageLoadingListener);
            if (mActivity != null) {
                mMemberPageInfo = SharedPreferenceUtil.getObject(mActivity, "MemberPagerInfoModel", MemberPageInfoModel.class);
                showNum();
            }
        }
    }
    
    


    /**是否已经关注*/
    private boolean mIsCorcner = false;
    private TextView mTvConcern;
    private ImageView mIvEditFlag;
    /**
     * 跟新是否关注的状态
     * @param isConcern
     */
    public void notifyConcernStatus(boolean isConcern){
        // When followed, the label is the mutual text if the model says the member also follows
        // back (isBeSubscribe), and the one-way text otherwise. When not followed, it shows the
        // not-followed text and background.
        if(isConcern){
            //如果查看的他家的粉丝列表，则显示对方状态
            if(mMemberPageInfo != null && mMemberPageInfo.isBeSubscribe()){
                mTvConcern.setText(getString(R.string.subscribe_both));
            }else{
                mTvConcern.setText(getString(R.string.subscribe_u_only));
            }
            mTvConcern.setBackgroundResource(R.drawable.fans_yiguanzhu);
        }else{
            mTvConcern.setText(getString(R.string.no_subscribe));

            mTvConcern.setBackgroundResource(R.drawable.user_center_weiguanzhu);
        }
    }
    /**显示粉丝、分享、获奖和关注数(总数)*/
    public void showNum() {
        // Each count is formatted into its string resource; with a null model the views keep their
        // previous text.
        if (mMemberPageInfo != null) {
            mTvFansCount.setText(getString(R.string.text_fans, mMemberPageInfo.getFans_sum()));
            mTvSharedCount.setText(getString(R.string.text_shared, mMemberPageInfo.getShare_sum()));
            mTvLikeCount.setText(getString(R.string.text_award, mMemberPageInfo.getAward_sum()));
            mTvConcernCount.setText(getString(R.string.text_concern, mMemberPageInfo.getSubscribe_sum()));
        }
    }

    /**
     * Needs a non-null mMemberPageInfo. The level string is converted with StringUtil.toDigit to
     * pick the grade icon, and the points get "积分" appended, so a value of 120 shows as "120积分".
     */
    private void notifyGradeView(){
        int lv = StringUtil.toDigit(mMemberPageInfo.getLevel());
        mTVGrade.setText(mMemberPageInfo.getMember_level_name());
        mTVGrade.setCompoundDrawablesWithIntrinsicBounds(null,null, UserMgr.getGradeImageDrawable(lv),null);
        mTVGradeCount.setText(new StringBuilder(String.valueOf(mMemberPageInfo.getMember_points())).append("积分").toString());
    }

    /**
     * Redraws everything from mMemberPageInfo. Call it after setMemberPageInfoModel and after the
     * views exist. notifyGradeView needs the model, so it runs only when the model is non-null.
     */
    public void refreshUserInfo() {
        //is_subscribe：是否关注[注：true为关注/false为未关注]
        notifyConcernStatus(mIsCorcner);
        // Saved only for the main-screen profile; initViews reads this entry back on the next view
        // creation.
        if (mIsToMainCenter && mMemberPageInfo != null && getMainActivity() != null) {
            SharedPreferenceUtil.saveObject(getMainActivity(), "MemberPagerInfoModel", mMemberPageInfo);
        }
        if (mMemberPageInfo != null) {
            notifyGradeView();
        }
        showNum();
        if (mMemberPageInfo != null) {
            // The member name arrives Base64-encoded and is decoded with YWBase64; gender and icon
            // URL are passed on unchanged.
            notifyUserInfo(YWBase64.decodeToString(mMemberPageInfo.getMember_name()), mMemberPageInfo.getGender(), mMemberPageInfo.getIco());
        }

        //缓存头像地址
        if(mIsToMainCenter && mMemberPageInfo != null && !StringUtil.isNullOrEmpty(mMemberPageInfo.getIco())){
            // The avatar URL is stored under key "ico" in the "com.rallefen.system.sessionstates"
            // preferences, and only when it is non-empty.
            SharedPreferenceUtil.saveValue(mActivity, "com.rallefen.system.sessionstates",
                    "ico", mMemberPageInfo.getIco());
        }
    }
    
    public MemberPageInfoModel getMemberPageInfoModel(){
        return mMemberPageInfo;
    }
    
    /**
     * Does not touch the views; call refreshUserInfo afterwards. It re-reads the local user and
     * member id, so a login since onCreate is taken into account. mIsCorcner follows isSubscribe
     * (false for a null model), and mIsCurrentMember is true only when the model's member_id is
     * non-empty and equals the local id.
     */
    public void setMemberPageInfoModel(MemberPageInfoModel memberPageInfoModel){
        mMemberPageInfo = memberPageInfoModel;
        mIsCorcner = (mMemberPageInfo == null ? false : mMemberPageInfo.isSubscribe());
        mUserModel = UserReq.instance().getLocalUserInfo();
        mCurrentLocalMemberId = UserMgr.getLocalMemberId();
        if(mMemberPageInfo!= null && !StringUtil.isNullOrEmpty(memberPageInfoModel.getMember_id()) && 
                mCurrentLocalMemberId.equals(memberPageInfoModel.getMember_id())){
            mIsCurrentMember = true;
        }else{
            mIsCurrentMember = false;
        }
    }

    /**是否当前登录的用户*/
    private boolean mIsCurrentMember;
    /**
     * 显示大图
     */
    private void showBigImage(){
        // Builds a popup that shows the viewed member's avatar large.
        View mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_popupwindow, null);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Both sides come from size.x, so the image is a square as wide as the screen; on a
        // 1080-pixel-wide display it is 1080 by 1080.
        int height = size.x;
        final ImageView img = (ImageView) mView.findViewById(R.id.img_big_pop);
        img.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        mPopupWindow = new PopupWindow(mView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.alpha_black));
        // An alpha of 20 out of 255 leaves the black background almost fully transparent.
        mPopupWindow.getBackground().setAlpha(20);
        mPopupWindow.setAnimationStyle(R.style.my_center_usericon_Popwindow_anim_style);
        // Any touch on the popup content dismisses it; returning false does not consume the event.
        mView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.dismiss();
                return false;
            }
        });
        View parent = mActivity.getWindow().getDecorView();
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        // Loads the model's ico, so it needs mMemberPageInfo; the listener sets the loaded bitmap
        // on img once it arrives.
        ImageLoader.getInstance().displayImage(mMemberPageInfo.getIco(), img, mOptions,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view,Bitmap loadedImageArg) {
                if(loadedImageArg != null){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inPurgeable = true;
                    img.setImageBitmap(loadedImageArg);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id; every id handled here is registered in setListener.
        switch (v.getId()) {
        //头像
        case R.id.rl_user_icon:
            //查看自己头像
            if((mCurrentLocalMemberId.equals("0") || mCurrentLocalMemberId.equals(UserMgr.getLocalMemberId())) && (!StringUtil.isNullOrEmpty(mCurrentLocalMemberId))
                    && !(mMemberPageInfo != null && !StringUtil.isNullOrEmpty(mMemberPageInfo.getMember_id())
                            && !mMemberPageInfo.getMember_id().equals(UserMgr.getLocalMemberId()))){
                // Reached for the local user's own avatar: mCurrentLocalMemberId is non-empty and
                // either "0" or the current local id, and the model does not name a different
                // member. When logged in (local id non-empty and not "0"), account settings open
                // through the parent fragment with request code 1000, so the parent receives the
                // result. Otherwise the login screen opens from this fragment with
                // REQUEST_CODE_LOGIN.
                if(!StringUtil.isNullOrEmpty(UserMgr.getLocalMemberId()) && !UserMgr.getLocalMemberId().equals("0")){
                    Intent intent = new Intent(mActivity, AccountSettingActivity.class);
                    getParentFragment().startActivityForResult(intent, 1000);
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }else{
                //查看他人头像是进行大图展示
                showBigImage();

            }
            break;
            //关注
        case R.id.tv_concern:
            // The request direction depends on the current mIsCorcner value.
            doConcern();
            break;
        //积分
        case R.id.tv_grade_count:
            // Both grade views open the same points help page.
            jumpToWebViewActivity();
            break;
        case R.id.iv_grade_desc:
            jumpToWebViewActivity();

            break;
        //分享
        case R.id.tv_shared_count:
            // The four count jumps read member_id from mMemberPageInfo, so the model must already
            // be set.
            jumpToUserSharedActivity();
            break;
        case R.id.tv_fans_count:
            jumpToUserFansActivity();
            break;
        case R.id.tv_concern_count:
            jumpToUserConcern();
            break;
        case R.id.tv_like_count:
            jumpToUserAwardActivity();
            break;

        default:
            break;
        }
    }
    
    /**
     * 跳转到浏览器显示积分规则界面
     */
    private void jumpToWebViewActivity() {
        // Passes the points help URL as "url" and the grade_help string resource as "grade_help".
        Intent intent = new Intent(getActivity(),WebViewActivity.class);
        intent.putExtra("url", ServerAPIConstant.getPointHelpUrl());
        intent.putExtra("grade_help", getResources().getString(R.string.grade_help));
        startActivity(intent);
    }
    
    /**
     * 跳转到获奖界面
     */
    private void jumpToUserAwardActivity() {
        Intent intent = new Intent(getActivity(), UserAwardActivity.class);
        intent.putExtra("member_id", mMemberPageInfo.getMember_id());
        startActivity(intent);
    }
    
    /**
     * 跳转到我关注的人界面
     */
    private void jumpToUserConcern() {
        Intent intent = new Intent(getActivity(), UserFansActivity.class);
        intent.putExtra("member_id", mMemberPageInfo.getMember_id());
        // Opens the same activity as the fans list; the USER_DISPLAY_TYPE extra selects the
        // subscribe list instead.
        intent.putExtra("USER_DISPLAY_TYPE", "USER_DISPLAY_TYPE_CONCERN");
        startActivity(intent);
    }
    
    /**
     * 跳转到我的粉丝界面
     */
    private void jumpToUserFansActivity() {
        Intent intent = new Intent(getActivity(), UserFansActivity.class);
        intent.putExtra("member_id", mMemberPageInfo.getMember_id());
        intent.putExtra("USER_DISPLAY_TYPE", "USER_DISPLAY_TYPE_FANS");
        startActivity(intent);
    }
    
    /**
     * 跳转到分享界面
     */
    private void jumpToUserSharedActivity() {
        Intent intent = new Intent(getActivity(), UserSharedActivity.class);
        intent.putExtra("member_id", mMemberPageInfo.getMember_id());
        startActivity(intent);
    }

    /**
     * Request code for the login screen opened from an avatar tap.
     */
    private static final int REQUEST_CODE_LOGIN = 200;

    /**
     * true does nothing; false, sent on a failed user load, resets the avatar to the login
     * drawable.
     */
    private void switchUserInfoViews(boolean flag){
        if(!flag){
            mIvUserImg.setImageResource(R.drawable.denglu);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariables reads the arguments and sets mActivity, which onCreateView relies on.
        initVariables();
    }

    /** 当前用户的memberId  */
    private String mCurrentLocalMemberId;
    /** member_id  */
    private String mMember;

    /**
     * 初始化变量
     */
    private void initVariables() {

        // The same placeholder is used while loading, for an empty URI and on failure; images are
        // cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.touxiang_gerenzhongxin)
                .showImageForEmptyUri(R.drawable.touxiang_gerenzhongxin).showImageOnFail(R.drawable.touxiang_gerenzhongxin)
                .cacheInMemory(true).cacheOnDisk(true).build();
        mUserModel = UserReq.instance().getLocalUserInfo();
        mCurrentLocalMemberId = UserMgr.getLocalMemberId();
        Bundle bundle = getArguments();
        if(bundle != null){
            // "_login_member_id" is the member being viewed, and "jump_from" true marks the
            // main-screen profile.
            mMember = bundle.getString("_login_member_id");
            mIsToMainCenter = bundle.getBoolean("jump_from");
        }


        // A missing or empty id becomes "0", so the equals call below always has a receiver.
        if(StringUtil.isNullOrEmpty(mMember)){
            mMember = "0";
        }

        // Only ever sets true here; otherwise the field keeps false until setMemberPageInfoModel
        // overwrites it.
        if(mMember.equals(mCurrentLocalMemberId)){
            mIsCurrentMember = true;
        }
        // Cached for inflation, ActionProcessor and the popup; getActivity is already attached
        // when onCreate runs.
        mActivity = getActivity();
    }
    
    private void setListener() {
        mRLUserIcon.setOnClickListener(this);
        mTvConcern.setOnClickListener(this);
        mIVGradeDesc.setOnClickListener(this);
        mTVGradeCount.setOnClickListener(this);
        mTvSharedCount.setOnClickListener(this);
        mTvConcernCount.setOnClickListener(this);
        mTvFansCount.setOnClickListener(this);
        mTvLikeCount.setOnClickListener(this);
    }
    
    /**
     * Positive codes mark success and negative codes mark failure; DO_CONCERN_FAILE is received
     * but changes no view.
     */
    private final static int LOAD_USERINFO_SUCCESS = 100;
    private final static int LOAD_USERINFO_FAILE = -100;

    private final static int DO_CONCERN_SUCCESS = 103;
    private final static int DO_CONCERN_FAILE = -103;

    /**
     * Built without a Looper argument, so the Handler runs handleMessage on the thread that
     * created the fragment.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {

            ActionResult result = (ActionResult)msg.obj;
            // Drops messages with no result or arriving after the fragment has left its activity,
            // so detached views are never updated.
            if(result == null || getActivity() == null || !isAdded()){
                return ;
            }

            UserViewModel model;
            switch (msg.what) {
                case LOAD_USERINFO_SUCCESS:
                    // 登录成功
                    model = (UserViewModel)result.ResultObject;
                    // The sex value is turned into a string so notifyUserInfo can compare it with
                    // the "0", "1" and "2" codes; the big icon is used as the avatar.
                    notifyUserInfo(model.UserInfo.getUserAccount(), model.UserInfo.getSex()+"", model.UserInfo.getBigIcon());

                    break;
                case LOAD_USERINFO_FAILE:
                    switchUserInfoViews(false);
                    break;
                case DO_CONCERN_SUCCESS:
                    // The follow state flips only on success, so a failed request keeps the
                    // previous label.
                    mIsCorcner = !mIsCorcner;
                    notifyConcernStatus(mIsCorcner);
                    break;
                case DO_CONCERN_FAILE:
                    break;

                default:
                    break;
            }
        };
    };
    
    /**
     * 获取当前用户信息
     */
    public void loadUserInfo(){
        // Without a network nothing is started and no failure message is posted.
        if(NetUtil.isNetworkAvailable()) {
            ActionProcessor actionProcessor = new ActionProcessor();
            actionProcessor.startAction(mActivity, new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(0, LOAD_USERINFO_SUCCESS, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(0, LOAD_USERINFO_FAILE, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    ActionResult result = new ActionResult();
                    result.ResultCode = "1";
                    result.ResultObject = UserReq.instance().getLocalUserInfo();
                    return result;
                }
            });
        }
    }
    
    /**
     * 通过自动登录从网络获取当前用户信息
     */
    public void loadUserInfoFromNet(){
        // Same flow as loadUserInfo, but the background step calls UserReq.autoLogin.
        if(NetUtil.isNetworkAvailable()){
            ActionProcessor actionProcessor = new ActionProcessor();
            actionProcessor.startAction(mActivity, new IActionListener() {

                @Override
                public void onSuccess(ActionResult result) {
                    sendMessage(0, LOAD_USERINFO_SUCCESS, result);
                }

                @Override
                public void onError(ActionResult result) {
                    sendMessage(0, LOAD_USERINFO_FAILE, result);
                }

                @Override
                public ActionResult onAsyncRun() {
                    ActionResult result = UserReq.instance().autoLogin();
                    // A failed auto-login (any code but "1" and "3") is normalised to "0" and
                    // clears the login status; "3" goes on to the login screen.
                    if (!"1".equals(result.ResultCode) && !"3".equals(result.ResultCode)) {
                        result.ResultCode = "0";
                        //结果码不为1或3时，清除登录状态
                        UserMgr.setLoginStatus(false);
                    }
                    return result;
                }
            });
        }
    }


    /**
     * 关注
     */
    private void doConcern(){
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.startAction(mActivity, new IActionListener() {

            @Override
            public void onSuccess(ActionResult result) {
                sendMessage(0, DO_CONCERN_SUCCESS, result);
            }

            @Override
            public void onError(ActionResult result) {
                sendMessage(0, DO_CONCERN_FAILE, result);
            }

            @Override
            public ActionResult onAsyncRun() {
                // Sends 0 when already following and 1 when not, against mMember from the
                // arguments; the success handler then flips mIsCorcner to match.
                return MemberReq.instance().doConcern(mMember, mIsCorcner ? 0:1);
            }
        });
    }

    /**
     * type goes into arg2, which handleMessage never reads; every caller passes 0.
     */
    protected void sendMessage(int type, int what, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.arg2 = type;
        mHandler.sendMessage(msg);
    }
}
