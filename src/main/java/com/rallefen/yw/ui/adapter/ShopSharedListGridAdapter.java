/*
 * Shows shared dish posts in a two-column grid, binding each SharedModel's photo, poster avatar
 * and name, dish, shop, time and award count into a recycled Holder. getView tags the clickable
 * child views with the row position, and the award container also with its Holder, so the single
 * onClick can find the model. Clicks open the poster's page, the shop or the share detail, or
 * toggle an award. A toggle changes the model and views at once, then doAward sends the request
 * through ActionProcessor and routes the outcome to mHandler, which undoes the toggle on failure.
 * Shop-name and award clicks also log an analytics event whose text depends on the activity type
 * passed in.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.dish.NoShopShareListActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * mDataList is the caller's list itself, so award toggles change its models in place and every
 * lookup reads them back by position.
 */
public class ShopSharedListGridAdapter extends BaseAdapter implements View.OnClickListener {
    private final static String TAG = "SharedListGridAdapter";

    private List<SharedModel> mDataList;
    private Activity mActivity;
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mUserIconOptions;
    /**
     * Message codes for award request results; on success the change already shown stands, so only
     * failure needs handling.
     */
    private static final int DO_AWARD_SUCCESS = 100;
    private static final int DO_AWARD_FAILE = -100;
    private boolean isFirst;
    /**
     * Picks the analytics label prefix in getAnalysizeByActivityType; values without a case give
     * an empty prefix.
     */
    private int mActivityType;
    /**
     * Created once per adapter and reused to show credit gains or losses on every award toggle.
     */
    public CreditsView mCreditsView;

