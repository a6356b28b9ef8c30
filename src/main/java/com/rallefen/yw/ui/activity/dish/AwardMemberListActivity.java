/*
 * Lists the members who liked a share, built on the pull-to-refresh list base class. The share id
 * comes from the "_share_id" extra and is read before the first load, which onCreate starts only
 * when a network is available. Tapping a row opens that member's profile. A RESULT_OK reply
 * carrying a position removes that row from the list.
 */
package com.rallefen.yw.ui.activity.dish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.user.OtherCenterPagerActivity;
import com.rallefen.yw.ui.adapter.MemberListAdapter;

/**
 * 赞过的人
 * 
 * */
public class AwardMemberListActivity extends ListRefreshActivity<MemberListModel> {

	private static final String TAG = "MyAwardListActivity";

	private PullToRefreshListView mRefreshListView;
	private MemberListAdapter mListAdapter;

	private String mShareId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setmIsResumeLoadData(false);
		setTitle(R.string.award_member);
		setmModel(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

		// Must run before loadListData, whose request reads mShareId; a missing extra leaves it
		// null.
		initVaribles();
		if (NetUtil.isNetworkAvailable()) {
			setContentNormalView();
			loadListData();
		} else {
			setContentNetErrorView();
		}
	}

	private void initVaribles() {
		if (getIntent() != null) {
			mShareId = this.getIntent().getStringExtra("_share_id");
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();

		mRefreshListView = getRefreshListView();
		// The adapter wraps the base class's list, so edits to getListData() appear after
		// notifyDataSetChanged.
		mListAdapter = new MemberListAdapter(this, getListData());
		mListAdapter.setmIsSearchMember(true);
		setAdapter(mListAdapter);
		setListener();
	}

	protected void setListener() {
		mRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				jumpToMemberPagerCenter(position);
			}
		});
	}

	/**
	 * 会员个人主页
	 * 
	 * 点击列表中的会员会跳转到所在会员的个人主页
	 */
	private void jumpToMemberPagerCenter(int position) {
		// List positions are one ahead of data indices: position 1 is the first member. Position
		// 0, or anything past the list size, is ignored.
		if (position < 1 || position > getListData().size()) {
			return;
		}
		MemberListModel member = getListData().get(position - 1);
		Intent intent = new Intent(this, OtherCenterPagerActivity.class);
		intent.putExtra("_login_member_id", member.getMember_id());

		intent.putExtra("jump_from", false);
		this.startActivity(intent);
	}

	@Override
	protected synchronized void loadListData() {
		// The loading flag plus synchronized stops a second call from starting a parallel request
		// while one is pending; this method only sets the flag.
		if (!isLoadingData()) {
			setLoadingData(true);
			ActionProcessor action = new ActionProcessor(true);
			action.startAction(AwardMemberListActivity.this, new IActionListener() {
				@Override
				public void onSuccess(ActionResult result) {
					// Results go to the inherited sendMessage with what 100 on success and -100 on
					// failure.
					sendMessage(100, result);
				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(-100, result);
				}

				@Override
				public ActionResult onAsyncRun() {
					return MemberReq.instance().getSharedDetailMemberAwardList(mShareId);
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. The returned position uses the same one-ahead offset, e.g.
		// position 3 removes the third member (index 2).
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				if (position < 1 || position  > getListData().size()) {
					return;
				}
				getListData().remove(position-1);
				mListAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	@Override
	public String statisticsName() {
		return getString(R.string.award_member_list_activity);
	}
}
