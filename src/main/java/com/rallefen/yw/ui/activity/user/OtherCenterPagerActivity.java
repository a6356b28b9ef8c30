/*
 * Hosts a MyCenterFragment to show another member's center. The member id and the jump_from flag
 * read from the launching intent go to the fragment as arguments under the same keys. A
 * "refresh_main_list_item" broadcast copies award and comment data into the share detail and
 * forwards it to the fragment once it is attached.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.SharedDetailModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.fragment.MyCenterFragment;

public class OtherCenterPagerActivity extends ActivityBase {
	
	private String mMemberId;//用于查看他人，是哪一个用户
	private Boolean mJumpFromMain;
	private MyCenterFragment mOtherCenterFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_center_content);
		// Must run before the arguments bundle is built, since the bundle reads both fields.
		initVariables();
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mOtherCenterFragment = new MyCenterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("_login_member_id", mMemberId);
		bundle.putBoolean("jump_from", mJumpFromMain);
		mOtherCenterFragment.setArguments(bundle);
		transaction.add(R.id.fl_content, mOtherCenterFragment);
		// commitAllowingStateLoss lets the add go through even if the activity state was already
		// saved.
		transaction.commitAllowingStateLoss();
    	
	}
	
    private void initVariables() {
    	Intent intent = getIntent();
    	if(intent != null) {
    		mMemberId = intent.getStringExtra("_login_member_id");
    		mJumpFromMain = intent.getBooleanExtra("jump_from", false);
    	}
    }
    
    @Override
    public String statisticsName() {
    	return getString(R.string.other_center_fragment);
    }
    
    @Override
	public boolean ismIsUseBroadcase() {
		return true;
	}
    
	@Override
	protected void processBroadReceiver(String methodName, Object result) {
		// For this action the result is cast to SharedDetailModel, and the award and comment lists
		// are set on its share detail before it is handed on.
		if (!StringUtil.isNullOrEmpty(methodName) && methodName.equals("refresh_main_list_item")) {
			// 跟新广播
			SharedDetailModel sharedDetailModel = (SharedDetailModel) result;
			sharedDetailModel.getMember_share_detail().setAward_model(sharedDetailModel.getAwarded_member_item());
			sharedDetailModel.getMember_share_detail().setComment_model(sharedDetailModel.getComment_list_item());
			
			// isAdded keeps the update from reaching a fragment that is not attached.
			if (mOtherCenterFragment != null && mOtherCenterFragment.isAdded()) {
				mOtherCenterFragment.updateLocalShareData(sharedDetailModel.getMember_share_detail());
			}
		}
	}
    
}
