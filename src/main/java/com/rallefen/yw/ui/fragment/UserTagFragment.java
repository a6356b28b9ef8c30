/*
 * Shows a member's tags on one line and, on the own profile, an add button that opens the tag
 * picker. setMemberPageInfoModel stores the model, sets the button's visibility and calls
 * refreshData with a comma separator. refreshData puts three spaces between tags, or shows a
 * no-tags message that differs for the local user and for others.
 */
package com.rallefen.yw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.framework.util.StringUtil;
import com.rallefen.yw.R;
import com.rallefen.yw.business.manager.UserMgr;
import com.rallefen.yw.model.viewmodel.MemberPageInfoModel;
import com.rallefen.yw.ui.activity.user.FavoriteTagSelectActivity;

public class UserTagFragment extends YWFragmentBase implements View.OnClickListener{
    /**
     * The picker is started through the parent fragment, so the result goes to the parent's
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_FAVORITE_TAG = 1000;
    private ImageView mIvAddTag;
    private TextView mTvUserTag;
    private MemberPageInfoModel mMemberPageInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_center_tag_layout, null);
        mIvAddTag = (ImageView)view.findViewById(R.id.iv_my_center_add_tag);
        mTvUserTag = (TextView)view.findViewById(R.id.tv_user_tags);
        mIvAddTag.setOnClickListener(this);
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void loadData() {

    }

    public void refreshData(String memberTagStr,String replaceSplite){

        // Does nothing before onCreateView or when detached, and onCreateView does not redraw a
        // model set earlier.
        if(isAdded() && mTvUserTag != null){
            if(!StringUtil.isNullOrEmpty(memberTagStr)){
                // Each separator becomes three spaces, so "a,b" shows as "a   b".
                if(memberTagStr.contains(replaceSplite)){
                    memberTagStr = memberTagStr.replace(replaceSplite, "   ");
                }
            }else{
                // The empty-tag branch needs mMemberPageInfo to be set in order to pick the
                // message for the local user or for another member.
                if(UserMgr.getLocalMemberId().equals(mMemberPageInfo.getMember_id())) {
                    memberTagStr = getString(R.string.local_user_do_not_have_tag);
                } else {
                    memberTagStr = getString(R.string.other_user_do_not_have_tag);
                }
            }
            mTvUserTag.setText(memberTagStr);
        }
    }

    public void setMemberPageInfoModel(MemberPageInfoModel memberPageInfoModel){
        mMemberPageInfo = memberPageInfoModel;

        if(mMemberPageInfo != null){
            // Visibility is set only once the view exists: shown for the local member, gone for
            // others.
            if(mIvAddTag != null){
                int visibility = UserMgr.getLocalMemberId().equals(mMemberPageInfo.getMember_id()) ? View.VISIBLE:View.GONE;
                mIvAddTag.setVisibility(visibility);
            }

            refreshData(memberPageInfoModel.getMember_tag_list(),",");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_center_add_tag:
                Intent intent = new Intent(getActivity(), FavoriteTagSelectActivity.class);
                getParentFragment().startActivityForResult(intent, REQUEST_CODE_ADD_FAVORITE_TAG);
                break;
            default:
                break;
        }
    }
}
