/*
 * Shows a paged, pull-to-refresh list of food shares posted by the member named in the launching
 * intent, and keeps that list in step with changes made on other screens. loadListData fetches
 * pages of 15 from DishReq and posts the outcome to the base class through sendMessage. onResume
 * reads values left in the constantset shared preferences: a negative credit score other than -1
 * is shown once in a CreditsView, and a stored share id removes that share from the list. A
 * refresh_main_list_item broadcast carries a detail model whose award, comment and subscription
 * data are copied onto the matching cached items. Tapping a row opens that share's detail screen.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.DishReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.CommentListModel;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.model.viewmodel.SharedModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.activity.dish.SharedDetailActivity;
import com.rallefen.yw.ui.adapter.SharedListAdapter;
import com.rallefen.yw.ui.widget.CreditsView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rallefen.yw.util.NetworkUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p>
 * Title: UserSharedActivity
 * </p>
 * <p>
 * Description: 我的美食分享列表
 * </p>
 * 
 * 
 */
public class UserSharedActivity extends ListRefreshActivity<SharedModel> {
	/**
	 * Created in initNormalView and used by onResume to show credit changes.
	 */
	public CreditsView mCreditsView;
	/**
	 * Kept so that onStop, onResume and updateLocalShareData can reach the adapter; it is null
	 * until initNormalView runs.
	 */
	private SharedListAdapter mSharedListAdapter;
	private String mMemberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		setTitle(getString(R.string.home_shared));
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
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the adapter's video views when the screen leaves sight; the null check covers the
		// case where initNormalView never ran.
		if (mSharedListAdapter != null) {
			mSharedListAdapter.stopAllVideoVIew();
		}
	}
	
	@Override
	protected void loadListData() {
		// Skips the call while a load is marked in progress; success posts code 100 and errors
		// post -100.
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor().startAction(this, new IActionListener() {

				@Override
				public void onSuccess(ActionResult result) {
					sendMessage(100, result);

				}

				@Override
				public void onError(ActionResult result) {
					sendMessage(-100, result);

				}

				@Override
				public ActionResult onAsyncRun() {
					ActionResult result = DishReq
							.instance()
							.getMemberSharedList(
									mMemberId,
									ConstantSet
											.getStartIndex(
													getCurrentPageIndex(),
													15),
									15);
					return result;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int creditScore = SharedPreferenceUtil.getIntegerValueByKey(this,
				"constantset",
				"credits");
		// -1 is the reset marker written just below, so a stored score is shown only once; for
		// example, -5 shows the delete-share hint with -5 and then stores -1.
		if (creditScore < 0 && creditScore != -1 && creditScore < 0) {
			mCreditsView.show(ConstantSet.CREDIT_DELETE_SHARE.getHintText(),
					creditScore);
			SharedPreferenceUtil.saveValue(this,
					"constantset",
					"credits", -1);
		}
		
		List<SharedModel> list = getListData();
		if(list != null 
				&& mSharedListAdapter != null
				&& list != null 
				&& list.size() > 0){
			// A share id stored under share_id marks one share to drop from the cached list.
			String deleteShareId = SharedPreferenceUtil.getStringValueByKey(this,
					"constantset",
					"share_id");
			Iterator<SharedModel> it = list.iterator();
			while (it.hasNext()) {
				SharedModel item = it.next();
				if(item.getMember_share_id().equals(deleteShareId)){
					// The loop breaks right after the removal, so the iterator is never advanced
					// over the changed list. The stored id is then reset to "-1", so the same
					// removal does not repeat.
					list.remove(item);
					mSharedListAdapter.notifyDataSetChanged();
					SharedPreferenceUtil.saveValue(this,
							"constantset",
							"share_id", "-1");
					break;
				}
			}
		}
	}

	@Override
	protected void initNormalView() {
		super.initNormalView();
		mSharedListAdapter = new SharedListAdapter(this, getListData(),
				10);
		mCreditsView = new CreditsView(this);
		setAdapter(mSharedListAdapter);
		//listview 加载图片优化
		getRefreshListView().getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		
		getRefreshListView().getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list view position runs one ahead of the data index, so position 1
						// maps to item 0. Positions outside the data, such as 0, are ignored.
						if (position - 1 < getListData().size()
								&& position - 1 >= 0) {
							SharedModel model = getListData().get(position - 1);
							Intent intent = new Intent(UserSharedActivity.this,
									SharedDetailActivity.class);
							// The detail screen receives both the share id and the dish id.
							intent.putExtra("_share_id",
									model.getMember_share_id());
							intent.putExtra("_dish_id",
									model.getDish_id());
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public String statisticsName() {
		return getString(R.string.mycenter_share);
	}
	
	@Override
	public boolean ismIsUseBroadcase() {
		// Returns true; processBroadReceiver below handles the one broadcast action this screen
		// reacts to.
		return true;
	}
	
	@Override
	protected void processBroadReceiver(String action, Object objParams) {
		if(!StringUtil.isNullOrEmpty(action)){
			if(action.equals("refresh_main_list_item")){
				SharedDetailModel sharedDetailModel = (SharedDetailModel)objParams;
				// The award and comment lists arrive beside the share detail, so they are attached
				// to it first, because updateLocalShareData reads them from the share model.
				sharedDetailModel.getMember_share_detail().setAward_model(sharedDetailModel.getAwarded_member_item());
				sharedDetailModel.getMember_share_detail().setComment_model(sharedDetailModel.getComment_list_item());
				updateLocalShareData(sharedDetailModel.getMember_share_detail());
			}
		}
	}
	
	/**
	 * 
	 * <p>
	 * Discription:更新本地缓存数据
	 * </p>
	 */
	public void updateLocalShareData(SharedModel model) {
		// Does nothing unless the model, the list view and the cached list all exist.
		if (null != model
				&& null != getRefreshListView() && null != getListData()) {
			boolean isRefresh = false;
			// Every cached item is checked, not just the first match. The share with the same id
			// takes the new counts and lists, and every share by the same member takes the new
			// subscribe flags.
			for (SharedModel item : getListData()) {
				if (item.getMember_share_id().equals(
						model.getMember_share_id())) {
					item.setAward_count(model.getAward_count() + "");
					item.getAward_model().clear();
					item.getAward_model().addAll(model.getAward_model());
					item.setComment_count(model.getComment_count() + "");
					List<CommentListModel> commentSrc = model
							.getComment_model();
					item.getComment_model().clear();
					// Only the last three comments are kept; with five comments the sublist covers
					// indexes 2 to 4.
					int commendCount = 3;
					if (commentSrc.size() > commendCount) {
						item.getComment_model().addAll(
								commentSrc.subList(commentSrc.size() - commendCount,
										commentSrc.size()));
					} else {
						item.getComment_model().addAll(commentSrc);
					}
					// The boolean award state is stored as the string "1" or "0".
					item.setIs_award(model.is_award() ? "1" : "0");
					isRefresh = true;
				}
				if (item.getMember_id().equals(model.getMember_id())) {
					item.setSubscribe(model.getSubscribe());
					item.setBe_subscribe(model.getBe_subscribe());
					isRefresh = true;
				}
			}
			// The adapter is notified once after the loop, and only if some item changed.
			if (isRefresh) {
				mSharedListAdapter.notifyDataSetChanged();
			}
		}
	}
}
