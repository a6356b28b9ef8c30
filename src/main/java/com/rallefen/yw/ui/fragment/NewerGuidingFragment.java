/*
 * Shows one full-screen page of a guide: an image stretched over a RelativeLayout, a skip button
 * at top right and, on the last page only, a finish button centred near the bottom. newInstance
 * writes the drawable resource and the last-page flag straight into fields, and
 * onSaveInstanceState and onCreateView carry them through a Bundle when the fragment is
 * re-created. Either button stores the app's version name in shared preferences on a background
 * thread. It then slides the view with id directionalViewPagerId up out of the window and removes
 * it from the decor view when the animation ends.
 */
package com.rallefen.yw.ui.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallefen.framework.util.PackageUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.UIUtil;
import com.rallefen.yw.R;

/**
 * 新手引导FragMent
 */
public final class NewerGuidingFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written together in onSaveInstanceState and read back together in onCreateView.
     */
    private static final String KEY_IS_LAST = "NewerGuidingFragment:IsLast";

    private static final String KEY_DRAWABLE = "NewerGuidingFragment:Drawable";

    /**
     * View ids that let onClick recognise the two buttons; both lead to the same handling.
     */
    private static final int BUTTON_ID_SKIP = 0;

    private static final int BUTTON_ID_FINISH = 1;

    /**
     * Pixel amount taken off the decor view height before the finish button's bottom margin is
     * derived from it.
     */
    private static final int STATUS_BAR_HEIGHT = 50;

    private int mDrawableRes;

    private boolean mIsLast;

    /**
     * The values go into plain fields, not fragment arguments, so they last across re-creation
     * only through onSaveInstanceState.
     */
    public static NewerGuidingFragment newInstance(final int drawable, final boolean isLast) {
        NewerGuidingFragment fragment = new NewerGuidingFragment();
        fragment.mDrawableRes = drawable;
        fragment.mIsLast = isLast;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores only when the drawable key is present; the flag is read in the same step
        // because both values are always saved as a pair.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_DRAWABLE)) {
            mDrawableRes = savedInstanceState.getInt(KEY_DRAWABLE);
            mIsLast = savedInstanceState.getBoolean(KEY_IS_LAST);
        }
        RelativeLayout layout = new RelativeLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(mDrawableRes);
        // FIT_XY stretches the image to the layout's full width and height without keeping its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        Button skipButton = new Button(getActivity());
        skipButton.setBackgroundResource(R.drawable.tiaoguo);
        skipButton.setId(BUTTON_ID_SKIP);
        skipButton.setOnClickListener(this);
        RelativeLayout.LayoutParams skipBtnLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skipBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Keeps the skip button 20dp in from the top and right edges, converted to pixels for this
        // screen's density.
        skipBtnLayoutParams.setMargins(0, UIUtil.dip2px(getActivity(), 20), UIUtil.dip2px(getActivity(), 20), 0);
        layout.addView(skipButton, skipBtnLayoutParams);

        if (mIsLast) {
            Button button = new Button(getActivity());
            button.setBackgroundResource(R.drawable.lijikaishi);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();
            // The bottom margin is one sixteenth of the decor height less 50; for example, a
            // height of 1330 gives (1330 - 50) >> 4 = 80 px.
            layoutParams.setMargins(0, 0, 0, (screenHeight - STATUS_BAR_HEIGHT) >> 4);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            button.setId(BUTTON_ID_FINISH);
            button.setOnClickListener(this);
            layout.addView(button, layoutParams);
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DRAWABLE, mDrawableRes);
        outState.putBoolean(KEY_IS_LAST, mIsLast);
    }

    @Override
    public void onClick(View v) {
        // The skip id falls through to the finish case, so both buttons save the version and close
        // the guide.
        switch (v.getId()) {
        case BUTTON_ID_SKIP:
        case BUTTON_ID_FINISH:
            final Activity activity = getActivity();
            if (activity != null) {
                // The preference write runs on its own thread, and closeNewerGuiding runs right
                // away without waiting for it to finish.
                new Thread() {
                    public void run() {
                        try {
                            // Stores the version name in "System_item" under
                            // "KEY_APP_VERSION_NAME"; if the name can't be resolved, the error is
                            // only printed and nothing is saved.
                            SharedPreferenceUtil.saveValue(activity, "System_item",
                                    "KEY_APP_VERSION_NAME", PackageUtil.getVersionName());
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                closeNewerGuiding(activity);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 关闭新手引导
     * 
     * @param activity
     */
    private void closeNewerGuiding(Activity activity) {
        // The pager is looked up in the whole window, not in this fragment's own view.
        final ViewGroup mainViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        final View directionViewPager = mainViewGroup.findViewById(R.id.directionalViewPagerId);
        if (directionViewPager != null) {
            // Moves the pager from its place upward by its measured height, so it ends fully above
            // its starting top edge.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -directionViewPager
                    .getMeasuredHeight());
            translateAnimation.setDuration(500);
            // fillAfter keeps the pager at its end position until onAnimationEnd removes it, so it
            // doesn't flash back in between.
            translateAnimation.setFillAfter(true);
            translateAnimation.setInterpolator(new AccelerateInterpolator());
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mainViewGroup.removeView(directionViewPager);
                }
            });
            directionViewPager.startAnimation(translateAnimation);
        }
    }

}
