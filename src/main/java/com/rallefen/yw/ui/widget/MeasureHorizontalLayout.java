/*
 * Shows an adapter's item views in one horizontal row, each centred vertically and separated by a
 * fixed padding, with a count label pinned to the right edge once the items no longer fit. Setting
 * an adapter registers an observer, and each data change calls refreshData, which asks for a new
 * measure and layout pass. onMeasure pulls views from the adapter, hands back the view cached for
 * each position, and adds those views and the count label as children while working out the
 * height. onLayout then places or collapses the children. Taps reach onSingleTapUp through a
 * GestureDetector set as the touch listener, and are matched against on-screen bounds.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;

import java.util.HashMap;

/**
 * 按水平方向进行的布局样式
 */
public class MeasureHorizontalLayout extends AdapterView<BaseAdapter> implements GestureDetector.OnGestureListener {
    
    private Context mContext;
    
    // 存放的列与列之间的宽度
    private int columnPadding;
    // 适配器
    private BaseAdapter mAdapter;
    
    // 如果要在最后显示总数，该对象用来存放总数
    private TextView mTvCount;
    // 管理滑动手势的对象
    private GestureDetector mGesture;
    // 条目点击回调对象
    private OnItemClickListener mOnItemClickListener;
    // 总数点击回调对象
    private OnClickListener mOnCountClickListener;
    
    // 最大的孩子数量
    private int mMaxChildCount;
    // 缓存的孩子View
    private HashMap<Integer, View> containView = new HashMap<Integer, View>();
    
    // 数据观察对象
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        // Both callbacks only schedule a redraw and a relayout; the adapter itself is read again
        // in the next onMeasure.
        @Override
        public void onChanged() {
            refreshData();
        }
        