    public ShopSharedListGridAdapter(Activity activity, List<SharedModel> dataList, int activityType) {
        this.mActivityType = activityType;
        mActivity = activity;
        mDataList = dataList;

        // Decoding options handed to the loader for dish photos: inSampleSize 4 decodes at a
        // quarter of the width and height, e.g. a 2000x1600 image becomes 500x400, and inPurgeable
        // marks the pixels as reclaimable under memory pressure.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inSampleSize = 4;
        mCreditsView = new CreditsView(activity);

        // Dish photos show the same background drawable while loading, for an empty URI and on
        // failure, are cached in memory and on disk, decoded as RGB_565 with the options above,
        // and cleared before each load so a recycled cell doesn't keep showing the previous row's
        // photo.
        mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.dish_img_bg) // 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.dish_img_bg)// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.dish_img_bg) // 设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
        .resetViewBeforeLoading(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .decodingOptions(opt)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();// 构建完成

        // Avatars fall back to the default head drawable for an empty URI or a failure and are
        // drawn with corners rounded at radius 4.
        mUserIconOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.touxiang_list_default)
        .showImageOnFail(R.drawable.touxiang_list_default)
        .cacheInMemory(true)
        .resetViewBeforeLoading(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(4))
        .build();
    }

    /**
     * Type 1 logs an award click and type 4 a shop-name click, each formatted with the
     * activity-type prefix; any other type leaves the event text empty.
     */
    private void addMobClickEventByType(int type){
        String analysizeHead = getAnalysizeByActivityType();
        String eventContent = "";
        switch (type) {
        case 1:
            eventContent = mActivity.getString(R.string.adapter_on_award_click, analysizeHead);
            break;
        case 4:
            eventContent = mActivity.getString(R.string.adapter_on_shop_click, analysizeHead);
            break;
        default:
            break;
        }
        MobclickAgent.onEvent(mActivity, eventContent);
    }

    /**
     * Maps mActivityType to a label string; 3 and 4 share one label, and unlisted types return an
     * empty string.
     */
    private String getAnalysizeByActivityType() {
        String analysizeHead = "";
        switch (mActivityType) {
        case 3:
        case 4:
            analysizeHead = mActivity.getString(R.string.adapter_header_label);
            break;
        case 5:
            analysizeHead = mActivity.getString(R.string.adapter_header_ranking);
            break;
        case 6:
            analysizeHead =  mActivity.getString(R.string.adapter_header_discover);
            break;
        case 7:
            analysizeHead =  mActivity.getString(R.string.adapter_header_lastest);
            break;
        case 8:
            analysizeHead =  mActivity.getString(R.string.adapter_header_relative);
            break;
        case 9:
            analysizeHead =  mActivity.getString(R.string.adapter_header_shop_detail);
            break;
        case 11:
            analysizeHead =  mActivity.getString(R.string.adapter_header_my_center_award);
            break;
        case 12:
            analysizeHead =  mActivity.getString(R.string.adapter_header_search_result);
            break;
        default:
            break;
        }
        return analysizeHead;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The top spacer shows only on the first row (positions 0 and 1 of the two columns); the
     * bottom spacer shows where the row index position/2 equals getCount()/2, e.g. for 5 items
     * only position 4, the lone cell of the third row.
     */
    private void initTopAndBottomPadding(int position, Holder holder) {
        if(position < 2){
            holder.mViewTopPadding.setVisibility(View.VISIBLE);
        }else{
            holder.mViewTopPadding.setVisibility(View.GONE);
        }

        int columnCount = getCount()/2;
        if(position/2 == columnCount){
            holder.mViewBottomPadding.setVisibility(View.VISIBLE);
        }else{
            holder.mViewBottomPadding.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // With a null parent, the item root's layout_ parameters are not applied when
            // inflating.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.shop_shared_list_grid_item, null, false);
            holder.mRLDishImg = (RelativeLayout) convertView.findViewById(R.id.rl_dish_img);
            holder.mTVDishName = (TextView) convertView.findViewById(R.id.tv_dish_name);
            holder.mTVShopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.mTVTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mIVDishImg = (ImageView) convertView.findViewById(R.id.iv_dish_img);
            ViewUtil.setHeightWithScreenWidth(holder.mIVDishImg, 0.5f);
            ViewUtil.setHeightWithScreenWidth(holder.mRLDishImg, 0.5f);
            holder.mBtnAward = (Button) convertView.findViewById(R.id.btn_award);
            holder.mLlAward = (LinearLayout) convertView.findViewById(R.id.ll_btn_award);
            holder.mProgressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
            holder.mIvUserImg = (ImageView) convertView.findViewById(R.id.iv_user_icon);
            holder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mTvAwardCount = (TextView) convertView.findViewById(R.id.tv_award_count);
            holder.mViewTopPadding = convertView.findViewById(R.id.view_top_padding);
            holder.mViewBottomPadding = convertView.findViewById(R.id.view_bottom_padding);
            // The Holder is the view's unkeyed tag; the keyed R.id.position tags set below sit
            // alongside it.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 将position保存起来
        holder.mLlAward.setTag(R.id.position, position);
        // The award container also carries its Holder so onClick and the failure handler can
        // repaint that cell; all tags and listeners are set again on each bind because recycled
        // views move between positions.
        holder.mLlAward.setTag(R.id.object, holder);
        holder.mIvUserImg.setTag(R.id.position, position);
        holder.mTVDishName.setTag(R.id.position, position);
        holder.mTVShopName.setTag(R.id.position, position);
        convertView.setTag(R.id.position, position);
        convertView.setOnClickListener(this);
        // 绑定控件
        bindDataWithViews(position, holder);
        setListener(holder);
        return convertView;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    private void setListener(Holder holder) {
        holder.mLlAward.setOnClickListener(this);
        holder.mTVDishName.setOnClickListener(this);
        holder.mTVShopName.setOnClickListener(this);
        holder.mIvUserImg.setOnClickListener(this);
    }

    /**
     * 绑定控件
     * @param position
     * @param holder
     */
    private void bindDataWithViews(int position, final Holder holder) {
        initTopAndBottomPadding(position, holder);
        SharedModel item = mDataList.get(position);
        // The progress ring is reset and shown when loading starts, hidden on failure or
        // completion, and fed percentages in between; e.g. 30 of 120 bytes gives round(100*30/120)
        // = 25.
        ImageLoader.getInstance().displayImage(item.getMain_photo_url(), holder.mIVDishImg, mOptions, new SimpleImageLoadingListener() {
            // URIs this listener has already faded in; the list belongs to this listener instance,
            // which is created anew on each bind, so it spans only that one load.
            final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.mProgressBar.setProgress(0);
                holder.mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.mProgressBar.setVisibility(View.GONE);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // The fade-in animation runs only the first time this listener sees the URI
                    // complete with a bitmap.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                holder.mProgressBar.setProgress(Math.round(100.0f * current / total));
            }
        });

        ImageLoader.getInstance().displayImage(item.getIco(), holder.mIvUserImg, mUserIconOptions);
        holder.mTVDishName.setText(item.getDish_name());
        // Member names arrive Base64-encoded and are decoded for display.
        holder.mTvUserName.setText(YWBase64.decodeToString(item.getMember_name()));
        holder.mTVShopName.setText(item.getShop_name());
        holder.mTVTime.setText(item.getTime_tips());
        notifyAwardInfo(holder, item);
    }

    /**
     * Repaints the award button background and the count text from the model; called on bind,
     * after a click toggle and after a failed request reverts it.
     */
    private void notifyAwardInfo(Holder holder, SharedModel item) {
        if (item.is_award()) {
            holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_check);
        } else {
            holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_not_check);
        }
        holder.mTvAwardCount.setText(item.getAward_count() + "");
    }

    /**
     * Every clickable view shares this listener and is told apart by id, with its row read back
     * from the R.id.position tag set in getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_user_icon: // 头像
            jumpToCenterPager((Integer) v.getTag(R.id.position));
            break;

        case R.id.tv_shop_name:{
            addMobClickEventByType(4);
            int position = (Integer) v.getTag(R.id.position);
            if(position <= mDataList.size()){
                // Positions below 1 are treated as 0 before the lookup.
                if(position<1){
                    position = 0;
                }
                SharedModel model = mDataList.get(position);
                jumpToShopDetail(model);
            }
            break;
        }
        // Reached from the item root, which getView registers with this listener, when its id
        // matches.
        case R.id.ll_shared_grid_main:
            jumpToSharedDetail((Integer) v.getTag(R.id.position));
            break;
        case R.id.ll_btn_award: { // 点赞
            addMobClickEventByType(1);
            int position = (Integer) v.getTag(R.id.position);
            Holder holder = (Holder) v.getTag(R.id.object);
            SharedModel model = mDataList.get(position);
            // Shares without a member share id are not toggled and send no request.
            if (!StringUtil.isNullOrEmpty(model.getMember_share_id())) {
                // The toggle is applied before the request: the flag flips as a "0"/"1" string and
                // the count moves by one, never below 0; e.g. an unawarded share with 3 awards
                // becomes awarded with 4.
                model.setIs_award(model.is_award() ? "0" : "1");
                if (model.is_award()) {
                    model.setAward_count((model.getAward_count() + 1) + "");
                    // The credits popup appears only when the local member id is not "0" and
                    // differs from the share author's id.
                    if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id())){

                        mCreditsView.show(ConstantSet.CREDIT_AWARD.getHintText(),ConstantSet.CREDIT_AWARD.getNum());
                    }
                } else {
                    model.setAward_count(model.getAward_count() - 1 < 0 ? "0" : (model.getAward_count() - 1) + "");

                    if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id())){
                        mCreditsView.show(ConstantSet.CREDIT_CANCLE_AWARD.getHintText(),ConstantSet.CREDIT_CANCLE_AWARD.getNum());
                    }
                }
                notifyAwardInfo(holder, model);
                // doAward reads the already flipped flag, so the request asks for the new state.
                doAward(v, position);
            }
            break;
        }
        default:
            break;
        }
    }

    /**
     * Shares with an empty shop id or id "0" open the no-shop list keyed by shop name only; others
     * open shop detail with both id and name.
     */
    private void jumpToShopDetail(SharedModel model) {
        if(StringUtil.isNullOrEmpty(model.getShop_id()) || model.getShop_id().equals("0")){
            Intent intent = new Intent(mActivity,NoShopShareListActivity.class);
            intent.putExtra("_shop_name", model.getShop_name());
            mActivity.startActivity(intent);
            return;
        }
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        intent.putExtra("_shop_id", model.getShop_id());
        intent.putExtra("_shop_name",model.getShop_name());
        mActivity.startActivity(intent);
    }

    /**
     * Opens the poster's personal page for the row's member id, with jump_from set to false.
     */
    private void jumpToCenterPager(Integer position) {
        Intent intent = new Intent(mActivity, OtherCenterPagerActivity.class);
        intent.putExtra("_login_member_id", ((SharedModel)getItem(position)).getMember_id());
        intent.putExtra("jump_from", false);
        mActivity.startActivity(intent);
    }

    /**
     * 操作赞响应
     *
     * @param v
     * @param position
     */
    private void doAward(final View v, final int position) {
        // onAsyncRun builds the request from the model at run time, sending 1 to award and 0 to
        // withdraw; both outcomes go to mHandler with the clicked view and position instead of
        // being handled here.
        IActionListener actionListener = new IActionListener() {
            @Override
            public void onSuccess(ActionResult result) {
                sendMsg(DO_AWARD_SUCCESS, v, position);
            }

            @Override
            public void onError(ActionResult result) {
                sendMsg(DO_AWARD_FAILE, v, position);
            }

            @Override
            public ActionResult onAsyncRun() {
                SharedModel model = mDataList.get(position);
                return DishReq.instance().doAward(model.getMember_share_id(), model.is_award() ? 1 : 0);
            }
        };
        new ActionProcessor().startAction(mActivity, actionListener);
    }

    /**
     * 跳转到晒物详细界面
     *
     * @param position
     */
    private void jumpToSharedDetail(int position) {
        SharedModel model = (SharedModel) getItem(position);
        Intent intent = new Intent(mActivity, SharedDetailActivity.class);
        intent.putExtra("_share_id", model.getMember_share_id());
        intent.putExtra("_dish_id", model.getDish_id());
        mActivity.startActivity(intent);
    }

    /**
     * Packs the position into arg1, the clicked award view into obj and the outcome into what.
     */
    private void sendMsg(int what, View v, int position) {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = position;
        msg.what = what;
        msg.obj = v;
        mHandler.sendMessage(msg);
    }

    /**
     * Built with the no-argument constructor during adapter construction, so it handles messages
     * on the looper of the thread that created the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View v = (View) msg.obj;
            switch (msg.what) {
            case DO_AWARD_SUCCESS:
                return;
            // Failure reverts the earlier toggle by flipping the flag again and moving the count
            // back, e.g. awarded with 4 returns to unawarded with 3.
            case DO_AWARD_FAILE: {
                SharedModel model = mDataList.get(msg.arg1);
                model.setIs_award(model.is_award() ? "0" : "1");
                if (model.is_award()) {
                    model.setAward_count((model.getAward_count() + 1) + "");
                } else {
                    model.setAward_count(model.getAward_count() - 1 < 0 ? "0" : (model.getAward_count() - 1) + "");
                }
                // The cell is repainted only if the view still holds the same position; if it now
                // shows another row, only the model changes and the next bind shows it.
                if (v != null) {
                    if (Integer.valueOf(msg.arg1).equals(v.getTag(R.id.position))) {
                        Holder holder = (Holder) v.getTag(R.id.object);
                        notifyAwardInfo(holder, model);
                    }
                }
                break;
            }
            }
        }
    };

    /**
     * Cached child views of one grid cell, kept as the cell's tag and reused while it is recycled.
     */
    public class Holder {
        public ImageView mIVDishImg;
        public TextView mTVDishName;
        public TextView mTVShopName;
        public TextView mTVTime;
        public Button mBtnAward;
        public LinearLayout mLlAward;
        public RoundProgressBar mProgressBar;
        public RelativeLayout mRLDishImg;
        private ImageView mIvUserImg;
        private TextView mTvUserName;
        private TextView mTvAwardCount;
        private View mViewTopPadding;
        private View mViewBottomPadding;
    }
}
