/*
 * Lists selectable items by name, showing a flag image on each row whose model is marked selected.
 * Selection lives in each model's itemSelected flag; in multi-choice mode the adapter also keeps
 * mSelectedList in click order, while in single-choice mode that list stays null and
 * mLastSelectImageView points at the one visible flag so a new pick can hide it without rebinding.
 * Row clicks update the models and flags directly and report each change to the optional
 * OnItemSelectedListener; setCancelTagList drops entries by name and rebinds.
 */
package com.rallefen.yw.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.SimpleSelectBaseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list passed in is the one displayed, and its models are changed in place by clicks.
 */
public class SimpleSelectAdapter<T extends SimpleSelectBaseModel> extends BaseAdapter {

    private Context mContext;
    /** 要展示的数据列表 */
    private List<T> mDataList;
    /** 当前的选中的集合 */
    private List<T> mSelectedList;
    /** 当前模型对应的资源文件 */
    private int mLayoutRes;
    /** 判断是单选还是多选 */
    private boolean mIsSingleChoise;
    /** 最近一次被选中的控件 */
    private ImageView mLastSelectImageView;
    /** 被choosed的监听 */
    private OnItemSelectedListener<T> mOnItemSelectedListener;

    public interface OnItemSelectedListener<T extends SimpleSelectBaseModel> {
        /**
         * 返回选中的item
         * @param selectedItem 选择的数据
         * @param isSelected 是否已经选择
         */
        public void onItemSelected(T selectedItem, boolean isSelected);
    }

    public SimpleSelectAdapter(Context context, List<T> dataList) {
        this(context, dataList, 0, false);
    }

    public SimpleSelectAdapter(Context context, List<T> dataList, boolean isSingleChoise) {
        this(context, dataList , 0, isSingleChoise);
    }

    /**
     * A layoutRes of 0 selects the default row layout; a custom layout must contain the
     * iv_select_flag and tv_item_name views that getView looks up.
     */
    public SimpleSelectAdapter(Context context, List<T> dataList, int layoutRes, boolean isSingleChoise) {
        mContext = context;
        mDataList = dataList;
        mLayoutRes = layoutRes == 0 ? R.layout.simple_select_item : layoutRes;
        mIsSingleChoise = isSingleChoise;
        // Only multi-choice mode creates the selection list; the methods that iterate it depend on
        // that mode.
        if(!mIsSingleChoise){
            mSelectedList = new ArrayList<T>();
        }
    }

    /**
     * 设置选择的监听
     * @param onItemSelectedListener
     */
    public void setOnItemSelectedListener(OnItemSelectedListener<T> onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * 得到当前选择的listmodle, 多选时为所有选中项, 单选时为null
     * @return
     */
    public List<T> getSelectedItem() {
        return mSelectedList;
    }
    
    
    /**
     * For each cancelled entry, the first selected entry with the same item name is removed; then
     * every model's flag is cleared and set again on the first data item named like each remaining
     * selection, and the list redraws. It iterates mSelectedList, so it needs multi-choice mode.
     */
    public void setCancelTagList(List<T> cancelList){
        for (T bm : cancelList) {
            for(T t : mSelectedList){
                if(t!=null && t.getItemName().equals(bm.getItemName())){
                    // Breaking right after the removal leaves the loop before the changed list is
                    // iterated further.
                    mSelectedList.remove(t);
                    break;
                }
            }
        }

        for(T t : mDataList){
            t.setItemSelected(false);
        }

        for(T t : mSelectedList){
            for(T data : mDataList){
                if(data!=null&&t!=null&&(data.getItemName().equals(t.getItemName()))){
                    data.setItemSelected(true);
                    break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 获取当前单选item
     * @return 可能为null -- 如果当前不是单选 或者单选项为空
     */
    public T getSingleSelectedItem() {
        // The selected item is read from the models' itemSelected flag.
        if (!mIsSingleChoise || mDataList == null)
            return null;
        for (T t : mDataList) {
            if (t != null && t.getItemSelected()) {
                return t;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, mLayoutRes, null);
            holder.mIvSelectFlag = (ImageView) convertView.findViewById(R.id.iv_select_flag);
            holder.mTvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
            // Holder and position are stored under separate keyed tags so both fit on the row
            // view; the position tag is rewritten on every bind.
            convertView.setTag(R.id.tag_view_holder, holder);
        }else{
            holder = (ViewHolder) convertView.getTag(R.id.tag_view_holder);
        }

        holder.mIvSelectFlag.setTag(R.id.position, position);
        convertView.setTag(R.id.position, position);
        // 绑定数据
        T selectBaseModel = (T) getItem(position);
        // 设置选中
        if (selectBaseModel.getItemSelected()) {
            // In single-choice mode, the first selected row bound becomes the tracked flag when
            // none is tracked yet.
            if (mIsSingleChoise && null == mLastSelectImageView) {
                mLastSelectImageView = holder.mIvSelectFlag;
            }
            holder.mIvSelectFlag.setVisibility(View.VISIBLE);
        } else {
            holder.mIvSelectFlag.setVisibility(View.GONE);
        }

        holder.mTvItemName.setText(selectBaseModel.getItemName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the clicked view's tag, so a recycled row acts for the
                // row it currently shows.
                Integer position = (Integer) v.getTag(R.id.position);
                if (position != null) {
                    T choosedModel = (T) getItem(position);
                    // Multi-choice relies on this flip; single-choice sets the flag to true right
                    // after, whatever the flip gave.
                    choosedModel.setItemSelected(!choosedModel.getItemSelected());

                    // 单选情况处理
                    if (mIsSingleChoise) {
                        // Every other model is cleared, then the listener is given the chosen
                        // model and its flag.
                        choosedModel.setItemSelected(true);
                        for (T t : mDataList) {
                            if (t != choosedModel) {
                                t.setItemSelected(false);
                            }
                        }
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(choosedModel, choosedModel.getItemSelected());
                        }

                        // Clicking the row whose flag is already tracked stops here with that flag
                        // still visible; otherwise the old flag is hidden and this row's flag
                        // becomes the tracked one.
                        if (mLastSelectImageView != null) {
                            Integer lastPos = (Integer) mLastSelectImageView.getTag(R.id.position);
                            if (lastPos != null && lastPos == position) {
                                return;
                            }
                            mLastSelectImageView.setVisibility(View.GONE);
                        }

                        mLastSelectImageView = (ImageView) v.findViewById(R.id.iv_select_flag);
                        mLastSelectImageView.setVisibility(View.VISIBLE);

                    } else {

                        // Deselecting removes the first selected entry with the same unique flag;
                        // selecting appends the model, so the list keeps click order.
                        ImageView currentImageView = (ImageView) v.findViewById(R.id.iv_select_flag);

                        // 多选情况处理
                        if (!choosedModel.getItemSelected()) {
                            currentImageView.setVisibility(View.GONE);
                            for(T checkModel : mSelectedList){
                                if(checkModel!=null && checkModel.getUniqueFlag().equals(choosedModel.getUniqueFlag())){
                                    // Breaking right after the removal stops the loop before the
                                    // changed list is iterated further.
                                    mSelectedList.remove(checkModel);
                                    break;
                                }
                            }
                        } else {
                            currentImageView.setVisibility(View.VISIBLE);
                            mSelectedList.add(choosedModel);
                        }
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(choosedModel, choosedModel.getItemSelected());
                        }
                    }
                }
            }
        });

        return convertView;
    }

    class ViewHolder{
        // 选择标记View
        private ImageView mIvSelectFlag;
        // 名称
        private TextView mTvItemName;
    }
}
