/*
 * A toast that shows a credit change, with a hint text and a unit, in a custom layout centred on
 * screen. The constructor inflates the layout once and builds a single Toast around it. Every show
 * call therefore redisplays the same toast with whatever the setters last put into it. The sign of
 * the number picks the background, the text colours and the leading plus sign.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.framework.util.EvtLog;
import com.rallefen.yw.R;

/**
 * 积分提示View
 * 积分值不小于0时使用credits_toast_add背景，小于0时使用credits_toast_nimus背景
 */
public class CreditsView {
	private static final String TAG = "CreditsView";
	private Context mCtx;

    private LinearLayout mLLContentView;
	private TextView mTVNum;
	private TextView mTVHintText;
	private TextView mTVUnit;//单位
	private Toast mToast ;
	public CreditsView(Context ctx) {
		super();
		mCtx = ctx;
		// Inflated with no parent, because the view is handed to the Toast rather than attached to
		// a layout.
		View view = LayoutInflater.from(mCtx).inflate(R.layout.credits_toast_layout, null);
		mLLContentView = (LinearLayout) view.findViewById(R.id.ll_content_view);
		mTVNum = (TextView) view.findViewById(R.id.tv_num);
		mTVHintText = (TextView) view.findViewById(R.id.tv_hinttext);
		mTVUnit = (TextView) view.findViewById(R.id.tv_unit);
		// The empty text given to makeText is never seen, since setView replaces the toast's view.
		mToast = Toast.makeText(mCtx, "", Toast.LENGTH_SHORT);
		
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setView(view);
	}

	/**
	 * 设置延时时间
	 * @param duration, Toast.LENGTH_LONG或Toast.LENGTH_SHORT
	 */
	public void setDuration(int duration){
		mToast.setDuration(duration);
	}
	
	/**
	 * 设置积分值
	 * @param num,积分值
	 */
	public void setNum(int num) {
		if (null != mTVNum) {
			notifyViewStatus(num);
			// Zero counts as a gain: 5 shows +5 and 0 shows +0, while -3 shows -3 because the
			// minus comes from the number itself.
			if (num >= 0) {
				mTVNum.setText("+" + num);
			} else {
				mTVNum.setText(num + "");
			}

		}

	}

    /**
     * Only the hint and unit are recoloured; the number view keeps the colour from its layout.
     */
    private void notifyViewStatus(int num){
        if (num >= 0) {
            mLLContentView.setBackgroundResource(R.drawable.credits_toast_add);
            mTVHintText.setTextColor(mCtx.getResources().getColor(R.color.white));
            mTVUnit.setTextColor(mCtx.getResources().getColor(R.color.white));
        }else{
            mLLContentView.setBackgroundResource(R.drawable.credits_toast_nimus);
            mTVHintText.setTextColor(mCtx.getResources().getColor(R.color.dish_name_color));
            mTVUnit.setTextColor(mCtx.getResources().getColor(R.color.dish_name_color));
        }
    }
	
	/**
	 * 设置提示文本
	 * @param hintText
	 */
	public void setHintText(String hintText) {
		if (mTVHintText != null)
			mTVHintText.setText(hintText);
	}
	
	/**
	 * 设置单位
	 * @param unit，单位，可自取
	 */
	public void setUnit(String unit){
		if (mTVUnit != null)
			mTVUnit.setText(unit);
	}
	
	/**
	 * 显示提示积分
	 */
	public void show(){
		if (mToast == null) {
			EvtLog.d(TAG, "mToast为空");
		}else {
			mToast.show();
		}
		
	}
	
	/**
	 * 显示积分
	 * @param hintText 提示文本
	 * @param num 积分值
	 */
	public void show(String hintText, int num){
		// Both texts are set before the toast is shown; the unit keeps whatever value it last had.
		setHintText(hintText);
		setNum(num);
		show();
	}
}
