/*
 * A Button that reports each setEnabled call to an optional listener. The listener fires after the
 * state has been applied, on every call, even when the enabled state does not change.
 */
package com.rallefen.yw.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 可监听enable/disable的Button控件
 */
public class EnbaleButton extends Button {
	
	public EnbaleButton(Context context) {
		super(context);
	}
	
	public EnbaleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnbaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Null until setOnEnableListener is called; any setEnabled call made before then notifies no
	 * one.
	 */
	private OnEnableListener mListener;
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(mListener != null){
			if(enabled){
				mListener.onEnable();
			}else{
				mListener.onDisable();
			}
		}
	}
	
	
	/**
	 * 设置Enbale/Disable 监听器
	 * @param listener
	 */
	public void setOnEnableListener(OnEnableListener listener){
		this.mListener = listener;
	}
	

	/**
	 * 监听Enable 和 Disable
	 */
    public interface OnEnableListener{
    	
    	/**
    	 * Enable状态回调
    	 */
    	public void onEnable();
    	
    	/**
    	 * Disable状态回调
    	 */
    	public void onDisable();
    }
}
