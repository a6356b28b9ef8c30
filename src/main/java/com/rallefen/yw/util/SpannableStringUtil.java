/*
 * Builds styled text for TextViews in two ways. The first turns a list of topic tags into one
 * clickable, grey line; each tag becomes its own span through getClickableSpan. The second colors
 * every run that starts with a flag and ends at the next space.
 */
package com.rallefen.yw.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.model.viewmodel.TopicDetailInfoModel;

import java.util.List;

public class SpannableStringUtil {
	public static void setSpannableStringClick(TextView tv_lable,
			List<TopicDetailInfoModel> shareTaglist, String start, String end,
			View.OnClickListener l) {

		SpannableStringBuilder style = new SpannableStringBuilder();
		// An empty list hides the view; if every tag is skipped, the view stays visible with empty
		// text.
		if (shareTaglist == null || shareTaglist.size() == 0) {
			tv_lable.setVisibility(View.GONE);
			return;
		}
		tv_lable.setVisibility(View.VISIBLE);
		for (int i = 0; i < shareTaglist.size(); i++) {
			TopicDetailInfoModel topicDetailInfoModel = shareTaglist.get(i);
			if(topicDetailInfoModel==null){
				continue;
			}
			String labStr = topicDetailInfoModel.getShare_tag_name();
			if(StringUtil.isNullOrEmpty(labStr)){
				continue;
			}
			String[] strs = {
					shareTaglist.get(i).getMember_share_tag_id(),
					shareTaglist.get(i).getShare_tag_name() };
			// Both the tag id and the name must be non-empty, or the tag is dropped.
			if (strs.length == 2 && (!StringUtil.isNullOrEmpty(strs[0]))
					&& (!StringUtil.isNullOrEmpty(strs[1]))) {
				// Wraps the displayed name; e.g. start "#" and end "# " turn "food" into "#food#
				// ".
				if (start != null) {
					strs[1] = start + strs[1];
				}
				if (end != null) {
					strs[1] = strs[1] + end;
				}
				style.append(getClickableSpan(strs, l, topicDetailInfoModel));
			}
		}
		tv_lable.setText(style);
		// Without LinkMovementMethod, taps on the ClickableSpans would not be delivered.
		tv_lable.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// 生成带点击事件和颜色的标签文本
	private static SpannableString getClickableSpan(String[] str,
			View.OnClickListener l, TopicDetailInfoModel topicDetailInfoModel) {
		SpannableString spanableInfo = new SpannableString(str[1]);
		int st = 0;
		int end = spanableInfo.length();
		// Clickable receives the listener, the tag id, the displayed text and whether
		// getIs_topic() equals 1. Exclusive-exclusive spans keep the next appended tag from
		// inheriting them.
		spanableInfo.setSpan(new Clickable(l, str[0], str[1],topicDetailInfoModel.getIs_topic() == 1), st, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#9c9c9c")), st, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * 设置字符串高亮
	 * 
	 * @param content
	 *            源字符串，如评论信息、转评信息）
	 */
	public static void setHighLightInString(Context context, TextView textView,
			String content, String startFlag, String endFlag, int resourceId) {
		// Returns without touching the view when any argument is missing.
		if (textView == null
				|| StringUtil.isNullOrEmpty(content)
				|| (StringUtil.isNullOrEmpty(startFlag) || StringUtil
						.isNullOrEmpty(endFlag))) {
			return;
		}

		// Text with no start flag or no space is shown plain.
		if (StringUtil.isNullOrEmpty(content) || (!content.contains(startFlag))
				|| (!content.contains(" "))) {
			textView.setText(content == null ? "" : content);
			return;
		}
		SpannableStringBuilder userNameSp = new SpannableStringBuilder(content);
		int userNameFlagIndex = -1;
		while (true) {
			// A start index of −1 is treated as 0 by indexOf. For "hi @tom ok" with flag "@", the
			// loop colors indices 3–7 ("@tom"), then searches again from 7, finds no "@" and
			// stops.
			userNameFlagIndex = content.indexOf(startFlag, userNameFlagIndex);
			// 当前匹配到的第一个@
			int userNameEndIndex = content.indexOf(" ", userNameFlagIndex);
			if (userNameFlagIndex == -1 || userNameEndIndex == -1
					|| userNameFlagIndex >= userNameEndIndex) {
				break;
			}
			String username = content.substring(userNameFlagIndex,
					userNameEndIndex);
			userNameSp.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							resourceId)), userNameFlagIndex, username.length()
							+ userNameFlagIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The next search resumes at the space, so runs never overlap.
			userNameFlagIndex = userNameEndIndex;
		}
		textView.setText(userNameSp);
	}
}
