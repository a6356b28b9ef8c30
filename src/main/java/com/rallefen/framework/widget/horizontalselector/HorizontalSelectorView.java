/*
 * Horizontal selector that shows three equal-width text items at once and highlights the item
 * under the centre of the visible area with the select colour and larger text. The content list is
 * padded with an empty entry at each end, so the first and last real entries can still sit in the
 * centre slot. Touch, fling and scroll callbacks from the scroll view decide when to post two
 * runnables on a shared Handler. The scanning runnable polls until scrolling stops. The scroll
 * runnable snaps to the nearest item and moves the highlight. getCurrentIndex and getCurrentData
 * translate the padded child index back to the caller's list.
 */
package com.rallefen.framework.widget.horizontalselector;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSelectorView extends RelativeLayout {
    private MyHorizontalScrollView mMyHorizontalScrollView;
    private LinearLayout mParentLinearLayout;
    private List<String> mList;
    private Activity mContext;
    private RelativeLayout mRvSelectBg;
    private Handler mHandler;


    /**
     * Delay in milliseconds between polls of the scroll position by mScanningRunnable.
     */
    private static final long SCANNINGRUNNABLE_TIME = 100;
    
    private static final int INVALID_FLAG = -1;

    /**
     * Text size in sp, because TextView.setTextSize(float) interprets its value as sp.
     */
    private static final float DEFAULT_TEXTSIZE = 19;
    
    private static final int DEFAULT_VISIBLE_COUNT = 3;
    

    /**
     * Index into the padded child list, so 1 is the caller's first entry.
     */
    private int mCurrentIndex;
    private float mTextSize = DEFAULT_TEXTSIZE;
    private ColorStateList mTextColor;
    private ColorStateList mSelectTextColor;
    private Drawable mSelectBackground;
    /**
     * Child index that currently carries the highlight, or INVALID_FLAG when none does.
     */
    private int mOldIndex = INVALID_FLAG;
    private int mItemWidth;
    /**
     * Scroll X seen at the previous poll; two equal readings in a row mean scrolling has stopped.
     */
    private int mLastX = -1;
    /**
     * Content x coordinate at the middle of the visible area, used to pick the selected item.
     */
    private int mVisibleCenterX;
    /**
     * True while a finger is down or a snap scroll is running; scroll callbacks then defer to the
     * scanning runnable instead of snapping again.
     */
    private boolean mIsRequestScroll;
    private float mTouchX; 
    private int mSelectBgWidth;


    /**
     * Instances created in code are built here, since onFinishInflate runs only for views inflated
     * from XML.
     */
    public HorizontalSelectorView(Context context) {
        this(context, null);
        // The context must be an Activity, because items are inflated with its LayoutInflater; any
        // other Context throws ClassCastException on construction.
        initView(mContext);
    }

    public HorizontalSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSelectorView);
        // The attribute is read in pixels and divided by scaledDensity to get sp; with
        // scaledDensity 2 the default becomes 38 px, then 19 sp again.
        mTextSize = typedArray.getDimension(0, DEFAULT_TEXTSIZE * context.getResources().getDisplayMetrics().scaledDensity)
                / context.getResources().getDisplayMetrics().scaledDensity;
        // When the select colour or text colour attribute is missing, a fixed opaque colour is
        // used instead.
        mSelectTextColor = typedArray.getColorStateList(2);
        mSelectTextColor = (null == mSelectTextColor ? ColorStateList.valueOf(0xffff0000) : mSelectTextColor);
        mTextColor = typedArray.getColorStateList(1);
        mTextColor = (null == mTextColor ? ColorStateList.valueOf(0xff000000) : mTextColor);
        mSelectBackground = typedArray.getDrawable(3);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(mContext);
    }

    /**
     * 初始化View.
     * 
     * @param context
     *            the context
     */
    private void initView(Activity context) {
        mHandler = new Handler();
        mList = new ArrayList<String>();
        // Inflating with this view as root attaches the layout to it, so view is this selector.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_selector_view, this);
        mMyHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.sv_content);
        mMyHorizontalScrollView.setOnScrollChangedListener(mOnNavigationScrollChangedListener);
        mMyHorizontalScrollView.setOnFlingListener(mOnFlingListener);
        mMyHorizontalScrollView.setOnTouchListener(mOnTouchListener);
        // Item views are added to this container, which is created in code and placed inside the
        // scroll view.
        mParentLinearLayout = new LinearLayout(context);
        mRvSelectBg = (RelativeLayout) view.findViewById(R.id.rv_select_bg);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParentLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);       
        mMyHorizontalScrollView.addView(mParentLinearLayout, lp);  
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Each item takes a third of the inner width; for example, a width of 900 with no
                // padding gives 300.
                mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / DEFAULT_VISIBLE_COUNT;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRvSelectBg.getLayoutParams();
                // The proportion is 1, so the highlight background is exactly one item wide.
                mSelectBgWidth = SELECT_BG_WIDTH_PROPORTION * mItemWidth;
                lp.width = mSelectBgWidth;
                mRvSelectBg.setLayoutParams(lp);
                mRvSelectBg.setVisibility(View.VISIBLE);
                if(null != mSelectBackground) {
                    mRvSelectBg.setBackgroundDrawable(mSelectBackground);
                }
                if (mParentLinearLayout == null) {
                    mParentLinearLayout = (LinearLayout) getChildAt(0);
                }            
                // Items added before the first layout were given the width mItemWidth had then,
                // possibly 0, so they are resized here.
                for (int i = 0; i < mParentLinearLayout.getChildCount(); i++) {
                    View item = mParentLinearLayout.getChildAt(i);
                    ViewGroup.LayoutParams itemLp = item.getLayoutParams();
                    itemLp.width = mItemWidth;
                    item.setLayoutParams(itemLp);
                }
                // The listener stays registered until items exist, so a list set after the first
                // layout still gets correct widths.
                if (mParentLinearLayout.getChildCount() > 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        
    }
    
    /**
     * 监听滚动事件.
     */
    private MyHorizontalScrollView.OnScrollChangedListener mOnNavigationScrollChangedListener = new MyHorizontalScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
        	// Visible width plus scroll offset; with 300-wide items and x = 700, the centre is at
        	// 450 + 700 = 1150.
        	mVisibleCenterX = mItemWidth * DEFAULT_VISIBLE_COUNT / 2 + x;
        	// Scrolls caused by a fling or by code snap at once. During a drag, each scroll
        	// restarts the scan so that it fires 100 ms after movement stops.
        	if(!mIsRequestScroll) {
        	    startScrollRunnable();
        	} else {
        	    mHandler.removeCallbacks(mScanningRunnable);
        	    mHandler.removeCallbacks(mScrollRunnable);
        	    mHandler.postDelayed(mScanningRunnable, SCANNINGRUNNABLE_TIME); 
        	}
            if (mMyHorizontalScrollView != null) {
                int scrollX = mMyHorizontalScrollView.getScrollX();
                // A scroll that has moved more than half an item away from the last settled
                // position drops the stale highlight.
                if(!mIsRequestScroll && Math.abs(scrollX - mLastX) > mSelectBgWidth / 2) {
                    resetViewState();
                }
            }
            
        }

    };
    
    /**
     * 监听滑动事件.
     */
    private MyHorizontalScrollView.OnFlingListener mOnFlingListener = new MyHorizontalScrollView.OnFlingListener() {

        @Override
        public void fling(int velocityX) {
        	// Clearing the flag makes the scroll callbacks that follow the fling trigger snapping.
        	mIsRequestScroll  = false;
        }

    };
    
    /**
     * 监听触屏事件.
     */
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mIsRequestScroll = true;
                // Dragging further than half an item from the touch-down point removes the
                // highlight until the next snap.
                if(Math.abs(mTouchX - event.getX()) > mSelectBgWidth / 2) {
                    resetViewState();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsRequestScroll = false;
                mHandler.removeCallbacks(mScrollRunnable);
                mHandler.removeCallbacks(mScanningRunnable);
                // Releasing the finger snaps to the nearest item straight away.
                mHandler.post(mScrollRunnable);
                break;
            case MotionEvent.ACTION_DOWN:
                mIsRequestScroll = true;
                mTouchX = event.getX();
                break;
            default:
                break;
            }
            // Returning false lets the scroll view still handle the event and perform its own
            // scrolling.
            return false;
        }
    };
    
    private void startScrollRunnable() {
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.removeCallbacks(mScanningRunnable);
        mHandler.post(mScrollRunnable);
    }
    
    private static final int SELECT_BG_WIDTH_PROPORTION = 1;

    private Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMyHorizontalScrollView != null) {
            	int indext = 0;
                int scrollX = mMyHorizontalScrollView.getScrollX();
                // At the left edge the first real entry (padded index 1) is selected, with no snap
                // scroll.
                if(0 == scrollX){
                    indext = 1;
                } else if (0 != scrollX) {
                    // The scroll view's last child is the item container; rightScrollX is the
                    // distance still left to scroll to the right end.
                    View child = mMyHorizontalScrollView.getChildAt(mMyHorizontalScrollView.getChildCount() - 1);
                    
                    int rightScrollX = child.getRight() - mMyHorizontalScrollView.getScrollX()
                            - mMyHorizontalScrollView.getWidth();
                    if (0 == rightScrollX) {
                        // At the right end the last real entry is selected, which is the one just
                        // before the trailing pad.
                        indext = mList.size() - 2;                    
                    } else if (scrollX > 0) {
                        // 可见区域中心所在的项即为选中项，并对齐到最近的项
                        indext = mVisibleCenterX /  mItemWidth;
                        // Snap to the nearest item boundary. With width 300 and scrollX 700, tempX
                        // is 100, which is at most 150, so the view scrolls back 100 to 600 and
                        // index is 1150 / 300 = 3. With scrollX 800, tempX is 200, so it scrolls
                        // forward 100.
                        int tempX = scrollX % mItemWidth;
                        int k =  mItemWidth / 2;
                        int x = tempX > k ?  mItemWidth - tempX :  -tempX;
                        mMyHorizontalScrollView.smoothScrollBy(x, 0);
                        mLastX += (mItemWidth - tempX);
                        // Marks the snap as programmatic, so the scroll callbacks it causes start
                        // the scanning runnable instead of snapping again.
                        mIsRequestScroll = true;
                    }
                }
                setViewState(indext);
            }
        }
        
    };
    
    private static final int SELECT_ADD_TEXT_SIZE_PROPORTION = 4;

    private Runnable mScanningRunnable = new Runnable() {

        @Override
        public void run() {
            int scrollX = 0;
            if (mMyHorizontalScrollView != null) {
                scrollX = mMyHorizontalScrollView.getScrollX();
                // At the left edge the position counts as settled at once.
                if(scrollX == 0) {
                    mLastX = scrollX;
                }
                // An unchanged position means scrolling has stopped; the flag is cleared and
                // polling ends. Otherwise the runnable reposts itself.
                if (scrollX == mLastX) { 
                    mIsRequestScroll = false;
                    mHandler.removeCallbacks(this);
                    return;
                } else {
                    mLastX = scrollX;
                }
            }
            mHandler.postDelayed(mScanningRunnable, SCANNINGRUNNABLE_TIME);
        }

    };
    
    /**
     * 设置内容列表.
     * 
     * @param list
     */
    public void setContentList(List<String> list) {
        // A null or empty list is ignored and the current items stay.
        if (null == list || list.isEmpty()) {
            return;
        }
        mList.clear();
        mList.addAll(list);
        // For example, [A, B, C] becomes ["", A, B, C, ""], so A can sit in the centre slot with
        // the scroll at 0.
        mList.add(0, "");
        mList.add("");
        addContentList(mList);

    }
    
    /**
     * 
     * 添加内容列表.
     */
    private void addContentList(List<String> list) {
        if (mParentLinearLayout == null) {
        	mParentLinearLayout = (LinearLayout) getChildAt(0);
        }
        // Old item views are dropped, so the previous highlight index no longer applies and is
        // reset below.
        mParentLinearLayout.removeAllViews(); 
        // mItemWidth may still be 0 before the first layout; the global layout listener corrects
        // the widths later.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mItemWidth, LayoutParams.MATCH_PARENT);
        for (int x= 0;x<list.size();x++) {
            TextView textView;
            View view = mContext.getLayoutInflater().inflate(R.layout.horizontal_selector_item_view, null);
            textView = (TextView) view.findViewById(R.id.item_text);
            textView.setTextSize(mTextSize);
            // Each item is tagged with its padded index.
            view.setTag(x);
            textView.setText(list.get(x));
            mParentLinearLayout.addView(view, layoutParams);
        }
        
        mOldIndex = INVALID_FLAG;
        // The first real entry starts selected.
        setViewState(1);
    }


    /**
     * 
     * 设置选中项状态.
     */
    private void setViewState(int index) {
    	// Negative indices are ignored and leave the selection unchanged.
    	if(index >= 0) {
    		mCurrentIndex = index;
    		resetViewState(); 

    		View childAt = mParentLinearLayout.getChildAt(mCurrentIndex);
    		if (childAt != null) {
    			TextView textView = (TextView) childAt.findViewById(R.id.item_text);
    			if (textView != null) {
    				textView.setTextColor(mSelectTextColor);
    				// The selected text grows by a quarter; for example, 19 sp becomes 23.75 sp.
    				textView.setTextSize(mTextSize + mTextSize / SELECT_ADD_TEXT_SIZE_PROPORTION);
    			}
    		}
    		 mOldIndex = mCurrentIndex;
    	}   		

    }

    /**
     * Restores the normal colour and size on the highlighted item. mOldIndex is cleared only when
     * that item's text view is found.
     */
    private void resetViewState() {
        if (INVALID_FLAG != mOldIndex) {
            View childAt = mParentLinearLayout.getChildAt(mOldIndex);
            if (childAt != null) {
                TextView textView = (TextView) childAt.findViewById(R.id.item_text);
                if (textView != null) {
                    textView.setTextColor(mTextColor);
                    textView.setTextSize(mTextSize);
                    mOldIndex = INVALID_FLAG;
                }
            }
           
        }
    }

    
    public int getCurrentIndex() {
        // Removes the leading pad, so padded index 3 maps to caller index 2; index 0 is returned
        // as is.
        int realPosition = (mCurrentIndex - 1)>=0?mCurrentIndex - 1:mCurrentIndex;

        return realPosition;
    }
    
    public String getCurrentData(){

        String data = "";
        int index = getCurrentIndex();
        // Adds the pad back to read from mList; an out-of-range index, for example before any list
        // is set, yields the empty string.
        if (index + 1 < mList.size()) {
            data = mList.get(index + 1);
        }

        return data;
    }




}
