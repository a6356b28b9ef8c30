/*
 * Shows a paged, pull-to-refresh list of members who are either fans of a given member or members
 * that member follows, chosen by the display type in the launching intent. onCreate reads the
 * intent extras and sets the title, then shows the normal view or the network-error view depending
 * on connectivity. loadListData runs the matching MemberReq call with a page size of 15 and hands
 * the outcome to the base class through sendMessage. The list adapter set up in initNormalView
 * renders that list.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;

import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.model.viewmodel.MemberPageModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.MemberListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rallefen.yw.util.NetworkUtils;

/**
 * 
 * <p>
 * Title: UserFansActivity
 * </p>
 * <p>
 * Description: 个人中心-我的粉丝以及个人中心-我的关注(列表)
 * </p>
 * 
 * 
 */
public class UserFansActivity extends ListRefreshActivity<MemberListModel> {

	/**
	 * Member whose fans or followed members are listed; stays null when the intent carries no
	 * extras.
	 */
	private String mMemberId;
	private String mDisplayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		if (NetworkUtils.isNetworkAvailable(this)) {
			setContentNormalView();
		} else {
			setContentNetErrorView();
		}

	}

	private void initVariable() {
		Intent intent = this.getIntent();
		if (null != intent && intent.getExtras() != null) {
			mMemberId = intent.getStringExtra("member_id");
			mDisplayType = intent.getStringExtra("USER_DISPLAY_TYPE");
			// Only the exact fans value gets the fans title; any other value, including null,
			// falls through to the followed-members title.
			if("USER_DISPLAY_TYPE_FANS".equals(mDisplayType)){
				setTitle(R.string.title_text_fans);
			}else{
				setTitle(R.string.title_text_concern);
			}
		}
	}

	@Override
	protected void loadListData() {
		// Skips the request while the loading flag is set; the flag is raised before the request
		// starts, so a second call in the meantime returns at once.
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					MemberPageModel dataModel = (MemberPageModel) result.ResultObject;
					// A null result is replaced by an empty page model, so getMember_subscribe is
					// always called on a real object.
					if (null == dataModel) {
						dataModel = new MemberPageModel();
					}
					result.ResultObject = dataModel.getMember_subscribe();
					// Success is posted with code 100, carrying the member list in place of the
					// page model; failures go out with code -100.
					sendMessage(100, result);

				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(-100, result);

				}

				@Override
				public ActionResult onAsyncRun() {
					
					ActionResult result = null;
					// Only the exact concern value requests followed members; any other value,
					// including null, requests fans. The same page size of 15 goes to
					// getStartIndex and is passed as the count.
					if("USER_DISPLAY_TYPE_CONCERN".equals(mDisplayType)){
							result = MemberReq
							.instance()
							.getConcernMemberList(
									mMemberId,
									ConstantSet
											.getStartIndex(
													getCurrentPageIndex(),
													15),
									15);
					}else{
							result = MemberReq
								.instance()
								.getFansMemberList(
										mMemberId,
										ConstantSet
												.getStartIndex(
														getCurrentPageIndex(),
														15),
										15);
					}

					return result;
				}
			});
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		//listview 加载图片优化
		getRefreshListView().getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		// The adapter is given the list from getListData, so it shows whatever that list holds.
		setAdapter(new MemberListAdapter(this, getListData()));
	}

	@Override
	public String statisticsName() {
		String statistics = "";
		// Uses the same fans-or-other split as the title.
		if ("USER_DISPLAY_TYPE_FANS".equals(mDisplayType)) {
			statistics = getString(R.string.mycenter_fans);
		} else {
			statistics = getString(R.string.mycenter_concern);
		}

		return statistics;
	}
}
