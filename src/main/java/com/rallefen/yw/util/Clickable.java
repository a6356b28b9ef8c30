/*
 * Clickable text span that, when tapped, stores its id, name and topic flag on the clicked view as
 * tags, then passes that view to the wrapped listener.
 */
package com.rallefen.yw.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.rallefen.yw.R;

class Clickable extends ClickableSpan implements View.OnClickListener {
	private final View.OnClickListener mListener;
	private String mClickId;
	private String mName;
	private boolean mIsTopic;

	public Clickable(View.OnClickListener l, String id, String name,
			boolean isTopic) {
		mListener = l;
		mClickId = id;
		mName = name;
		mIsTopic = isTopic;
	}

	@Override
	public void onClick(View v) {
		v.setTag(R.id.id, mClickId);
		v.setTag(R.id.name, mName);
		v.setTag(R.id.isTopic, mIsTopic);
		mListener.onClick(v);
	}

	@Override
	public void updateDrawState(TextPaint ds) {// 重写此方法来去掉下划线
		ds.setColor(0xff007aff);
		ds.setUnderlineText(false);
	}
}
