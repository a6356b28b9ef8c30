/*
 * Binds a list of shared dish posts into ranked rows. Each row shows a dish photo, a rounded user
 * icon, decoded user name and description, award and comment counts, a rank badge for the first
 * three positions, and clickable tags. getView inflates or reuses a row, tags its views with the
 * position and the Holder, then bindView fills it and setListener routes clicks to this adapter's
 * onClick. An award click flips the model and redraws the row at once, and only then runs the
 * request. The result comes back through mHandler, which on failure flips the model back, so the
 * caller's list is changed in place.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.rallefen.yw.ui.activity.dish.SharedCommentListActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.activity.dish.SharedListActivity;
import com.rallefen.yw.ui.activity.dish.TopicTagDetailActivity;
import com.rallefen.yw.ui.activity.shop.ShopDetailActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.widget.CreditsView;
import com.rallefen.yw.ui.widget.pulltorefresh.internal.ViewCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.util.SpannableStringUtil;
import com.rallefen.yw.util.ViewUtil;
import com.rallefen.yw.util.YWBase64;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The adapter is also the click listener for every row and child view, so one onClick tells them
 * apart by view id.
 */
public class RankingHeaderAdapter extends BaseAdapter
        implements
            View.OnClickListener
{
    /**
     * Used to inflate rows, read resources and strings, send analytics events and start every
     * activity this adapter opens.
     */
    private Activity mActivity;

    /**
     * The caller's list, stored without copying, so award toggles here change the caller's models
     * too; it may be null, in which case getCount reports 0.
     */
    private List<SharedModel> mDataList;

    private DisplayImageOptions mOptions;

    private DisplayImageOptions mUserIconOptions;

    private static final int DO_AWARD_SUCCESS = 100;

    private static final int DO_AWARD_FAILE = -100;

    /**
     * Shows the credit hint when the local member awards, or cancels an award on, someone else's
     * share.
     */
    public CreditsView mCreditsView;
    
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the adapter; async award results are posted here so the row update happens on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The award button passed through doAward and sendMsg; it may be null, which is
            // checked before redrawing.
            View v = (View)msg.obj;
            switch (msg.what) {
                case DO_AWARD_SUCCESS:
                    // Nothing to do: the model and row were already updated before the request was
                    // sent.
                    break;
                case DO_AWARD_FAILE:
                    // request failed: roll back the optimistic award toggle
                    SharedModel model = mDataList.get(msg.arg1);
                    // Flipping is_award again restores the state before the click. Example: count
                    // 5 and not awarded; the click makes it awarded with 6; failure makes it not
                    // awarded with 5 again.
                    model.setIs_award(model.is_award() ? "0" : "1");
                    if (model.is_award())
                    {
                        model.setAward_count((model.getAward_count() + 1)+"");
                    }
                    else
                    {
                        // The count is clamped so a decrement never shows below "0".
                        model.setAward_count(model.getAward_count() - 1 < 0 ? "0"
                                : (model.getAward_count() - 1) + "");
                    }
                    // The row is redrawn only if the button is still tagged with the failed
                    // position, because a recycled row may now show a different item.
                    if (v != null && v.getTag(R.id.position) == Integer.valueOf(msg.arg1))
                    {
                        notifyAwardInfo((Holder)v.getTag(R.id.object), model);
                    }
                    break;
            }
        }
    };

    public RankingHeaderAdapter(Activity activity, List<SharedModel> dataList)
    {
        mActivity = activity;
        mDataList = dataList;
        mCreditsView = new CreditsView(activity);
        // Dish photos are decoded at a quarter of their width and height, one sixteenth of the
        // pixels, to keep list memory low.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inSampleSize = 4;
        
        // Dish photos show the same placeholder while loading, for an empty URL and on failure,
        // and use RGB_565 at two bytes per pixel.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dish_img_bg)
                .showImageForEmptyUri(R.drawable.dish_img_bg)
                .showImageOnFail(R.drawable.dish_img_bg).cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(opt)
                .imageScaleType(ImageScaleType.EXACTLY).build();

        // User icons have no loading placeholder, only an empty or failure default, and are drawn
        // with 4-pixel rounded corners.
        mUserIconOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.touxiang_list_default)
                .showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(true)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(4))
                .build();
    }

    /**
     * Sets the award button to checked or unchecked from the model and writes its count. It is
     * shared by bindView, the award click and the handler rollback, so all three render the row
     * the same way.
     */
    private void notifyAwardInfo(Holder holder, SharedModel item)
    {
        if (item.is_award())
        {
            holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_check);
        }
        else
        {
            holder.mBtnAward.setBackgroundResource(R.drawable.share_list_award_not_check);
        }
        holder.mTvAwardCount.setText(item.getAward_count()+"");
    }

    @Override
    public int getCount()
    {
        return null == mDataList ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null == mDataList ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The item id is just the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        // Only a new row runs the view lookups; a reused row takes its Holder back from the
        // R.id.object tag.
        if (null == convertView)
        {
            holder = new Holder();
            convertView = View.inflate(mActivity, R.layout.ranking_header_item_layout, null);

            holder.mTvShopName = (TextView)convertView.findViewById(R.id.tv_shop_name);
            holder.mTvDishName = (TextView)convertView.findViewById(R.id.tv_dish_name);
            holder.mIvDishImg = (ImageView)convertView.findViewById(R.id.iv_dish_img);
            // The dish image is forced square at a third of the screen width, for example 360 by
            // 360 on a 1080-pixel screen. The cast needs the image's parent in the layout to be a
            // RelativeLayout.
            int height = ViewUtil.getScreenWidth(holder.mIvDishImg) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.mIvDishImg.getLayoutParams();
            layoutParams.width = height;
            layoutParams.height = height;
            holder.mIvDishImg.setLayoutParams(layoutParams);
            holder.mIVUserIco = (ImageView)convertView.findViewById(R.id.iv_user_icon);
            holder.mBtnAward = (Button)convertView.findViewById(R.id.btn_award);
            holder.mBtnComment = (Button)convertView.findViewById(R.id.btn_comment);
            holder.mTvAwardCount = (TextView)convertView.findViewById(R.id.tv_award_count);
            holder.mTvCommentCount = (TextView)convertView.findViewById(R.id.tv_comment_count);
            holder.mTvUserName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.mTvUserFlag = (ImageView) convertView.findViewById(R.id.iv_user_flag);
            holder.mTvShareDesc = (TextView)convertView.findViewById(R.id.tv_dish_describe);
            holder.mTvLabel = (TextView)convertView.findViewById(R.id.tv_topic);
            
            convertView.setTag(R.id.object, holder);
        }
        else
        {
            holder = (Holder)convertView.getTag(R.id.object);
        }
        // Tags are reset on every bind because rows are recycled; onClick reads the position from
        // them. The award button also carries its Holder so the click and the rollback can redraw
        // it.
        holder.mBtnAward.setTag(R.id.position, position);
        holder.mBtnAward.setTag(R.id.object, holder);
        holder.mIVUserIco.setTag(R.id.position, position);
        holder.mTvDishName.setTag(R.id.position, position);
        holder.mTvShopName.setTag(R.id.position, position);
        holder.mBtnComment.setTag(R.id.position, position);
        convertView.setTag(R.id.position, position);
        // Row clicks reach the R.id.ll_ranking_main case only if that is the id of the inflated
        // root view.
        convertView.setOnClickListener(this);
        
        bindView(position, holder);
        // Listeners are set again on each bind; this is harmless because they always point to the
        // same adapter.
        setListener(holder);

        return convertView;
    }

    private void setListener(Holder holder)
    {
        holder.mBtnAward.setOnClickListener(this);
        holder.mBtnComment.setOnClickListener(this);
        holder.mTvDishName.setOnClickListener(this);
        holder.mTvShopName.setOnClickListener(this);
        holder.mIVUserIco.setOnClickListener(this);
    }

    private void bindView(int position, Holder holder)
    {
        SharedModel item = (SharedModel)getItem(position);
        ImageLoader.getInstance().displayImage(item.getMain_photo_url(), holder.mIvDishImg, mOptions);
        ImageLoader.getInstance().displayImage(item.getIco(), holder.mIVUserIco, mUserIconOptions);

        // Member name and share description arrive Base64-encoded and are decoded before display.
        holder.mTvUserName.setText(YWBase64.decodeToString(item.getMember_name()));
        holder.mTvShareDesc.setText(YWBase64.decodeToString(item.getShare_desc()));
        holder.mTvCommentCount.setText(item.getComment_count() + "");
        holder.mTvShopName.setText(item.getShop_name());
        holder.mTvDishName.setText(item.getDish_name());
        
        // Positions 0, 1 and 2 get the three rank badges. Every other position hides the badge,
        // which matters when a recycled row last showed one.
        switch (position)
        {
            case 0:
                ViewCompat.setBackground(holder.mTvUserFlag, mActivity.getResources().getDrawable(R.drawable.ph1));
                holder.mTvUserFlag.setVisibility(View.VISIBLE);
                break;
            case 1:
                ViewCompat.setBackground(holder.mTvUserFlag, mActivity.getResources().getDrawable(R.drawable.ph2));
                holder.mTvUserFlag.setVisibility(View.VISIBLE);
                break;
            case 2:
                ViewCompat.setBackground(holder.mTvUserFlag, mActivity.getResources().getDrawable(R.drawable.ph3));
                holder.mTvUserFlag.setVisibility(View.VISIBLE);
                break;
            default:
                holder.mTvUserFlag.setVisibility(View.GONE);
                break;
        }
        
        // The tag string is split into clickable spans, using "#" as the marker and two spaces as
        // the gap. Each span's view carries isTopic, id and name tags, which the listener below
        // reads.
        SpannableStringUtil.setSpannableStringClick(holder.mTvLabel, item.getMember_share_tag(), "#", "  ",
                new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        MobclickAgent.onEvent(mActivity, mActivity.getString(R.string.recommend_on_label_click));
                        
                        Boolean isTopic = (Boolean)v.getTag(R.id.isTopic);
                        Intent intent = new Intent();
                        // Topic tags open the topic detail with its id and name. Other tags open
                        // the shared list with list type 4. A missing id becomes "0" and a missing
                        // name becomes "".
                        if(isTopic){
                            intent.setClass(mActivity, TopicTagDetailActivity.class);
                            intent.putExtra("_topic_id", v.getTag(R.id.id)== null?"0":v.getTag(R.id.id).toString());
                            intent.putExtra("topicName", v.getTag(R.id.name) == null? "":v.getTag(R.id.name).toString());
                        }else{
                            intent.setClass(mActivity, SharedListActivity.class);
                            // 设置标题
                            intent.putExtra("TitleName", v.getTag(R.id.name) == null? "":v.getTag(R.id.name).toString());
                            intent.putExtra("_tag_id", v.getTag(R.id.id)== null?"0":v.getTag(R.id.id).toString());
                            intent.putExtra("ShareListType", 4);
                        }
                        mActivity.startActivity(intent);
                    }
                });
        
        // The award state is drawn last, from the current model, so a recycled row never keeps the
        // previous item's award look.
        notifyAwardInfo(holder, item);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_ranking_main:
                jumpToSharedDetail((Integer)v.getTag(R.id.position));
                break;
            case R.id.btn_comment:
                SharedModel sharedModel = (SharedModel)getItem((Integer)v.getTag(R.id.position));
                // The comment list is opened with an empty member name, so no member is
                // preselected.
                jumpToCommentList(sharedModel,"");
                break;
            case R.id.btn_award:
                addMobClickEventByType(1);
                int position = (Integer)v.getTag(R.id.position);
                Holder holder = (Holder)v.getTag(R.id.object);
                SharedModel model = mDataList.get(position);
                // A share without an id cannot be awarded, so the click is ignored before anything
                // is toggled or sent.
                if (StringUtil.isNullOrEmpty(model.getMember_share_id()))
                {
                    return;
                }
                // Optimistic toggle: the model and row change before the server answers, and the
                // handler undoes this on failure.
                model.setIs_award(model.is_award() ? "0" : "1");
                if (model.is_award())
                {
                    model.setAward_count((model.getAward_count() + 1)+"");
                    
                    //自己不给自己加积分
					if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id()))
					{
                        mCreditsView.show( ConstantSet.CREDIT_AWARD.getHintText(), ConstantSet.CREDIT_AWARD.getNum());
					}
                }
                else
                {
                    model.setAward_count(model.getAward_count() - 1 < 0 ? "0"
                            : (model.getAward_count() - 1) + "");
                    
                    //自己不给自己减积分
                    if(!UserMgr.getLocalMemberId().equals("0") && !UserMgr.getLocalMemberId().equals(model.getMember_id()))
                    {
                        mCreditsView.show( ConstantSet.CREDIT_CANCLE_AWARD.getHintText(), ConstantSet.CREDIT_CANCLE_AWARD.getNum());
                    }
                }
                
                notifyAwardInfo(holder, model);
                // doAward reads is_award from the model when the request runs, so it sends the
                // state just set here: 1 for awarded, 0 for cancelled.
                doAward(v, position);
                break;
            case R.id.tv_shop_name:
                addMobClickEventByType(4);
                int shoppos = (Integer)v.getTag(R.id.position);
                // Positions past the list size stop the click; negative ones are clamped to 0
                // before the lookup.
                if(shoppos>mDataList.size())return;
                if(shoppos<1)shoppos = 0;
                SharedModel shopmodel = mDataList.get(shoppos);
                jumpToShopDetail(shopmodel);
                break;
            case R.id.iv_user_icon:
                jumpToCenterPager((Integer)v.getTag(R.id.position));
                break;
            default:
                break;
        }
    }

    /**
     *     跳转到主用页面
     * @param position
     */
    private void jumpToCenterPager(Integer position)
    {
        // Opens the poster's personal page using the member id of the item at this position.
        SharedModel model = (SharedModel) getItem(position);
        Intent intent = new Intent(mActivity,OtherCenterPagerActivity.class);
        intent.putExtra("_login_member_id", model.getMember_id());
        intent.putExtra("jump_from", false);
        mActivity.startActivity(intent);
    }

    /**
     * Opens the share detail with both the share id and the dish id of the tapped row.
     */
    private void jumpToSharedDetail(int position)
    {
        SharedModel model = (SharedModel)getItem(position);
        Intent intent = new Intent(mActivity, SharedDetailActivity.class);
        intent.putExtra("_share_id", model.getMember_share_id());
        intent.putExtra("_dish_id", model.getDish_id());
        mActivity.startActivity(intent);
    }

    /**
     * Runs the award request through ActionProcessor. onAsyncRun does the network call, and
     * onSuccess or onError forwards the outcome, with the button and position, to mHandler.
     */
    private void doAward(final View v, final int position)
    {
        ActionProcessor process = new ActionProcessor();
        process.startAction(mActivity, new IActionListener()
        {
            @Override
            public void onSuccess(ActionResult result)
            {
                sendMsg(DO_AWARD_SUCCESS, v, position);
            }

            @Override
            public void onError(ActionResult result)
            {
                sendMsg(DO_AWARD_FAILE, v, position);
            }

            @Override
            public ActionResult onAsyncRun()
            {
                SharedModel model = mDataList.get(position);
                return DishReq.instance().doAward(model.getMember_share_id(), model.is_award() ? 1 : 0);
            }
        });
    }

    /**
     * Packs the result code, the position in arg1 and the button in obj, which the handler reads
     * back. obtainMessage takes a message from the shared pool rather than allocating one.
     */
    private void sendMsg(int what, View v, int position)
    {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = position;
        msg.what = what;
        msg.obj = v;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Type 1 formats the ranking-header name into the award event string and type 4 into the shop
     * event string; any other type sends the header name alone.
     */
    private void addMobClickEventByType(int type){
        String eventContent = mActivity.getString(R.string.adapter_header_ranking);
        switch (type) {
            case 1:
                eventContent = mActivity.getString(R.string.adapter_on_award_click, eventContent);
                break;
            case 4:
                eventContent = mActivity.getString(R.string.adapter_on_shop_click, eventContent);
                break;
            default:
                break;
        }
        MobclickAgent.onEvent(mActivity, eventContent);
    }
    
    /**
     * 跳转到分享评论列表
     * @param item
     * 
     */
    private void jumpToCommentList(SharedModel item,String selectMemberName)
    {
        Intent intent = new Intent(mActivity, SharedCommentListActivity.class);
        intent.putExtra("_shop_name", item.getShop_name());
        intent.putExtra("_dish_name", item.getDish_name());
        intent.putExtra("_shop_id", item.getShop_id());
        intent.putExtra("_share_id", item.getMember_share_id());
        intent.putExtra("member_id", item.getMember_id());
        intent.putExtra("member_name", YWBase64.decodeToString(selectMemberName));
        mActivity.startActivity(intent);
    }
    
    /**
     * 跳转到店铺详情
     * 
     */
    private void jumpToShopDetail(SharedModel model)
    {
        // A share with no shop id, or shop id "0", has no shop page, so the no-shop share list is
        // opened with only the shop name.
        if(StringUtil.isNullOrEmpty(model.getShop_id())||model.getShop_id().equals("0")){
            // 跳转到无店铺分享列表 
            Intent intent = new Intent(mActivity, NoShopShareListActivity.class);
            intent.putExtra("_shop_name", model.getShop_name());
            mActivity.startActivity(intent);
            return;
        }
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        intent.putExtra("_shop_id", model.getShop_id());
        intent.putExtra("_shop_name", model.getShop_name());
        mActivity.startActivity(intent);
    }

    /**
     * Caches the row's child views so a recycled row is rebound without calling findViewById
     * again.
     */
    class Holder
    {
        private ImageView mIvDishImg;
        private ImageView mTvUserFlag;
        private ImageView mIVUserIco;
        private TextView mTvShopName;
        private TextView mTvDishName;
        private Button mBtnAward;
        private Button mBtnComment;
        private TextView mTvAwardCount;
        private TextView mTvCommentCount;
        private TextView mTvUserName;
        private TextView mTvShareDesc;
        private TextView mTvLabel;

    }
}
