/*
 * Shows a pull-to-refresh list of topics under a header of four category tiles. Once the view
 * exists and the fragment is visible, lazyLoad calls loadData, which runs TopicReq through
 * ActionProcessor and posts the ActionResult to mHandler. The handler calls showData, which fills
 * the tiles through showHeaderData and then replaces or appends rows depending on mPageIndex. The
 * loadingData flag lets only one request run at a time and is cleared at the end of handleMessage.
 * Tapping a tile opens TopicListActivity with that tile's tagged type id, and tapping a row opens
 * TopicDetailActivity.
 */
package com.rallefen.yw.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.framework.util.SharedPreferenceUtil;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshBase;
import com.rallefen.framework.widget.pulltorefresh.PullToRefreshListView;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.TopicReq;
import com.rallefen.yw.common.ConstantSet;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.IndexTopicListModel;
import com.rallefen.yw.model.viewmodel.TopicListModel;
import com.rallefen.yw.model.viewmodel.TopicTypeModel;
import com.rallefen.yw.ui.activity.dish.TopicDetailActivity;
import com.rallefen.yw.ui.activity.dish.TopicListActivity;
import com.rallefen.yw.ui.adapter.TopicListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.rallefen.yw.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicFragment extends YWFragmentBase implements View.OnClickListener {
	/**
	 * The four header tiles share one index across mRLItem, mTVItem, mIVItem and mNumText;
	 * mNumText holds the fallback label for each slot when the server sends no type for it.
	 */
	private RelativeLayout mRLItem[] = new RelativeLayout[4];
	private TextView mTVItem[] = new TextView[4];
	private ImageView mIVItem[] = new ImageView[4];
	private String mNumText[] = new String[] { "因味健康", "美食美刻", "吃货地图", "午后时光" };
	private TopicListAdapter mTopicListAdapter;
	/**
	 * The adapter is given this same list instance, so rows are changed in place and then
	 * announced with notifyDataSetChanged rather than by replacing the list.
	 */
	private List<TopicListModel> mListData = new ArrayList<TopicListModel>();
	private PullToRefreshListView mTopicRefreshListView;
	private IndexTopicListModel mTopicModel;
	/**
	 * 1-based number of the next page to request; pull-down resets it to 1, and showData adds one
	 * after each non-empty page, so it reads 2 once the first page is shown.
	 */
	private int mPageIndex = 1;
	private View mEmptyView;
	private boolean isPrepared;
	/**
	 * Root view kept across onCreateView calls; inflation and wiring happen only while it is null,
	 * so a later call returns the same root with its listeners.
	 */
	private View mNormailView;
	/**
	 * Message codes that loadData's callbacks send to mHandler.
	 */
	public static final int LOAD_DATA_LIST_SUCCESS = 100;
	public static final int LOAD_DATA_LIST_FAILE = -100;

	private View mHeaderView;
	private DisplayImageOptions mOptions;
	private List<TopicTypeModel> mListType = new ArrayList<TopicTypeModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initVariables();
		if (mNormailView == null) {
			mNormailView = inflater.inflate(R.layout.home_pull_listview_layout, container, false);
			initViews(mNormailView);
			initTitle(mNormailView);
			setListener();

		}
		// lazyLoad needs both isPrepared and isVisible, so the first load waits until the view
		// exists and the fragment is visible.
		isPrepared = true;
		lazyLoad();
		return mNormailView;
	}

	private void initVariables() {
		// One placeholder image is shown while loading, for an empty URI and on failure; images
		// are cached on disk only and decoded as RGB_565, which uses two bytes per pixel.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.dish_img_bg)
				.showImageForEmptyUri(R.drawable.dish_img_bg).showImageOnFail(R.drawable.dish_img_bg)
				.cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

	}

	private void setListener() {
		mRLItem[0].setOnClickListener(this);
		mRLItem[2].setOnClickListener(this);
		mRLItem[1].setOnClickListener(this);
		mRLItem[3].setOnClickListener(this);

	}

	private void initTitle(View layout) {
		layout.findViewById(R.id.title_layout).setVisibility(View.GONE);
		layout.findViewById(R.id.ll_title_with_back_title_btn_left).setVisibility(View.GONE);
		layout.findViewById(R.id.ll_title_with_back_title_btn_right).setVisibility(View.GONE);
		TextView mTVMid = (TextView) layout.findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTVMid.setText(getMainActivity().getString(R.string.home_shared));
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initViews(View layout) {
		mTopicRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.pl_listview);
		mTopicRefreshListView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		mHeaderView = LayoutInflater.from(getMainActivity()).inflate(R.layout.topic_list_header, null);
		mRLItem[0] = (RelativeLayout) mHeaderView.findViewById(R.id.item1);
		mRLItem[1] = (RelativeLayout) mHeaderView.findViewById(R.id.item2);
		mRLItem[2] = (RelativeLayout) mHeaderView.findViewById(R.id.item3);
		mRLItem[3] = (RelativeLayout) mHeaderView.findViewById(R.id.item4);

		mTVItem[0] = (TextView) mHeaderView.findViewById(R.id.tv_item1);
		mTVItem[1] = (TextView) mHeaderView.findViewById(R.id.tv_item2);
		mTVItem[2] = (TextView) mHeaderView.findViewById(R.id.tv_item3);
		mTVItem[3] = (TextView) mHeaderView.findViewById(R.id.tv_item4);

		mIVItem[0] = (ImageView) mHeaderView.findViewById(R.id.iv_item1);
		mIVItem[1] = (ImageView) mHeaderView.findViewById(R.id.iv_item2);
		mIVItem[2] = (ImageView) mHeaderView.findViewById(R.id.iv_item3);
		mIVItem[3] = (ImageView) mHeaderView.findViewById(R.id.iv_item4);

		for (int i = 0; i < 4; i++) {

			// The width passed is half of the screen width minus 36, with ratio 0.5; for a
			// 1080-pixel screen that is (1080 - 36) / 2 = 522.
			ViewUtil.setHeightWithWidthRatio(mIVItem[i], (ViewUtil.getScreenWidth(mIVItem[i]) - 12 - 12 - 12) / 2, 0.5f);

		}
		// The header is added as not selectable; it shifts list positions, which the item click
		// handler below must allow for.
		mTopicRefreshListView.getRefreshableView().addHeaderView(mHeaderView, null, false);
		mTopicListAdapter = new TopicListAdapter(getMainActivity(), mListData);
		mTopicRefreshListView.getRefreshableView().setAdapter(mTopicListAdapter);

		mTopicRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				// With no network the refresh is ended at once, so the pull indicator does not
				// stay open.
				if (!NetUtil.isNetworkAvailable()) {

					toast(getActivity().getResources().getString(R.string.network_is_not_available));
					mTopicRefreshListView.onRefreshComplete();
				} else {
					// The page resets only when no request is running; otherwise loadData ignores
					// the call, and the running request keeps its page.
					if (!isLoadingData()) {
						mPageIndex = 1;
					}
					loadData();
				}

			}

			@Override
			public void onPullUpToRefresh() {
				// Loads whatever mPageIndex now holds, which showData advanced after the last
				// non-empty page.
				loadData();

			}
		});
		mTopicRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has two header rows before the first topic
				if (position - 2 < mListData.size() && position >= 2) {
					// Position 2 maps to mListData index 0; taps on positions 0 and 1 or past the
					// data are ignored.
					TopicListModel model = mListData.get(position - 2);
					Intent intent = new Intent(getMainActivity(), TopicDetailActivity.class);
					intent.putExtra("_topic_id", model.getTopic_id());
					intent.putExtra("topicName", model.getTopic_name());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void loadData() {
		// A second call while a request is running does nothing; the flag is cleared only when
		// mHandler has handled the result.
		if (!isLoadingData()) {
			setLoadingData(true);
			new ActionProcessor(true).startAction(getMainActivity(), new IActionListener() {
				@Override
				public void onSuccess(final ActionResult result) {
					sendMessage(LOAD_DATA_LIST_SUCCESS, result);
				}

				@Override
				public void onError(final ActionResult result) {
					sendMessage(LOAD_DATA_LIST_FAILE, result);

				}

				@Override
				public ActionResult onAsyncRun() {
					// Each page holds 15 rows; ConstantSet.getStartIndex turns the page number and
					// that size into the start index, reading mPageIndex when onAsyncRun runs.
					return TopicReq.instance().getTopicList(ConstantSet.getStartIndex(mPageIndex, 15), 15);
				}

			});
		}
	}

	/**
	 * Does nothing when the passed model is null. The passed model, not mTopicModel,
	 * supplies the header and rows.
	 */
	protected void showData(IndexTopicListModel model) {
		if (model != null) {
			showHeaderData(model);
			List<TopicListModel> topicLIst = model.getTopic_item();
			// A missing row list only refreshes and ends the refresh; mPageIndex stays as it was.
			if (topicLIst == null) {
				mTopicListAdapter.notifyDataSetChanged();
				mTopicRefreshListView.onRefreshComplete(true);
			} else {
				// The first page replaces all rows and sends the refresh broadcast; later pages
				// append.
				if (mPageIndex <= 1) {
					mListData.clear();
					mListData.addAll(model.getTopic_item());
					sendBroadCastV("app_index_num_refresh_topic", null);
				} else {
					mListData.addAll(model.getTopic_item());
				}

				mTopicListAdapter.notifyDataSetChanged();
				if (mPageIndex <= 1) {
					mTopicRefreshListView.getRefreshableView().setSelection(0);
				}

				// The empty view is used only when the first page is empty; otherwise BOTH mode
				// comes back, because setEmptyViews limits the list to pull-down.
				if (mListData.size() == 0 && mPageIndex <= 1) {
					setEmptyViews();
				} else { // 显示列表
					mTopicRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// 分页控制
				if (topicLIst.size() < 15) {
					// A short page ends paging: 15 rows leave pull-up open, while 7 rows mark no
					// more data.
					mTopicRefreshListView.setNoMoreData();
					mTopicRefreshListView.onRefreshComplete(false);
				} else {
					mTopicRefreshListView.onRefreshComplete(true);
				}
				// An empty page does not advance mPageIndex, so the next pull-up asks for the same
				// page again.
				if (topicLIst.size() > 0) {
					mPageIndex++;
				}
			}
		}
	}

	protected void sendMessage(int what, Object obj) {
		// Results go through mHandler, so showData and showErrorMsg run on the thread whose looper
		// the handler was created on.
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The cast happens before the null check below; a null obj casts to null without
			// error.
			ActionResult result = (ActionResult) msg.obj;
			switch (msg.what) {
			case LOAD_DATA_LIST_SUCCESS:
				if (msg.obj != null) {
					// State code "100" only adds the offline toast; the returned model is still
					// shown.
					if ("100".equals(result.ResultStateCode)) {
						toast(getString(R.string.off_line_toast));
					}
					mTopicModel = (IndexTopicListModel) result.ResultObject;
					showData(mTopicModel);
				}
				// mPageIndex equals 2 right after a non-empty first page has been shown, which is
				// when the big topic's id is saved as max_topic_id.
				if (mPageIndex == 2) {
					saveMaxTopicId();
				}
				break;
			case LOAD_DATA_LIST_FAILE:
				// ResultCode "6" on the first page still carries a model, which is handed to
				// showData instead of showing an error. showData draws nothing when that model
				// is null.
				if (result != null && result.ResultCode.equals("6") && mPageIndex == 1) {
					IndexTopicListModel model = (IndexTopicListModel) result.ResultObject;
					showData(model);
				} else {
					// On any other failure, the header is hidden on the first page so no stale
					// tiles stay on screen, and the refresh indicator is closed.
					showErrorMsg((ActionResult) msg.obj);
					if (mTopicRefreshListView != null) {
						if (mPageIndex <= 1) {
							mHeaderView.setVisibility(View.GONE);
						}
						mTopicRefreshListView.onRefreshComplete();
					}
				}
				break;
			default:
				break;
			}

			// Cleared for every message, including unknown codes, so the next loadData can start a
			// request.
			setLoadingData(false);
		}
	};

	private void saveMaxTopicId() {
		if (mTopicModel != null && mTopicModel.getBig_topic() != null) {
			SharedPreferenceUtil.saveValue(getMainActivity(), "global_config",
					"max_topic_id", mTopicModel.getBig_topic().getTopic_id());
		}
	}

	private void showHeaderData(IndexTopicListModel model) {
		// With no types, every tile gets its placeholder and fallback label, and its id tag is set
		// to null so jumpToTopicListActivity opens nothing; this branch runs whatever the page.
		if (model == null || model.getTopic_type() == null || model.getTopic_type().size() <= 0) {
			for (int i = 0; i < 4; i++) {
				mIVItem[i].setImageResource(R.drawable.dish_img_bg);
				mTVItem[i].setText(mNumText[i]);
				mRLItem[i].setTag(R.id.id, null);
			}
		} else {
			// With types present, tiles are only rewritten on the first page; later pages leave
			// them unchanged.
			if (mPageIndex <= 1) {
				int i;
				mHeaderView.setVisibility(View.VISIBLE);
				mListType.clear();
				mListType.addAll(model.getTopic_type());
				if (model.getTopic_type() != null) {
					// Uses at most four types, one per tile, even if the server sends more.
					int size = Math.min(model.getTopic_type().size(), mRLItem.length);

					for (i = 0; i < size; i++) {
						mRLItem[i].setVisibility(View.VISIBLE);
						mTVItem[i].setText(model.getTopic_type().get(i).getType_name());
						mRLItem[i].setTag(R.id.id, model.getTopic_type().get(i).getTopic_type_id());
						mRLItem[i].setTag(R.id.name, model.getTopic_type().get(i).getType_name());
						ImageLoader.getInstance().displayImage(model.getTopic_type().get(i).getUrl(), mIVItem[i],
								mOptions);
					}
					// Resets the unused slots from 3 down to the first unfilled index; with 2
					// types, slots 3 and 2 are reset, and with 4 types i is 4 and the loop does
					// not run.
					for (int j = 3; j >= i; j--) {
						mIVItem[j].setImageResource(R.drawable.dish_img_bg);
						mTVItem[j].setText(mNumText[j]);
						mRLItem[j].setTag(R.id.id, null);

					}

				}
			}
		}

	}

	private void setEmptyViews() {
		if (mTopicRefreshListView != null) {
			if (mEmptyView == null) {
				mEmptyView = initEmptyViews();
			}
			// Pull-down stays on so an empty list can be retried; the empty view is built once and
			// reused.
			mTopicRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			mTopicRefreshListView.setEmptyView(mEmptyView);
		}
	}

	private View initEmptyViews() {
		View emptyView;
		emptyView = LayoutInflater.from(getMainActivity()).inflate(R.layout.no_data, null);
		((TextView) emptyView.findViewById(R.id.tv_no_data)).setText(R.string.no_data);
		return emptyView;
	}

	public boolean isLoadingData() {
		return this.loadingData;
	}

	public void setLoadingData(boolean loadingData) {
		this.loadingData = loadingData;
	}

	private boolean loadingData = false;

	@Override
	public boolean isInViewPager() {
		return true;
	}

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible) {
			// Loads only when nothing has been loaded yet, that is with at most one stored type
			// and no rows, so showing the fragment again does not reload data already present.
			if (mListType.size() <= 1 && mListData.size() < 1) {
				loadData();
			}
		}
	}

	@Override
	public String statisticsName() {
		return getString(R.string.topic_fragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1:
			// The slot number, 1 to 4, is tagged on the tile and sent on as a string extra.
			v.setTag(R.id.position, 1);
			jumpToTopicListActivity(v);
			break;
		case R.id.item2:
			v.setTag(R.id.position, 2);
			jumpToTopicListActivity(v);
			break;
		case R.id.item3:
			v.setTag(R.id.position, 3);
			jumpToTopicListActivity(v);
			break;
		case R.id.item4:
			v.setTag(R.id.position, 4);
			jumpToTopicListActivity(v);
			break;
		}
	}

	private void jumpToTopicListActivity(View v) {
		// Name and position default to an empty string; the activity starts only when an id tag
		// exists, which showHeaderData sets only from a server type.
		String name = "", position = "";
		if (v.getTag(R.id.name) != null) {
			name = v.getTag(R.id.name).toString();
		}
		if (v.getTag(R.id.position) != null) {
			position = v.getTag(R.id.position).toString();
		}
		if (v.getTag(R.id.id) != null) {
			String id = v.getTag(R.id.id).toString();

			Intent intent = new Intent(getMainActivity(), TopicListActivity.class);
			intent.putExtra("TitleName", name);
			intent.putExtra("_type_id", id);
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	public void scrollToTop() {
		if (mTopicRefreshListView != null) {
			ListView lv = mTopicRefreshListView.getRefreshableView();
			int index = lv.getFirstVisiblePosition();
			// When the list is scrolled, it jumps to the first item; a call made while already at
			// the top goes to the else branch instead.
			if (index != 0) {
				lv.setSelectionFromTop(0, 0);
			} else {
				mTopicRefreshListView.setHeaderVisible(true);// 显示Header
			}
		}
	}
}
