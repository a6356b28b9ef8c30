/*
 * Lets an activity swap its whole content between a subclass-built normal view and an inflated
 * network-error view. It remembers which one is shown, so repeated calls do not reset the same
 * content. Each view gets its title bar set up from the fields here: whether the title shows,
 * whether the back button shows, and a title resource or string. Subclasses supply initNormalView,
 * which is expected to assign mNormalView, plus loadData and onNetErrorViewClick. Taps on the
 * error view call onNetErrorViewClick only while the network is reported available.
 */
package com.rallefen.yw.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;

public abstract class ActivityNetBase extends ActivityBase {
    private static final String TAG = "ActivityNetBase";
    // 未加载成功
    protected static final int LOAD_DATA_FAILE = -1000;
    // 加载成功
    protected static final int LOAD_DATA_SUCCESS = 1000;

    // 网络错误View
    public View mNetErrorView;
    // 通用的显示VIew
    public View mNormalView;
    /**
     * 界面的类型
     */
    private ContentViewType mCurrentViewType;
    /**
     * 标题资源ID
     */
    private int mTitleResourceId;

    /**
     * 标题字符
     */
    private String mTitle;

    /**
     * 是否显示左边的返回按钮
     */
    protected boolean mIsLeftVisible = true;

    /**
     * 是否显示标题
     */
    private boolean mIsShowTitle = true;

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 初始化通用的视图
     */
    protected abstract void initNormalView();

    /**
     * 当前显示的View类型
     */
    enum ContentViewType {
        NORMAL_VIEW, NETWORK_ERROR_VIEW
    }

    /**
     * 设置当前页面的内容为网络错误
     */
    protected void setContentNetErrorView() {
        if (mNetErrorView == null) {
            initNetErrorView();
        }

        // mCurrentViewType starts null, so the first call always sets the content. Later calls
        // while the error view is already shown do nothing.
        if (mCurrentViewType != ContentViewType.NETWORK_ERROR_VIEW) {
            setContentView(mNetErrorView);
            mCurrentViewType = ContentViewType.NETWORK_ERROR_VIEW;
        }

    }

    /**
     * 设置当前页面的内容为正常的View
     */
    protected void setContentNormalView() {
        // initNormalView must leave mNormalView non-null, because it is passed straight to
        // initTitle and setContentView below.
        if (mNormalView == null) {
            initNormalView();
        }
        if (mCurrentViewType != ContentViewType.NORMAL_VIEW) {
            // The title is set up again on every switch back to the normal view, so title fields
            // changed in between take effect then.
            initTitle(mNormalView);
            setContentView(mNormalView);
            mCurrentViewType = ContentViewType.NORMAL_VIEW;
        }
    }

    /**
     * 网络错误点击后，需要重新刷新
     */
    protected abstract void onNetErrorViewClick();

    /**
     * 初始化网络错误视图
     */
    protected void initNetErrorView() {
        mNetErrorView = LayoutInflater.from(this).inflate(R.layout.network_is_disabled, null);
        this.initTitle(mNetErrorView);
        Button brefresh = (Button) mNetErrorView.findViewById(R.id.btn_refresh);
        brefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, a tap on the refresh button is ignored and the error view stays
                // shown.
                if (NetUtil.isNetworkAvailable()) {
                    onNetErrorViewClick();
                }
            }
        });
        // The whole error view retries too, not just the button, under the same network check.
        mNetErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtil.isNetworkAvailable()) {
                    onNetErrorViewClick();
                }
            }
        });

    }

    /**
     * 初始化标题
     */
    protected void initTitle(View currentView) {
        View title = currentView.findViewById(R.id.title_layout);
        if (title != null) {
            // A hidden title returns early, so the back button and middle text are not set up at
            // all. If the layout has no title_layout, setup continues as if the title were shown.
            if (!isShowTitle()) {
                title.setVisibility(View.GONE);
                return;
            } else {
                title.setVisibility(View.VISIBLE);
            }
        }
        LinearLayout llLeft = (LinearLayout) currentView.findViewById(R.id.ll_title_with_back_title_btn_left);
        TextView tvLeft = (TextView) currentView.findViewById(R.id.tv_title_with_back_left);
        TextView tvMid = (TextView) currentView.findViewById(R.id.tv_title_with_back_title_btn_mid);

        if (isLeftVisible()) {
            tvLeft.setVisibility(View.VISIBLE);
            llLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back area closes the activity only when the left button is visible;
                    // otherwise no listener is attached.
                    finish();
                }
            });
        } else {
            tvLeft.setVisibility(View.GONE);
        }

        // A positive resource id takes precedence over mTitle. A null or empty mTitle leaves the
        // middle text as the layout defines it.
        if (getTitleResourceId() > 0) {
            tvMid.setText(getText(getTitleResourceId()));
        } else if (!StringUtil.isNullOrEmpty(mTitle)) {
            tvMid.setText(mTitle);
        }

    }

    public int getTitleResourceId() {
        return mTitleResourceId;
    }

    public void setTitleResourceId(int titleResourceId) {
        this.mTitleResourceId = titleResourceId;
    }

    public boolean isLeftVisible() {
        return mIsLeftVisible;
    }

    public void setIsLeftVisible(boolean isLeftVisible) {
        this.mIsLeftVisible = isLeftVisible;
    }

    /**
     * Only stores the text; initTitle reads it the next time it runs.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public boolean isShowTitle() {
        return mIsShowTitle;
    }

    public void setmIsShowTitle(boolean mIsShowTitle) {
        this.mIsShowTitle = mIsShowTitle;
    }

}
