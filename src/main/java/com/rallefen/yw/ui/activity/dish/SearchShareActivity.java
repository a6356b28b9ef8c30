/*
 * Hosts a search box above two pager tabs: one searches food shares and the other searches users,
 * each through its own fragment. Pressing search or done in the box, or switching tabs, calls
 * searchKeyDown. That method hides the keyboard and passes the trimmed text to the fragment of the
 * current page. Switching pages also clears the other fragment's results and recolors the tab
 * titles. Broadcasts about deleted or updated shares go to the food fragment so its local list
 * stays in step.
 */
package com.rallefen.yw.ui.activity.dish;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.framework.util.ImeUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.adapter.ViewPagerAdapter;
import com.rallefen.yw.ui.fragment.SearchFoodFragment;
import com.rallefen.yw.ui.fragment.SearchUserFragment;
import com.rallefen.yw.ui.widget.TabIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索页面，分美食和用户两个标签
 * 
 */
public class SearchShareActivity extends ActivityBase implements
		View.OnClickListener {

	private TextView mTVFoodTitle;
	private TextView mTVUserTitle;
	private ViewPager mViewPager;

	private SearchFoodFragment mSearchFoodFragment;
	private SearchUserFragment mSearchUserFragment;

	/**
	 * Order matters: index 0 is the food fragment and index 1 the user fragment, matching the
	 * titles array and the positions used in onClick, onPageSelected and searchKeyDown.
	 */
	private List<Fragment> mPagerList = new ArrayList<Fragment>();
	private ViewPagerAdapter mAdapter;
	private String mSearchKey;

	private TabIndicator indicator;

	private Button mBTNBack;
	private Button mBTNCancle;
	private EditText mETSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.search_share_activity);

		// The views must be found before setListener attaches listeners to them.
		initViews();
		setListener();
	}

	/**
	 * 监听器事件
	 */
	private void setListener() {
		mBTNBack.setOnClickListener(this);
		mTVFoodTitle.setOnClickListener(this);
		mTVUserTitle.setOnClickListener(this);
		mBTNCancle.setOnClickListener(this);

		// 输入框焦点变化
		mETSearch
				.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Focus in the box shows the cancel button and hides back; losing
							// focus swaps them back.
							notifyViewLayout(true);
						} else {
							notifyViewLayout(false);
						}
					}
				});
		// 处理Enter按键
		mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					searchKeyDown(v.getText().toString());
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.tv_food:
			// Changing the page fires onPageSelected, which clears the other tab and runs the
			// search again; the indicator is also scrolled here.
			mViewPager.setCurrentItem(0, true);
			indicator.scrollToPage(0);
			break;

		case R.id.tv_user:
			mViewPager.setCurrentItem(1, true);
			indicator.scrollToPage(1);
			break;

		case R.id.btn_cancle:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置搜索状态
	 * 
	 * @param hasfocus
	 *            void
	 */
	private void notifyViewLayout(boolean hasfocus) {
		if (hasfocus) {
			mBTNCancle.setVisibility(View.VISIBLE);
			mBTNBack.setVisibility(View.GONE);
		} else {
			mBTNBack.setVisibility(View.VISIBLE);
			mBTNCancle.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化内容
	 */
	private void initPages() {
		mSearchFoodFragment = new SearchFoodFragment();
		mSearchUserFragment = new SearchUserFragment();

		mPagerList.add(mSearchFoodFragment);
		mPagerList.add(mSearchUserFragment);
	}

	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 2 keeps both pages in memory while they are off screen.
		mViewPager.setOffscreenPageLimit(2);
		mTVFoodTitle = (TextView) findViewById(R.id.tv_food);
		mTVUserTitle = (TextView) findViewById(R.id.tv_user);
        initPages();

		// The two titles label the tabs in the same order as mPagerList.
		String[] titles = { "美食", "用户" };
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
				mPagerList, titles);
		mViewPager.setAdapter(mAdapter);

		indicator = (TabIndicator) findViewById(R.id.tabIndicator);
		indicator.setUp(titles, null);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indicator.scrollToPage(position);
				checkTitle(position);
				switch (position) {
				case 0: {
					// Each tab clears the other tab's results, so a tab always shows results from
					// a search run for it.
					mSearchUserFragment.clearList();
					break;
				}
				case 1: {
					mSearchFoodFragment.clearList();
					break;
				}

				}
				// mETSearch is assigned later in initViews, which works because this callback runs
				// only after a page change.
				searchKeyDown(mETSearch.getText().toString());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mBTNBack = (Button) findViewById(R.id.btn_back);
		mBTNCancle = (Button) findViewById(R.id.btn_cancle);
		mETSearch = (EditText) findViewById(R.id.et_search);
		// 初始化输入框状态
		notifyViewLayout(true);
	}

	/**
	 * 切换字体颜色
	 * 
	 * @param position
	 *            void
	 */
	private void checkTitle(int position) {
		// Both titles are reset to the normal color first and then the selected one is
		// highlighted; a position other than 0 or 1 leaves both in the normal color.
		mTVFoodTitle.setTextColor(getResources().getColor(
				R.color.dish_name_color));
		mTVUserTitle.setTextColor(getResources().getColor(
				R.color.dish_name_color));

		switch (position) {
		case 0:
			mTVFoodTitle.setTextColor(getResources().getColor(
					R.color.title_check_color));
			break;
		case 1:
			mTVUserTitle.setTextColor(getResources().getColor(
					R.color.title_check_color));
			break;
		default:
			break;
		}

	}

	/**
	 * Function Description: 按动Enter键的通用处理
	 * 
	 * @param keyWord
	 *            void
	 */
	protected void searchKeyDown(String keyWord) {
		// Focus and the keyboard are dropped even when no search runs.
		mETSearch.clearFocus();
		ImeUtil.hideSoftInput(this, mETSearch);

		if (keyWord == null) {
			return;
		}
		switch (mViewPager.getCurrentItem()) {
		case 0: {
			// 处理空格
			if (!StringUtil.isNullOrEmpty(keyWord.trim())) {
				MobclickAgent.onEvent(this,
						getString(R.string.discover_search_food));
				mSearchKey = keyWord.trim();
				mSearchFoodFragment.startLoading(mSearchKey);
			}
			break;
		}
		case 1: {
			// The user tab has no emptiness check, so a blank box starts a user search with an
			// empty key.
			MobclickAgent.onEvent(this,
					getString(R.string.discover_search_user));
			mSearchKey = keyWord.trim();
			mSearchUserFragment.startLoading(mSearchKey);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean ismIsUseBroadcase() {
		return true;
	}

	/**
	 * 业务广播
	 */
	@Override
	protected void processBroadReceiver(String action, Object data) {
		// 处理删除自己的晒货
		if (!StringUtil.isNullOrEmpty(action) && action.equals("delete_share") && (data != null)) {
			// Only the food fragment holds shares, so deletions are passed to it alone.
			String shareID = UserMgr.getDeleteShareId((String) data);
			if (mSearchFoodFragment != null) {
				mSearchFoodFragment.deleteLocalShare(shareID.toString());
			}
		}
		// 刷新列表项数据
		if (action.equals("refresh_main_list_item")) {
			// The detail model keeps awards and comments beside the share; they are copied onto
			// the share object before it is handed to the food fragment.
			SharedDetailModel model = (SharedDetailModel) data;
			model.getMember_share_detail().setAward_model(model
					.getAwarded_member_item());
			model.getMember_share_detail().setComment_model(model
					.getComment_list_item());
			if (mSearchFoodFragment != null) {
				mSearchFoodFragment.updateLocalShareData(model
						.getMember_share_detail());
			}
		}
	}

	@Override
	public boolean isOpenStatistics() {
		return true;
	}

	@Override
	public String statisticsName() {
		return getString(R.string.search_activity);
	}
}
