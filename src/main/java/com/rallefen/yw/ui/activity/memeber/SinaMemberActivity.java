/*
 * Member list screen for Sina users whose click handler and list load are both empty.
 */
package com.rallefen.yw.ui.activity.memeber;

import android.view.View;

import com.rallefen.yw.model.viewmodel.MemberListModel;
import com.rallefen.yw.ui.activity.ListRefreshActivity;

public class SinaMemberActivity extends ListRefreshActivity<MemberListModel> implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadListData() {
        
    }
}
