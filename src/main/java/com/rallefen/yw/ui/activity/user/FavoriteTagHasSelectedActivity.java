/*
 * Shows the tags passed in the "USER_SELECTED_TAG_LIST" extra as a selectable list and records
 * which ones the user deselects. Each adapter selection callback adds the tag to
 * mCancelSelectedList or removes it. Confirming returns that list under the same key with
 * RESULT_OK. The back button closes the screen without setting a result.
 */
package com.rallefen.yw.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.yw.R;
import com.rallefen.yw.model.viewmodel.FavoraiteTagListModel;
import com.rallefen.yw.ui.activity.ActivityBase;
import com.rallefen.yw.ui.adapter.SimpleSelectAdapter;

import java.util.ArrayList;

public class FavoriteTagHasSelectedActivity extends ActivityBase implements View.OnClickListener{

	private ArrayList<FavoraiteTagListModel> mFavoraiteTagListModels;
	/**
	 * Holds the tags currently deselected; it is created only when the incoming list exists.
	 */
	private ArrayList<FavoraiteTagListModel> mCancelSelectedList;
	
	private TextView mTvTitle;
	private TextView mTvTitleRight;
	private SimpleSelectAdapter<FavoraiteTagListModel> mSelectAdapter;
	
	private LinearLayout mLlTitleRight;
	private LinearLayout mLlTitleLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tag_seleced_list_layout);
		initVariable();
		initView();
		
	}
	
	
	private void initView(){
		// The adapter is built over the list from the intent, which initVariable must have read
		// first.
		mSelectAdapter = new SimpleSelectAdapter<FavoraiteTagListModel>(this, mFavoraiteTagListModels);
		
		mSelectAdapter.setOnItemSelectedListener(new SimpleSelectAdapter.OnItemSelectedListener<FavoraiteTagListModel>() {

			@Override
			public void onItemSelected(FavoraiteTagListModel t, boolean isSelect) {
				// Reselecting removes the tag from the list again. For example, deselecting A and
				// then B gives [A, B], and reselecting A leaves [B].
				if(isSelect)
				{
					if(mCancelSelectedList.contains(t))
					{
						mCancelSelectedList.remove(t);
					}
				}else
				{
					mCancelSelectedList.add(t);
				}
			}
		});
		
		initTitleView();
		
		ListView listView = (ListView)findViewById(R.id.lv_tag_list);
		listView.setAdapter(mSelectAdapter);
	}
	
	private void initTitleView(){
		mTvTitle = (TextView)findViewById(R.id.tv_title_with_back_title_btn_mid);
		mTvTitle.setText(R.string.title_has_selected_favorite_tag);
		
		mTvTitleRight = (TextView)findViewById(R.id.tv_title_with_right);
		mTvTitleRight.setText(R.string.ensure);
		
		mLlTitleRight = (LinearLayout)findViewById(R.id.ll_title_with_back_title_btn_right);
		mLlTitleLeft = (LinearLayout)findViewById(R.id.ll_title_with_back_title_btn_left);
		
		mLlTitleRight.setOnClickListener(this);
		mLlTitleLeft.setOnClickListener(this);
	}
	
	private void initVariable(){
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null)
		{
			// Null when the extra is absent, in which case mCancelSelectedList also stays null.
			mFavoraiteTagListModels = (ArrayList<FavoraiteTagListModel>)intent.getSerializableExtra("USER_SELECTED_TAG_LIST");
			
			if(mFavoraiteTagListModels != null)
			{
				mCancelSelectedList = new ArrayList<FavoraiteTagListModel>();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes without setting a result.
		case R.id.ll_title_with_back_title_btn_left:
			finish();
			break;
		case R.id.ll_title_with_back_title_btn_right:
			Intent intent = new Intent();
			// When no list came in, the extra is omitted and the caller receives RESULT_OK without
			// it.
			if(mCancelSelectedList != null)
			{
				intent.putExtra("USER_SELECTED_TAG_LIST", mCancelSelectedList);
			}
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
}
