/*
 * Wraps one content view in a horizontal scroller. Dragging right reveals a spinning loading image
 * and fires a refresh callback, and dragging left reveals a menu view found inside the content.
 * onTouchEvent records each drag step as an instant Scroller jump, and computeScroll applies the
 * scroller's current x to the inner LinearLayout, so negative x exposes the loading side and
 * positive x the menu. setContentViewAndMenuViewId must run before any touch, because the touch
 * code reads the loading image that it inflates. A shared static map of instances lets a
 * touch-down on one view spring the others back to their start.
 */
package com.rallefen.framework.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.rallefen.framework.R;

import java.util.Iterator;
import java.util.Map;

/**
 * 用于左移显示按钮的view,支持左移右移<br/>
 * 注意：设置setOnClickListener()方法无效，请使用setOnTouchListener()方法<br/>
 */
public class SlidingAroundView extends HorizontalScrollView {
    
    /** 无效变量 */
    private static final int INVALID_FLAG = -1;
    
    /** 上下文 */
    private Context mContext;
    
    /** 开始滑动的x坐标 */
    private int mStartX;
    
    /** 最后移动的x坐标 */
    private int mLastX;
    
    /** 触摸移动方向 */
    private boolean mIsTouchToRight;
    
    /** 是否产生右边菜单 */
    private boolean mIsRightMenuOpened;
    
    /**
     * 触发拉动刷新的listener
     */
    private OnTearRefreshListener mOnTearRefreshListener;
    
    /** 滚动对象 */
    private Scroller mScroller;

    /** 右菜单view */
    private View mRightMenuView;
    
    /** 右菜单按钮id */
    private int mRightMenuViewId = INVALID_FLAG;
    
    /** 刷新动画对象 */
    private Animation mAnimation;
    
    /** 记录子view */
    private LinearLayout mllItem;
    
    /** 用于处理延时操作 */
    private final Handler mHandler = new Handler();
    
    /** View */
    private View mContentParentView;
    
    /** 刷新图片动画控件 */
    private ImageView mIvLoading;
    
    /** 刷新动画是否在进行中 */
    private boolean mIsAnimationIng;
    
    /** 是否已经复位,默认状态下是已复位 */
    private boolean mIsRestored = true;
    
    /** view id,用于区分多个SlidingAroundView */
    private int mViewId;
    
    /** 已经存在的SlidingAroundView集合 */
    public static Map<String, SlidingAroundView> SLIDVIEWMAP;
    
