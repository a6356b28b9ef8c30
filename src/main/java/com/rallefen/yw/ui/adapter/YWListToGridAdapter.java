/*
 * Turns a flat list into rows of columnNum() cells for a list view: each adapter position is a
 * row, and subclasses build only single cells through getGridItemView. A row is a horizontal
 * LinearLayout whose children share the width equally by weight, and the row's tag keeps its cell
 * views for reuse. Margins given through setColumnMargin and setLineMargin become gaps between
 * cells and vertical padding on each row.
 */
package com.rallefen.yw.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.rallefen.framework.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有图片的列表转成九宫格样式
 * 
 * 
 */
public abstract class YWListToGridAdapter<T> extends BaseAdapter 
{
	/** 上线文 */
	protected Activity mContext;
	/** 数据列表 */
	protected List<T> mDataList;
	/** 网格项的横向间距 */
	private int mColumnMargin;
	/** 网格项的纵向间距 */
	private int mLineMargin;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dataList
	 */
	public YWListToGridAdapter(Activity context, List<T> dataList)
	{
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount()
	{
		// Row count, rounded up: 5 items in 2 columns give ceil(2.5) = 3 rows; a null list gives
		// 0.
		return mDataList == null ? 0 : (int)Math.ceil((float)mDataList.size() / columnNum());
	}

	@Override
	public Object getItem(int position)
	{
		// Indexes the flat item list, not rows; with a null list it returns the Integer 0.
		return mDataList == null ? 0 : mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 因子类可能需要这两个参数，所以这里提供两个方法 
	 * 切记：请在getView()方法之前调用
	 * 
	 * @param columnMarginDp
	 */
	public void setColumnMargin(int columnMarginDp)
	{
		// Converted to pixels when set; cells already built keep the margin they were given.
		this.mColumnMargin = UIUtil.dip2px(mContext, columnMarginDp);
	}

	/**
	 * 因子类可能需要这两个参数，所以这里提供两个方法 
	 * 切记：请在getView()方法之前调用
	 * @param lineMarginDp
	 */
	public void setLineMargin(int lineMarginDp)
	{
		this.mLineMargin = UIUtil.dip2px(mContext, lineMarginDp);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if( convertView == null )
		{
			LinearLayout linearLayout = new LinearLayout(mContext);
			// The weight sum equals the column count, and each cell has weight 1 and width 0, so
			// every cell gets an equal share even in a short last row.
			linearLayout.setWeightSum(columnNum());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			List<View> childViewList = new ArrayList<View>();
			int columnNum = columnNum();
			for( int i = 0 ; i < columnNum ; i ++ )
			{
				// Item index of column i in this row; with 2 columns, row 2 column 1 is item 5.
				int childViewPos = position * columnNum + i;
				if( childViewPos >= mDataList.size() )
					break;
				// item自定义
				View childView = getGridItemView(childViewPos, null, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				// No gap after the last column.
				if( i < columnNum - 1)
					layoutParams.rightMargin = mColumnMargin; // 设置横向间距
				childViewList.add(childView);
				linearLayout.addView(childView, layoutParams);
			}
			
			convertView = linearLayout;
			// The cell list in the tag lets a recycled row rebind its cells in column order.
			convertView.setTag(childViewList);
		}
		else
		{
			int columnNum = columnNum();
			List<View> childViewList = (List<View>) convertView.getTag();
			for( int i = 0 ; i < columnNum ; i ++ )
			{
				int childViewPos = position * columnNum + i;
				if( childViewPos >= mDataList.size() )
				{
					// Past the end of the data, a reused cell is hidden with INVISIBLE so it keeps
					// its share of the width.
					if( i < childViewList.size() )
						childViewList.get(i).setVisibility(View.INVISIBLE);
					continue;
				}
					
				
				// A row reused from a shorter last row lacks cells; they are created and added
				// here.
				if( i >= childViewList.size() )
				{
					// item自定义
					View childView = getGridItemView(childViewPos, null, null);
					childViewList.add(childView);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
					if( i < columnNum - 1)
						layoutParams.rightMargin = mColumnMargin; // 设置横向间距
					layoutParams.weight = 1;
					((LinearLayout)convertView).addView(childView, layoutParams);
					convertView.setTag(childViewList);
				}
				else
				{
					// The existing cell is passed as convertView so the subclass rebinds it in
					// place, and it is made visible again in case it was hidden.
					View childView = getGridItemView(childViewPos, (View) childViewList.get(i), null);
					childView.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
		// The first row also gets top padding so there is a gap above the grid; every row gets a
		// bottom gap of mLineMargin.
		if( position == 0 )
		{
			convertView.setPadding(0, mLineMargin, 0, mLineMargin);
		}
		else
		{
			convertView.setPadding(0, 0, 0, mLineMargin); // 设置纵向间距
		}
		
		return convertView;
	}

	/**
	 * 获得网格项的view对象
	 * @param position
	 * @return
	 */
	protected abstract View getGridItemView(int position, View convertView, ViewGroup parent);
	
	/**
	 * 显示几列数据
	 * @return
	 */
	protected abstract int columnNum();
	
}