        @Override
        public void onInvalidated() {
            refreshData();
        }
        
    };

    // 水平布局最后一个item 是用于显示总数
    public MeasureHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The label is built here but only joins the children during onMeasure, after the second
        // item, or after the first when there is just one.
        mTvCount = new TextView(mContext);
        mTvCount.setGravity(Gravity.CENTER);
        mTvCount.setId(0x00ffffff);     // 固定ID，布局时用于区分总数View
        mTvCount.setBackgroundResource(R.drawable.share_detail_label_bg);
        // Used as the gap after each item, doubled as the room kept beside the count label, and
        // doubled again as the vertical margin added to a non-exact height.
        columnPadding = context.getResources().getDimensionPixelSize(R.dimen.award_list_padding);
      
        mGesture = new GestureDetector(context, this);
        bindGestureDetector();
    }
    
    /**
     * Every touch on this view goes to the detector; because onDown returns true, the detector
     * keeps receiving the gesture and can report a single tap.
     */
    private void bindGestureDetector() {
        OnTouchListener gestureListenerHandler = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGesture.onTouchEvent(event);
            }
        };
        this.setOnTouchListener(gestureListenerHandler);
    }

    public void refreshData() {
        // Redraws and forces a new measure and layout, so onMeasure fetches views from the adapter
        // again.
        postInvalidate();
        requestLayout();        // 刷新布局
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdapter != null && getVisibility() != View.GONE) {
            int mWidthMeasureSpec = 0, mHeightMeasureSpec = 0;          // 计算宽高
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int childStartX = 0, childViewHeight = 0;
            // This is the adapter's full count, but the loop may stop early; items after the break
            // are neither fetched nor added as children.
            int childCount = mAdapter.getCount();
            // Children are created and measured in every height mode; an EXACTLY height of 0 leaves
            // no room for them.
            if (heightMode != MeasureSpec.EXACTLY || heightSize > 0) {
                // One WRAP_CONTENT params object is shared by every item view added in this pass.
                final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
                for (int i = 0; i < childCount; i++) {
                    // The view cached for position i is passed as convertView; if the adapter
                    // returns it unchanged, it already has this parent and is only measured again.
                    View childView = mAdapter.getView(i, containView.get(i), null);
                    if (childView.getParent() == null) {    // 未加入到当前布局中
                        // A new view in place of the cached one replaces it.
                        if (containView.get(i) != null) {
                            removeViewInLayout(containView.get(i));
                        }
                        // Inserting at index i keeps child order equal to adapter position; the
                        // count label sits after an item and is pushed back by each later insert,
                        // so it stays behind the items.
                        addViewInLayout(childView, i, layoutParams);
                        containView.put(i, childView);      // 缓存
                    }
                    measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                    childViewHeight = Math.max(childViewHeight, childView.getMeasuredHeight());
                    // The label is square, with a side equal to the tallest item height seen so
                    // far, which covers the first two items.
                    if (childCount == 1 || i != 0) {
                        if (mTvCount.getParent() == null) {
                            addViewInLayout(mTvCount, i + 1, new ViewGroup.LayoutParams(childViewHeight, childViewHeight));
                            // The label is measured only on the pass that adds it, so its measured
                            // width reads 0 before then, for example while handling the first of
                            // several items.
                            measureChild(mTvCount, widthMeasureSpec, heightMeasureSpec);
                        }
                    }
                    // 如果超出宽度就不再计算
                    if (childStartX + columnPadding * 2 + mTvCount.getMeasuredWidth() > widthSize) {
                        break;
                    }
                    // 取图标和总数View 中的最大高度; an EXACTLY height stays as given
                    if (heightMode != MeasureSpec.EXACTLY) {
                        heightSize = Math.max(childViewHeight, mTvCount.getMeasuredHeight());
                    }
                    // x advances by the item width plus one padding, and the next item's break
                    // test reads this value.
                    childStartX += childView.getMeasuredWidth() + columnPadding;
                }
            }
            
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                // EXACTLY and AT_MOST take the whole width the items are fitted to; UNSPECIFIED
                // gives 0.
                mWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
            }
            // 计算高度，图标居中保存
            if (heightMode == MeasureSpec.EXACTLY) {
                // An exact height is kept even when items are taller.
                mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
            } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
                // 计算全部高度 = 图标高度 + 2 * 间距
                mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize + columnPadding * 2, heightMode);
            }

            setMeasuredDimension(mWidthMeasureSpec, mHeightMeasureSpec);
        } else {
            // With no adapter, or when GONE, the view takes no space and no children are created.
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter != null && getVisibility() != View.GONE) {
            // 在这里有可能是删除了其中的数据
            int childCount = mAdapter.getCount();       
            // mMaxChildCount never shrinks, so after items leave the adapter the loop still
            // reaches their leftover child views and collapses them.
            mMaxChildCount = Math.max(mMaxChildCount, childCount);
            // Every child is centred on the row's vertical middle, with its top at the middle
            // minus half its height.
            int childStartX = 0, childStartY = getMeasuredHeight() / 2, maxStartPosition = getMeasuredWidth();
            boolean isCountShown = false;
            for (int i = 0; i < mMaxChildCount; i++) {
                View childView = getChildAt(i);
                // The child index stands in for the adapter position; the count label is
                // recognised by its id and skipped.
                if (childView == null || childView.getId() == mTvCount.getId()) {
                    continue;
                }
                
                // When the next item would leave no room for two paddings plus the count view, the
                // count view is pinned to the right edge, and that item and the ones after it are
                // collapsed, as are views left over from removed items.
                if (i < childCount && !isCountShown && childStartX + childView.getMeasuredWidth() + columnPadding * 2 + mTvCount.getMeasuredWidth() > maxStartPosition) {
                    // 在这里显示标签
                    mTvCount.layout(maxStartPosition - mTvCount.getMeasuredWidth(), 
                            childStartY - mTvCount.getMeasuredHeight() / 2, 
                            maxStartPosition, 
                            childStartY - mTvCount.getMeasuredHeight() / 2 + mTvCount.getMeasuredHeight());
                    isCountShown = true;    // 如果超出最大宽度
                }
                
                // Example: width 300, padding 10, label 40 and items 80 wide. Item 0 goes at 0–80
                // because 0+80+20+40 = 140 fits, and item 1 goes at 90–170 because 230 fits. Item
                // 2 needs 320 > 300, so the label goes to 260–300 and items 2 onward are
                // collapsed.
                if (i >= childCount || isCountShown) {
                    // Empty bounds keep the view attached but hide it, and isEventWithinView never
                    // finds a tap inside an empty rect.
                    childView.layout(0, 0, 0, 0);
                } else {
                    childView.layout(childStartX, childStartY - childView.getMeasuredHeight() / 2, 
                            childView.getMeasuredWidth() + childStartX, 
                            childStartY - childView.getMeasuredHeight() / 2 + childView.getMeasuredHeight());
                    childStartX += childView.getMeasuredWidth() + columnPadding;
                    // 所有条目都能显示时，隐藏总数
                    if (i == childCount - 1) {        
                        mTvCount.layout(0, 0, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }
    
    
    /**
     * Sets the label text; the tag under R.id.tag_txt is written only for a non-empty tag, so the
     * one-argument form leaves any earlier tag in place.
     */
    public void notifiCount(String count, String tag) {
        mTvCount.setText(count);
        if (!StringUtil.isNullOrEmpty(tag)) {
            mTvCount.setTag(R.id.tag_txt, tag);
        }
    }
    
    public void notifiCount(String count) {
        notifiCount(count, "");
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes trigger refreshData.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        
        this.mAdapter = adapter;
        this.mAdapter.registerDataSetObserver(mDataSetObserver);
        
        refreshData();
    }

    @Override
    public void setSelection(int position) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here is what lets the detector follow the rest of the gesture and reach
        // onSingleTapUp.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings, scrolls and long presses are left unhandled.
        return false;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
    
    public void setOnCountClickListener(OnClickListener onClickListener) {
        this.mOnCountClickListener = onClickListener;
    }
    

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean isProcess = false;
        // The label is tested first, so a tap on it never reaches the item listener.
        if (mOnCountClickListener != null && isEventWithinView(e, mTvCount)) {
            isProcess = true;
            mOnCountClickListener.onClick(mTvCount);
        } else if (mOnItemClickListener != null) {
            View child = null;
            // Children are checked by index up to the adapter count; the first hit is reported
            // with its index as the position and the view's id as the row id.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                child = getChildAt(i);
                isProcess = isEventWithinView(e, child);
                if (isProcess) {
                    mOnItemClickListener.onItemClick(this, child, i, child.getId());
                    break;
                }
            }
        }
        return isProcess;
    }
    
    /**
     * 判断当前事件是否在控件内的坐标
     */
    private boolean isEventWithinView(MotionEvent event, View view) {
        // The view's rect and the event both use raw screen coordinates, so the test works at any
        // nesting depth; a null or zero-size view never matches.
        boolean isWithinView = false;
        if (view != null) {
            Rect viewRect = new Rect();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = left + view.getWidth();
            int top = location[1];
            int bottom = top + view.getHeight();
            viewRect.set(left, top, right, bottom);
            isWithinView = viewRect.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return isWithinView;
    }
}
