/*
 * Paged grid of the shares returned by the member award request, loaded 15 at a time. Pull-down
 * and the network-error view load page 1, and pull-up loads the next page; each result goes
 * through the handler, which fills the list or shows an error and then clears the mIsLoading flag
 * that blocks overlapping loads. mDataList is the list the adapter was built with, so changes to
 * it appear after notifyDataSetChanged. onResume and a broadcast keep shown items in step with
 * changes made elsewhere: a deleted share named in shared preferences is removed, and a refreshed
 * share updates its award count and flag.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberPageModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ActivityNetBase;
import com.rallefen.yw.ui.adapter.ShopSharedListGridAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rallefen.yw.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAwardActivity extends ActivityNetBase {

	/**
	 * Same instance handed to the adapter, so it is cleared and appended to in place and never
	 * reassigned after initVariable.
	 */
	private List<SharedModel> mDataList;
	private PullToRefreshGridView mPullToRefreshGridView;
	private ShopSharedListGridAdapter mSharedListGridAdapter;
	private String mMemberId;
	/**
	 * Last page that loaded; it is updated only in onSuccess, so a failed pull-up retries the same
	 * next page.
	 */
	private int mPageIndex = 1;
	public CreditsView mCreditsView;

	private static final int LOAD_DATA_LIST_SUCCESS = 100;
	private static final int LOAD_DATA_LIST_FAILE = -100;
	private boolean mIsLoading;
	/**
	 * Both outcomes end by stopping the refresh indicator and clearing mIsLoading, so the next
	 * pull can start a load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ActionResult actionResult = (ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_DATA_LIST_SUCCESS:
				showData(actionResult);
				break;
			case LOAD_DATA_LIST_FAILE:
				// With nothing shown yet, the whole page switches to the network-error view;
				// otherwise the loaded items stay and only the error message appears.
				if (mDataList == null || mDataList.size() == 0) {
					setContentNetErrorView();
				} else {
					showErrorMsg(actionResult);
				}
				break;
			default:
				break;
			}
			mPullToRefreshGridView.onRefreshComplete();
			mIsLoading = false;
		};
	};

	private void showData(ActionResult actionResult) {
		if (actionResult != null) {
			List<SharedModel> dataList = (List<SharedModel>) actionResult.ResultObject;
			// Page 1 replaces the list and later pages append. Example: after pages 1 and 2 (30
			// items), a pull-down clears the list and refills it with the first 15.
			if (mPageIndex == 1) {
				mDataList.clear();
			}
			if (dataList != null) {
				mDataList.addAll(dataList);
			}
			// A page shorter than 15 is taken as the last, so pull-up is turned off: 15 items keep
			// BOTH modes, while 7 items leave only pull-down.
			if (dataList == null || dataList.size() < 15) {
				mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}else {
				mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mSharedListGridAdapter.notifyDataSetChanged();
		}

		// The normal view is shown even when actionResult is null.
		setContentNormalView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		setTitle(getString(R.string.title_text_award));
		if (NetworkUtils.isNetworkAvailable(this)) {
			setContentNormalView();
			mPullToRefreshGridView.setHeaderVisible(true);
		} else {
			setContentNetErrorView();
		}
	}

	private void initVariable() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// member_id is read only when extras exist; otherwise mMemberId stays null and is sent
			// as null.
			mMemberId = intent.getStringExtra("member_id");
		}

		mDataList = new ArrayList<SharedModel>();
		mSharedListGridAdapter = new ShopSharedListGridAdapter(this, mDataList, 11);
	}

	@Override
	protected void initNormalView() {
		mNormalView = View.inflate(this, R.layout.user_award_layout, null);
		mCreditsView = new CreditsView(this);
		mPullToRefreshGridView = (PullToRefreshGridView) mNormalView.findViewById(R.id.mg_gridview);
		mPullToRefreshGridView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mPullToRefreshGridView.getRefreshableView().setAdapter(mSharedListGridAdapter);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				loadData(1);
			}

			@Override
			public void onPullUpToRefresh() {
				loadData(mPageIndex + 1);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		int credits = SharedPreferenceUtil.getIntegerValueByKey(this, "constantset", "credits");
		// -1 marks no pending credit change; any other negative value shows the deduction hint
		// once and is then reset to -1 so it is not shown again.
		if(credits < 0 && credits != -1){
			if(credits < 0){
				mCreditsView.show(ConstantSet.CREDIT_DELETE_SHARE.getHintText(), credits);
			}
			SharedPreferenceUtil.saveValue(this, "constantset", "credits", -1);
		}
		if (mDataList == null || mSharedListGridAdapter == null || mDataList == null || mDataList.size() <= 0) {
			return;
		}
		// share_id names a share deleted elsewhere; its item is removed and the key is reset to
		// "-1". The loop stops right after the removal, because continuing a for-each over a list
		// just modified would throw ConcurrentModificationException.
		String share_id = SharedPreferenceUtil.getStringValueByKey(UserAwardActivity.this, "constantset", "share_id");
		for (SharedModel item : mDataList) {
			if (item.getMember_share_id().equals(share_id)) {
				mDataList.remove(item);
				mSharedListGridAdapter.notifyDataSetChanged();
				SharedPreferenceUtil.saveValue(this, "constantset", "share_id", "-1");
				break;
			}
		}
	}

	/**
	 * Left empty; loads go through loadData(int), called from the refresh listener and the
	 * net-error view.
	 */
	@Override
	protected void loadData() {

	}

	@Override
	protected void onNetErrorViewClick() {
		// The grid is built before the load, as its result is shown there.
		setContentNormalView();
		loadData(1);
	}

	private void loadData(final int page) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		ActionProcessor ap = new ActionProcessor();
		ap.startAction(UserAwardActivity.this, new IActionListener() {

			@Override
			public void onSuccess(ActionResult actionResult) {
				// The page number is stored before the message is sent, so showData sees the new
				// value when deciding whether to clear.
				mPageIndex = page;
				MemberPageModel memberModel = (MemberPageModel) actionResult.ResultObject;
				if(memberModel == null){
					memberModel = new MemberPageModel();
				}
				// ResultObject is swapped from the page model to its share list, the form showData
				// casts it to; a null model is first replaced by an empty one.
				actionResult.ResultObject = memberModel.getMember_share();
				sendMessage(LOAD_DATA_LIST_SUCCESS, actionResult);
			}

			// Requests 15 items starting at the index that ConstantSet.getStartIndex derives from
			// the page number.
			@Override
			public ActionResult onAsyncRun() {
				// 参数说明：member_id ，start，size
				// 获取page list
				ActionResult actionResult = DishReq.instance().getMemberPageAward(mMemberId,
						ConstantSet.getStartIndex(page, 15),
						15);
				return actionResult;
			}

			@Override
			public void onError(ActionResult actionResult) {

				sendMessage(LOAD_DATA_LIST_FAILE, actionResult);
			}
		});
	}

	/**
	 * 发送消息方法
	 * 
	 * @param what
	 * @param actionResult
	 */
	private void sendMessage(int what, ActionResult actionResult) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = actionResult;
		handler.sendMessage(msg);
	}
	
	@Override
	public String statisticsName() {
		return getString(R.string.mycenter_award);
	}
	
	@Override
	protected void processBroadReceiver(String action, Object object) {
		// Only the "refresh_main_list_item" action is handled, and its object must then be a
		// SharedDetailModel.
		if(!StringUtil.isNullOrEmpty(action) && action.equals("refresh_main_list_item")){
			SharedDetailModel sharedDetailModel = (SharedDetailModel) object;
			SharedModel memberShareDetail = sharedDetailModel.getMember_share_detail();
			memberShareDetail.setAward_model(sharedDetailModel.getAwarded_member_item());
			memberShareDetail.setComment_model(sharedDetailModel.getComment_list_item());
			updateLocalShareData(sharedDetailModel.getMember_share_detail());
		}
	}
	
	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}
	
	/**
	 * Description：更新单个分享内容
	 * 
	 * @param memberShareModel
	 */
	public void updateLocalShareData(SharedModel memberShareModel) {
		// Returns early while the grid view does not exist yet, as when the activity opened in the
		// net-error view.
		if (memberShareModel == null) {
			return;
		}

		if (mNormalView == null) {
			return;
		}

		if (mDataList == null) {
			return;
		}

		// 更新列表
		for (SharedModel item : mDataList) {
			if (item.getMember_share_id().equals(memberShareModel.getMember_share_id())) {

				// Only the award count and award flag are copied, the flag as "1" or "0", into the
				// first item with the same share id.
				item.setAward_count(String.valueOf(memberShareModel.getAward_count()));
				item.setIs_award(memberShareModel.is_award() ? "1" : "0");
				mSharedListGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
