/*
 * Reads the phone's contacts in the background and asks the server which of them are members, then
 * shows every match in one list page. FindMemberActivity opens it with an intent flag, and when
 * that flag is set the adapter's concern broadcast is turned on. The upload button reruns the same
 * load.
 */
package com.rallefen.yw.ui.activity.memeber;

import android.os.Bundle;
import android.view.View;

import com.rallefen.framework.util.NetUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.request.MemberReq;
import com.rallefen.yw.common.authentication.ActionProcessor;
import com.rallefen.yw.common.authentication.ActionResult;
import com.rallefen.yw.common.authentication.IActionListener;
import com.rallefen.yw.model.viewmodel.ContactListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;
import com.rallefen.yw.ui.adapter.ContactListAdapter;
import com.rallefen.yw.util.ContactsUtil;

import java.util.List;

public class TelephoneMemberActivity extends ListRefreshActivity<ContactListModel> implements View.OnClickListener {

    private ContactListAdapter mListAdapter;
    private boolean mNeedOpenConcernBroad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initNormalView, which reads mNeedOpenConcernBroad.
        initVariables();
        setTitle("手机通讯录");
        // A page size of Integer.MAX_VALUE puts every matched contact on one page.
        setPageSize(Integer.MAX_VALUE);
        setmIsResumeLoadData(false);
        if (NetUtil.isNetworkAvailable()) {
            setContentNormalView();
            getRefreshListView().setHeaderVisible(true);
        }
        else {
            setContentNetErrorView();
        }
    }

    @Override
    protected void initNormalView() {
        super.initNormalView();
        mListAdapter = new ContactListAdapter(this, getListData());
        if (mNeedOpenConcernBroad) {
            mListAdapter.openConcernBroadCast();
        }
        setAdapter(mListAdapter);
    }

    @Override
    protected void showData(List<ContactListModel> subListData) {
        // Makes the list visible before the base class fills it.
        getRefreshListView().setVisibility(View.VISIBLE);
        super.showData(subListData);
    }

    private void initVariables() {
        // Without an intent the screen closes; the flag then stays false.
        if (getIntent() == null) {
            finish();
        }
        else {
            // Missing extra defaults to false, so the concern broadcast stays off.
            mNeedOpenConcernBroad = getIntent().getBooleanExtra("KEY_NEED_CONCERN_SEND_BROAD", false);
        }
    }

    @Override
    protected void loadListData() {
        ActionProcessor actionProcessor = new ActionProcessor();
        actionProcessor.startAction(TelephoneMemberActivity.this, new IActionListener() {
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
                // Contacts are read inside onAsyncRun, so the lookup and the server call both stay
                // off the UI thread.
                List<ContactListModel> contactList = ContactsUtil.getPhoneContacts(TelephoneMemberActivity.this);

                // Success is passed to the base class as code 100 and failure as -100.
                return MemberReq.instance().getMemberListByTelephone(contactList);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_upload_telephone:
            // No in-flight check here, so repeated taps start overlapping loads.
            loadListData();
            break;
        default:
            break;
        }
    }

    @Override
    public String statisticsName() {
        return getString(R.string.telephone_contacts_list_activity);
    }

}