    public SlidingAroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariables(context);
    }

    /**
     * 在代码中动态生成SlidingAroundView增加的构造函数
     */
    public SlidingAroundView(Context context) {
        super(context);
        initVariables(context);
    }

    /**
     * Only the context and scroller exist after construction, and the child views are built by
     * setContentViewAndMenuViewId.
     */
    private void initVariables(Context context) {
        mContext = context;
        mScroller = new Scroller(mContext);
    }
    
    /**
     * 设置内容view及侧拉按钮
     */
    public void setContentViewAndMenuViewId(View contentParentView, int rightMenuViewId) {
        mContentParentView = contentParentView;
        mRightMenuViewId = rightMenuViewId;
        // The menu is looked up inside the given content, so the id must name a descendant of it.
        // With INVALID_FLAG or no match, release after a left drag does not snap and computeScroll
        // keeps the content at zero or below.
        initView();
    }
    
    /** 初始化view */
    private void initView() {
        setHorizontalScrollBarEnabled(false);
        View view = View.inflate(mContext, R.layout.sliding_around_view, null);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_center_loading_block);
        mllItem = (LinearLayout) view.findViewById(R.id.ll_item_view);
        if (mContentParentView != null) {
            if (mRightMenuViewId != INVALID_FLAG) {
                mRightMenuView = mContentParentView.findViewById(mRightMenuViewId);
            }
            // The content goes into the inflated layout's item container, and that layout becomes
            // this scroll view's only child.
            mllItem.addView(mContentParentView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT); // 生成子view
        }
        addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 判断是否在控件范围内
     * @param currentX 现在x坐标
     * @param currentY 现在y坐标
     * @param view 要判断的view
     * @return boolean 返回boolean
     */
    private boolean isTounchInView(float currentX, float currentY, View view) {
        // Compares raw screen coordinates with the view's on-screen bounds, edges included. A null
        // view counts as not touched.
        boolean result = false;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (currentX >= x && currentX <= view.getWidth() + x && currentY >= y && currentY <= view.getHeight() + y) {
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        boolean result = false;
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the menu is taken here so that onTouchEvent sees the whole drag,
                // while a down on the menu goes to its children so its buttons still get clicks.
                // Without a menu, every down is intercepted.
                result = !isTounchInView(ev.getRawX(), ev.getRawY(), mRightMenuView); // 只要不在RightMenuView内部就打断事件
                break;
                
            default:
                result = super.onInterceptTouchEvent(ev);
                break;
        }
        
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = true;
        
        // Returning false during the refresh animation means this view does not consume the
        // gesture at all.
        if (mIsAnimationIng) { // 刷新动画进行中,不做处理
            result = false;
        } else {
            
            int currentX = (int) event.getX();
            switch (event.getAction()) { // 触摸事件
                case MotionEvent.ACTION_DOWN:
                    // Other instances spring back before this one starts tracking, so only one
                    // stays pulled open.
                    restoreOtherView(); // 复位其它view
                    mStartX = currentX;
                    mLastX = currentX;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moving the finger right gives a negative dX, which pushes the final x below
                    // zero toward the loading side.
                    int dX = mLastX - currentX;
                    mIsTouchToRight = currentX > mStartX; // 右拉
                    
                    if (mIsTouchToRight) {
                        // The right drag stops growing once the loading image is fully exposed,
                        // for example at a final x of -100 for a 100 px image.
                        if (mScroller.getFinalX() <= -mIvLoading.getMeasuredWidth()) {
                            break;
                        }
                    } else {
                        // Reaching the menu width marks the menu open even before release.
                        if (mRightMenuView != null && mScroller.getFinalX() >= mRightMenuView.getMeasuredWidth()) { // 左拉时最远拖动距离为右菜单宽度
                            mIsRightMenuOpened = true;
                            break;
                        }
                    }
                    
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    mIsRestored = false;
                    // A zero duration makes the Scroller jump at once, so getFinalX acts as the
                    // accumulated offset that the limits above and ACTION_UP read.
                    mScroller.startScroll(mScroller.getCurrX(), 0, dX, 0, 0);
                    mLastX = currentX;
                    postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // abortAnimation moves the current x to the final x, so the snap deltas below
                    // start from the released position.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    
                    if (mIsTouchToRight) { // 右拉
                        // With a 100 px image, a release at -40 springs back. A release at -70
                        // snaps by -30 to exactly -100, starts the spinner and calls the listener.
                        if (-mScroller.getFinalX() < mIvLoading.getMeasuredWidth() / 2) { // 右拉距离不足一半,回到原位
                            moveBackToStart();
                        } else {
                            if (mScroller.getFinalX() != mIvLoading.getMeasuredWidth()) {
                                mScroller.startScroll(mScroller.getCurrX(), 0, -mScroller.getFinalX() - mIvLoading.getMeasuredWidth(), 0, 0);
                                doRefreshAnimation();
                                doOnRefreshCallBack();
                                postInvalidate();
                            }
                        }
                    } else { // 左拉
                        if (mRightMenuView != null) {
                            // With a 200 px menu, a release at 90 springs back. A release at 130
                            // snaps by 70 to 200 and marks the menu open.
                            if (mScroller.getFinalX() < mRightMenuView.getMeasuredWidth() / 2) { // 左拉距离不足一半,回到原位
                                moveBackToStart();
                            } else {
                                if (mScroller.getFinalX() != mRightMenuView.getMeasuredWidth()) {
                                    mScroller.startScroll(mScroller.getCurrX(), 0, mRightMenuView.getMeasuredWidth() - mScroller.getFinalX(), 0, 0);
                                    mIsRightMenuOpened = true;
                                    postInvalidate();
                                }
                            }
                        }
                    }
                    
                    break;
                default:
                    break;
            }
        }
        
        return result;
    }
    
    /** 触发刷新回调 */
    private void doOnRefreshCallBack() {
        if (mOnTearRefreshListener != null) {
            mOnTearRefreshListener.onTearRefresh(SlidingAroundView.this);
        }
    }
    
    /** 恢复原位置 */
    private void moveBackToStart() {
        mIsRightMenuOpened = false;
        // The menu flag is cleared at once, but the movement itself runs 16 ms later through this
        // view's handler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A running refresh spinner is stopped before the content returns.
                if (mIsAnimationIng) {
                    mAnimation.reset();
                    mIvLoading.clearAnimation();
                }
                // Animates from wherever the content currently is back to zero over 500 ms.
                mScroller.startScroll(mScroller.getCurrX(), 0, -mScroller.getCurrX(), 0, 500); // 0.5秒弹回
                postInvalidate();
                mIsRestored = true;
            }
            
        }, 16);
    }
    
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs on each redraw while the scroller is moving, and postInvalidate keeps the loop
        // going until it finishes.
        if (mScroller.computeScrollOffset()) {
            int offsetX = 0;
            // Without a menu only negative offsets are applied, so the content never shifts left.
            if (mScroller.getCurrX() < 0) { // 向右拉
                offsetX = mScroller.getCurrX();
            }
            
            if (mRightMenuView != null) {
                // With a menu, this replaces the value above: the offset is floored at minus the
                // menu width, and positive values pass through unchanged.
                offsetX = Math.max(mScroller.getCurrX(), -mRightMenuView.getMeasuredWidth());
            }
            mllItem.scrollTo(offsetX, 0);
            postInvalidate();
        }
    }
    
    /** 设置拉动刷新监听 */
    public void setOnTearRefreshListner(OnTearRefreshListener onTearRefreshListener) {
        mOnTearRefreshListener = onTearRefreshListener;
    }

    /** 刷新完成，复位 */
    public void onRefreshComplete() {
        // Callers invoke this once refresh work ends, which stops the spinner and springs the
        // content back.
        moveBackToStart();
    }
    
    /** 复位view */
    public void restoreView() {
        if (!mIsRestored) {
            moveBackToStart();
        }
    }
    
    /** 做刷新动画 */
    private void doRefreshAnimation() {
        // The animation is loaded once and reused. Its listener keeps mIsAnimationIng in step, and
        // that flag blocks touch handling while the spinner runs.
        if (!mIsAnimationIng) { // 进行中,不做动画
            if (mAnimation == null) {
                mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.popup_loading); // 加载动画
                mAnimation.setAnimationListener(new Animation.AnimationListener() { // 动画监听

                    @Override // 动画开始
                    public void onAnimationStart(Animation animation) {
                        mIsAnimationIng = true;
                    }

                    @Override // 动画重复
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override // 动画结束
                    public void onAnimationEnd(Animation animation) {
                        mIsAnimationIng = false;
                    }
                    
                });
            }
            mIvLoading.startAnimation(mAnimation);
        }
    }

    /**
     * 被拉动后的回调接口
     */
    public interface OnTearRefreshListener {
        /**
         * Called on release after a right drag of at least half the loading image's width.
         */
        void onTearRefresh(SlidingAroundView view);
    }
    
    /**
     * 设置view的id
     */
    public void setViewId(int id) {
        mViewId = id;
    }
    
    /**
     * 获取view的id
     */
    public int getViewId() {
        return mViewId;
    }
    
    /**
     * 复位其它view
     */
    public void restoreOtherView() {
        if (SLIDVIEWMAP != null) {
            Iterator<Map.Entry<String, SlidingAroundView>> iter = SLIDVIEWMAP.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SlidingAroundView> entry = iter.next();
                SlidingAroundView otherView = entry.getValue();
                // Only views with a different id are restored, so instances left at the default id
                // 0 never reset each other.
                if (otherView != null && mViewId != otherView.getViewId()) {
                    otherView.restoreView();
                }
            }
        }
    }
    
    /**
     * 是否产生右侧菜单
     * @return boolean 返回boolean
     */
    public boolean isRightMenuOpened() {
        return mIsRightMenuOpened;
    }
}
