/*
 * Supplies one guide fragment per image resource to a pager; each page gets its image plus a flag
 * that is true only for the last page, and a null array gives zero pages.
 */
package com.rallefen.yw.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rallefen.yw.ui.fragment.NewerGuidingFragment;

public class NewerGuidingFragmentAdapter extends FragmentPagerAdapter {

	private int[] mImageRes;

	public NewerGuidingFragmentAdapter(FragmentManager fm, int[] imageRes) {
		super(fm);
		mImageRes = imageRes;
	}

	@Override
	public Fragment getItem(int position) {

		return mImageRes == null ? null : NewerGuidingFragment
				.newInstance(mImageRes[position], (position == (mImageRes.length - 1)));
	}

	@Override
	public int getCount() {

		return mImageRes == null ? 0 : mImageRes.length;
	}

}
