/*
 * Shows a floating "current / total" page label over an AbsListView while it scrolls. The
 * constructor attaches a TextView to the activity's root decor view and registers itself as the
 * list's scroll listener. onScroll then recomputes the label text, and onScrollStateChanged shows
 * the label during a touch scroll or fling and hides it when the list is idle. Nothing appears
 * until setVisiable(true) is called, and the label stays hidden while every item fits on screen.
 */
package com.rallefen.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.rallefen.framework.R;
import com.rallefen.framework.util.EvtLog;

/**
 * 页数指示器
 */
public class PageIndexView implements OnScrollListener {
    
    private static final String TAG = "PageIndexView";
    
    /** 横坐标与短边相比除数变量 */
    private static final int WIDTH_VALUE = 3;
    /** 纵坐标与长边相比除数变量 */
    private static final int HEIGHT_VALUE = 20;
    
    /** 内边距 */
    private static final int PADDING_VALUE = 5;
    
    /** 首屏可见条目数 */
    private int mFirstVsibleItemCount = -1;
    
    private TextView mTvPage;
    
    private boolean mIsVisiable;
    
    private WindowManager mWindowManager;
    
    private FrameLayout mParentView;
    
    private FrameLayout.LayoutParams mParams;
    
    /** 超过一页才显示 */
    private boolean mIsMoreThanVisibleItem = true;
    
    private AbsListView mView;
    
    /**
     * AbsListView holds a single scroll listener, so this replaces any listener set on the list
     * earlier.
     */
    public PageIndexView(Activity act, AbsListView view) {
        mView = view;
        init(act);
        if (mView != null) {
            mView.setOnScrollListener(this);
        }
    }
    
    /**
     * 初始化生成TextView
     */
    private void init(Activity act) {
        // The decor root is cast to FrameLayout so that the label can be placed with FrameLayout
        // gravity and margins.
        mParentView = (FrameLayout) act.getWindow().getDecorView().getRootView();
        mWindowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        
        Display display = mWindowManager.getDefaultDisplay();
        int width = display.getWidth(); // 屏幕宽
        int height = display.getHeight(); // 屏幕高

        // For example, a 1080 x 1920 display puts the label 360 px from the left edge and 96 px
        // above the bottom edge.
        mParams.leftMargin = width / WIDTH_VALUE;
        mParams.bottomMargin = height / HEIGHT_VALUE;
        
        mTvPage = new TextView(act);
        mTvPage.setPadding(PADDING_VALUE, 0, PADDING_VALUE, 0);
        // The label starts hidden, and only show() makes it visible.
        mTvPage.setVisibility(View.GONE);
        mTvPage.setBackgroundResource(R.color.page_index_black_transparent);
        mTvPage.setTextColor(Color.WHITE);
        mParentView.addView(mTvPage, mParams);
    }
    
    /**
     * 显示提示浮层
     */
    public void show() {
        // Four conditions must all hold: display enabled, label created, more items than fit on
        // screen, and the label currently gone.
        if (mIsVisiable && mTvPage != null && mIsMoreThanVisibleItem && View.GONE == mTvPage.getVisibility()) {
            mTvPage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏提示浮层
     */
    public void dismiss() {
        // Like show(), this does nothing unless setVisiable(true) is in effect.
        if (mIsVisiable && mTvPage != null && mTvPage.getVisibility() == View.VISIBLE) {
            mTvPage.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置是否显示
     */
    public void setVisiable(boolean isVisiable) {
        mIsVisiable = isVisiable;
    }
    
    /**
     * 更新页数信息
     */
    public void updatePageInfo(String pageInfo) {
        if (mTvPage != null) {
            mTvPage.setText(pageInfo);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle hides the label, while touch scrolling and flinging both show it.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                dismiss();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mFirstVsibleItemCount <= 0) {
            mFirstVsibleItemCount = visibleItemCount;
        }
        // When all items fit, the flag blocks show() and the text is left as it was.
        if (totalItemCount <= visibleItemCount) {
            mIsMoreThanVisibleItem = false;
        } else {
            mIsMoreThanVisibleItem = true;
            try {
                // Ceiling division: with a page size of 10 and 45 items, 45 / 10 = 4, plus one for
                // the remainder, gives 5 pages.
                int totalPage = totalItemCount % mFirstVsibleItemCount == 0 ? (totalItemCount / mFirstVsibleItemCount)
                        : (totalItemCount / mFirstVsibleItemCount + 1);

                // Adding one page size before the ceiling division means first visible 0 gives
                // page 1. First visible 12 gives 22, which rounds up to 3, so the text reads "3 /
                // 5".
                int currentItem = firstVisibleItem + mFirstVsibleItemCount;
                int currentPage = currentItem % mFirstVsibleItemCount == 0 ? currentItem / mFirstVsibleItemCount
                        : currentItem / mFirstVsibleItemCount + 1;
                updatePageInfo(new StringBuilder(String.valueOf(currentPage)).append(" / ").append(totalPage).toString());
            } catch (Exception e) {
                EvtLog.d(TAG, e.toString());
            }
        }
    }
}
