/*
 * Fills list rows for search results with a dish name, shop name, optional distance, favourite
 * count and thumbnail. The caller's list is stored as given, and getCount and getItem read it on
 * every call. getView inflates a row only when there is no recycled view and keeps its child views
 * in a Holder tag; bindDataWithView then sets every field for the position. Whether distance is
 * shown depends on a flag read at bind time and set through setIsShowDistance.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.SearchResultModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallefen.yw.util.ViewUtil;

import java.text.DecimalFormat;
import java.util.List;

public class DiscoverResultListAdapter extends BaseAdapter {
    private Context mCtx;

    /**
     * Must not be null, since getCount calls size on it directly.
     */
    private List<SearchResultModel> mDataList = null;
    
    /**
     * Built once and shared by every row: dish_img_bg is shown while loading, for an empty URI and
     * on failure, and images are cached in memory and on disk.
     */
    private DisplayImageOptions mOptions;
    
    
    /**
     * Defaults to false, so distance stays hidden until setIsShowDistance(true) is called.
     */
    private boolean mIsShowDistance;

    public DiscoverResultListAdapter(Context ctx, List<SearchResultModel> dataList) {
        super();
        mCtx = ctx;
        mDataList = dataList;
        initVariables();
    }
    
    private void initVariables() {
        mOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.dish_img_bg) // 设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.dish_img_bg)// 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.dish_img_bg) // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .build();
    }
    
    public boolean isShowDistance() {
        return mIsShowDistance;
    }
    public void setIsShowDistance(boolean isShowDistance) {
        this.mIsShowDistance = isShowDistance;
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when there is no recycled view; the Holder stored as its tag
        // lets recycled rows skip findViewById.
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.search_result_item, null);
            // 菜肴名称
            holder.mTVDishName = (TextView)convertView.findViewById(R.id.tv_dish_name);
            // 店铺名称
            holder.mTVShopName = (TextView)convertView.findViewById(R.id.tv_shop_name);
            // 距离 需要展示距离才有效
            holder.mTVDistance = (TextView)convertView.findViewById(R.id.tv_distance);
            // 喜欢 数量
            holder.mTVFavCount = (TextView)convertView.findViewById(R.id.tv_favour_count);
            // 菜肴图片
            holder.mImage = (ImageView)convertView.findViewById(R.id.iv_dish_img);
            // Image height is set from the screen width once, when the row is created.
            ViewUtil.setHeightWithScreenWidth(holder.mImage);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        // Binding runs for new and recycled rows alike, so every view's text and visibility are
        // reset for the current item.
        bindDataWithView(position, holder);
        return convertView;
    }

    /**
     * 将指定位置的数据绑定到列表项视图
     * @param position
     * @param holder
     */
    private void bindDataWithView(int position, Holder holder) {
        SearchResultModel data = mDataList.get(position);
        // 菜肴名称
        holder.mTVDishName.setText(data.getName());
        // 店铺名称
        holder.mTVShopName.setText(data.getShop_name());
        // 距离 需要展示距离才有效
        if (isShowDistance()) {
            holder.mTVDistance.setVisibility(View.VISIBLE);
            // Values below 1000 use "###" with the distance_m suffix, for example 856.4 becomes
            // "856". Larger values are divided by 1000 and use "###.#" with distance_km, for
            // example 1530 becomes "1.5" and 2000 becomes "2".
            if (data.getDistance() < 1000) {
                DecimalFormat df1 = new DecimalFormat("###");
                holder.mTVDistance.setText(df1.format(data.getDistance())
                        + mCtx.getResources().getString(R.string.distance_m));
            } else {
                DecimalFormat df = new DecimalFormat("###.#");
                holder.mTVDistance.setText(df.format((data.getDistance()) / 1000.0)
                        + mCtx.getResources().getString(R.string.distance_km));
            }
        } else {
            holder.mTVDistance.setVisibility(View.GONE);
        }
        // 喜欢 数量
        
        if(data.getShop_award_count() <= 0){
            holder.mTVFavCount.setVisibility(View.GONE);
        } else {
            holder.mTVFavCount.setVisibility(View.VISIBLE);
            holder.mTVFavCount.setText(data.getShop_award_count() + "");
        }
        // 菜肴图片
        ImageLoader.getInstance().displayImage(mDataList.get(position).getUrl_thumb(), holder.mImage, mOptions);
    }

    /**
     * Caches a row's child views so binding does not look them up again.
     */
    class Holder {
        public TextView mTVDishName;

        public TextView mTVShopName;

        // 距离 需要展示距离才有效
        public TextView mTVDistance;

        // 喜欢 数量
        public TextView mTVFavCount;

        public ImageView mImage;
    }
}
