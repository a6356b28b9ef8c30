/*
 * A RelativeLayout that, whichever constructor builds it, logs the call and adds one child filling
 * the whole layout, with the red colour resource as its background. Because this view is added in
 * the constructor, it is the first child, so children inflated from XML come after it and draw on
 * top of it.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.R;

public class RoundCornerRelativeLayout extends RelativeLayout {

    private static final String TAG = "RoundCornerImageView";

    private View mRoundCornerView;

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        EvtLog.d(TAG, "RoundCornerImageView --- RoundCornerRelativeLayout3");
        init(context, attrs);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        EvtLog.d(TAG, "RoundCornerImageView --- RoundCornerRelativeLayout2");
        init(context, attrs);
    }

    public RoundCornerRelativeLayout(Context context) {
        super(context);
        EvtLog.d(TAG, "RoundCornerImageView --- RoundCornerRelativeLayout1");
        init(context, null);
    }
    
    private void init(Context context, AttributeSet attrs){
        mRoundCornerView = new View(context);
        mRoundCornerView.setBackgroundColor(context.getResources().getColor(R.color.red));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        addView(mRoundCornerView, params);
    }
}
