package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.UserReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.common.huanxin.utils.CommonUtils;
import com.rallefen.yw.model.viewmodel.AppIndexNumModel;
import com.rallefen.yw.model.viewmodel.ChatAllHistoryListModel;
import com.rallefen.yw.ui.activity.chat.ChatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页面: 赞, 通知, 私信(环信会话列表)
 */
public class HomeMsgFragment extends YWFragmentBase implements View.OnClickListener {

	public static final int TAB_AWARD = 0;
	public static final int TAB_NOTICE = 1;
	public static final int TAB_CHAT = 2;

	private static final int LOAD_MEMBER_SUCCESS = 100;

	private static final int TAB_SELECTED_COLOR = 0xFFC9443C;

	/** 环信用户名为"yw"+用户id **/
	private static final String CHAT_USER_PREFIX = "yw";

	private View mNormalView;
	private boolean isPrepared;
	private int mCurrentIndex = TAB_AWARD;

	private AwardFragment mAwardFragment;
	private NoticeFragment mNoticeFragment;

	private View[] mTabViews = new View[3];
	private TextView mTVAwardNum;
	private TextView mTVNoticeNum;
	private TextView mTVChatNum;

	private ListView mLVChat;
	private ChatHistoryAdapter mChatAdapter;
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();
	/** 会话用户的信息, key为用户id **/
	private Map<String, ChatAllHistoryListModel> mMemberMap = new HashMap<String, ChatAllHistoryListModel>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_MEMBER_SUCCESS && getActivity() != null) {
				ActionResult result = (ActionResult) msg.obj;
				List<ChatAllHistoryListModel> list = (List<ChatAllHistoryListModel>) result.ResultObject;
				if (list != null) {
					for (ChatAllHistoryListModel model : list) {
						mMemberMap.put(model.getMember_id(), model);
					}
				}
				mChatAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (mNormalView == null) {
			mNormalView = inflater.inflate(R.layout.home_msg_fragment, container, false);
			initViews(mNormalView);
		}
		isPrepared = true;
		showTab(mCurrentIndex);
		lazyLoad();
		return mNormalView;
	}

	private void initViews(View layout) {
		mTabViews[TAB_AWARD] = layout.findViewById(R.id.rl_award);
		mTabViews[TAB_NOTICE] = layout.findViewById(R.id.rl_notice);
		mTabViews[TAB_CHAT] = layout.findViewById(R.id.rl_msg);
		for (View tab : mTabViews) {
			tab.setOnClickListener(this);
		}
		mTVAwardNum = (TextView) layout.findViewById(R.id.tv_award_count);
		mTVNoticeNum = (TextView) layout.findViewById(R.id.tv_comment_count);
		mTVChatNum = (TextView) layout.findViewById(R.id.tv_num);

		mLVChat = (ListView) layout.findViewById(R.id.lv_listview);
		mChatAdapter = new ChatHistoryAdapter();
		mLVChat.setAdapter(mChatAdapter);
		mLVChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				jumpToChat(mConversations.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_award:
			showTab(TAB_AWARD);
			break;
		case R.id.rl_notice:
			showTab(TAB_NOTICE);
			break;
		case R.id.rl_msg:
			showTab(TAB_CHAT);
			reLoadingMessageData();
			break;
		default:
			break;
		}
	}

	/**
	 * 切换子页面, 赞与通知为子Fragment, 私信为本页面的列表
	 */
	private void showTab(int index) {
		mCurrentIndex = index;
		for (int i = 0; i < mTabViews.length; i++) {
			mTabViews[i].setBackgroundColor(i == index ? TAB_SELECTED_COLOR : Color.TRANSPARENT);
		}
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (mAwardFragment != null) {
			transaction.hide(mAwardFragment);
		}
		if (mNoticeFragment != null) {
			transaction.hide(mNoticeFragment);
		}
		if (index == TAB_AWARD) {
			if (mAwardFragment == null) {
				mAwardFragment = new AwardFragment();
				transaction.add(R.id.fl_content, mAwardFragment);
			} else {
				transaction.show(mAwardFragment);
			}
		} else if (index == TAB_NOTICE) {
			if (mNoticeFragment == null) {
				mNoticeFragment = new NoticeFragment();
				transaction.add(R.id.fl_content, mNoticeFragment);
			} else {
				transaction.show(mNoticeFragment);
			}
		}
		transaction.commitAllowingStateLoss();
		mLVChat.setVisibility(index == TAB_CHAT ? View.VISIBLE : View.GONE);
	}

	/**
	 * 选中子页面(0赞, 1通知, 2私信)
	 */
	public void setViewPageIndex(int index) {
		if (index < TAB_AWARD || index > TAB_CHAT) {
			index = TAB_AWARD;
		}
		mCurrentIndex = index;
		if (isPrepared) {
			showTab(index);
			if (index == TAB_CHAT) {
				reLoadingMessageData();
			}
		}
	}

	/**
	 * 再次点击主页标签时回到顶部
	 */
	public void clickMainTable() {
		if (mCurrentIndex == TAB_AWARD && mAwardFragment != null) {
			mAwardFragment.scrollToTop();
		} else if (mCurrentIndex == TAB_NOTICE && mNoticeFragment != null) {
			mNoticeFragment.scrollToTop();
		} else if (mCurrentIndex == TAB_CHAT && mLVChat != null) {
			mLVChat.setSelection(0);
		}
	}

	/**
	 * 切换用户后重新加载
	 */
	public void doReloadDataIfChangeUser() {
		if (mAwardFragment != null) {
			mAwardFragment.reloadDataIfChangeUser();
		}
		if (mNoticeFragment != null) {
			mNoticeFragment.reloadDataIfChangeUser();
		}
		reLoadingMessageData();
	}

	/**
	 * 刷新赞与通知列表
	 */
	public void reLoadingAwardData() {
		if (mAwardFragment != null) {
			mAwardFragment.reLoadingMesageData();
		}
		if (mNoticeFragment != null) {
			mNoticeFragment.reLoadingMesageData();
		}
	}

	/**
	 * 刷新私信会话列表, 再取会话用户的名称与头像
	 */
	public void reLoadingMessageData() {
		if (!isPrepared) {
			return;
		}
		mConversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() > 0) {
				mConversations.add(conversation);
			}
		}
		// 最新的会话在前
		Collections.sort(mConversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				return l == r ? 0 : (l < r ? 1 : -1);
			}
		});
		mChatAdapter.notifyDataSetChanged();

		StringBuilder ids = new StringBuilder();
		for (EMConversation conversation : mConversations) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(getMemberId(conversation.getUserName()));
		}
		if (ids.length() == 0) {
			return;
		}
		final String memberIds = ids.toString();
		new ActionProcessor().startAction(getActivity(), new IActionListener() {
			@Override
			public void onSuccess(ActionResult result) {
				mHandler.obtainMessage(LOAD_MEMBER_SUCCESS, result).sendToTarget();
			}

			@Override
			public void onError(ActionResult result) {
			}

			@Override
			public ActionResult onAsyncRun() {
				return UserReq.instance().getMemberInfoByIds(memberIds);
			}
		});
	}

	private String getMemberId(String chatUserName) {
		if (chatUserName != null && chatUserName.startsWith(CHAT_USER_PREFIX)) {
			return chatUserName.substring(CHAT_USER_PREFIX.length());
		}
		return chatUserName;
	}

	private void jumpToChat(EMConversation conversation) {
		ChatAllHistoryListModel member = mMemberMap.get(getMemberId(conversation.getUserName()));
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", conversation.getUserName());
		intent.putExtra("TitleName", member != null ? member.getMember_name()
				: conversation.getUserName());
		intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
		intent.putExtra("left_icon", member != null ? member.getIco() : "");
		startActivity(intent);
	}

	/**
	 * 显示各子页面的新消息数
	 */
	public void refreshIndexNum(AppIndexNumModel model) {
		if (!isPrepared || model == null) {
			return;
		}
		setNum(mTVAwardNum, model.getAward_count());
		setNum(mTVNoticeNum, model.getResult_count());
		int unreadChat = 0;
		if (EMChatManager.getInstance().isConnected()) {
			unreadChat = EMChatManager.getInstance().getUnreadMsgsCount();
		}
		setNum(mTVChatNum, unreadChat);
	}

	public void setAwardInvisible() {
		if (mTVAwardNum != null) {
			mTVAwardNum.setVisibility(View.GONE);
		}
	}

	public void setNoticeInvisible() {
		if (mTVNoticeNum != null) {
			mTVNoticeNum.setVisibility(View.GONE);
		}
	}

	public void setHuanXinInvisible() {
		if (mTVChatNum != null) {
			mTVChatNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 退出登录: 清空各列表
	 */
	public void doLogout() {
		if (mAwardFragment != null) {
			mAwardFragment.doLogout();
		}
		if (mNoticeFragment != null) {
			mNoticeFragment.doLogout();
		}
		mConversations.clear();
		mMemberMap.clear();
		if (mChatAdapter != null) {
			mChatAdapter.notifyDataSetChanged();
		}
		setAwardInvisible();
		setNoticeInvisible();
		setHuanXinInvisible();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天页面返回时刷新会话
		if (isVisible && mCurrentIndex == TAB_CHAT) {
			reLoadingMessageData();
		}
	}

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible && mCurrentIndex == TAB_CHAT) {
			loadData();
		}
	}

	@Override
	protected void loadData() {
		reLoadingMessageData();
	}

	@Override
	public String statisticsName() {
		return isAdded() ? getString(R.string.home_message) : "消息";
	}

	/**
	 * 私信会话列表
	 */
	private class ChatHistoryAdapter extends BaseAdapter {
		private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.touxiang_list_default)
				.showImageOnFail(R.drawable.touxiang_list_default).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(4)).build();

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_history_item, parent, false);
			}
			EMConversation conversation = mConversations.get(position);
			ChatAllHistoryListModel member = mMemberMap.get(getMemberId(conversation.getUserName()));
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
			if (member != null) {
				tvName.setText(member.getMember_name());
				ImageLoader.getInstance().displayImage(member.getIco(), ivIcon, mOptions);
			} else {
				tvName.setText(conversation.getUserName());
				ImageLoader.getInstance().displayImage(null, ivIcon, mOptions);
			}
			((TextView) convertView.findViewById(R.id.tv_message_content)).setText(
					CommonUtils.getMessageDigest(conversation.getLastMessage(), getActivity()));
			((TextView) convertView.findViewById(R.id.tv_message_time)).setText(
					mDateFormat.format(new Date(conversation.getLastMessage().getMsgTime())));
			setNum((TextView) convertView.findViewById(R.id.tv_num), conversation.getUnreadMsgCount());
			return convertView;
		}
	}
}
