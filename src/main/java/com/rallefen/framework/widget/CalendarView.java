/*
 * Draws a two-week calendar strip: a row of weekday titles, then two rows of day cells. The cells
 * start from the Sunday of the current week, where the current date is the server time if one was
 * given, else the system date. onMeasure fills mDateList with the 14 dates in 'yyyy-MM-dd' form
 * and caches the height. onDraw walks mCalendar over the same 14 days, marks today (only when a
 * server time is set), blocked cells and the selected cell, and tells the listener positions
 * relative to today. Touches are mapped to a cell index by getPos and setSelect, which store the
 * choice and redraw.
 */
package com.rallefen.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallefen.framework.R;
import com.rallefen.framework.util.DateUtil;
import com.rallefen.framework.util.StringUtil;
import com.rallefen.framework.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义日历空间
 * 
 **/
@SuppressLint("SimpleDateFormat")
public class CalendarView extends View {
	private Context mContext;
	
	/**日历列表数据,list*/
	private List<String> mDateList;

	/**无效日期*/
	private List<Integer> mInValidPos;
	
	/**当天时间，计算相关问题*/
	private Calendar mTodayCalendar;
	
	/**选中的某天时间，计算相关问题*/
	private Calendar mSelectCalendar;
	
	/**服务器当前时间字符串*/
	private String mServerCurrentTime;
	/**
	 * Initial selection in 'yyyy-MM-dd HH:mm:ss' form, parsed by initCalendar; onDraw only uses it
	 * while mSelectItem is still INVALID_POSITION.
	 */
	private String mSelectDate;
	/**
	 * Date whose cell index, found by getValidDateIndex, is the first one that can be chosen; when
	 * it is empty, the server date is used instead.
	 */
	private String mValidDate;
	
	/**星期*/
	private String[] mWeekStr;
	/**
	 * Grid index (0 to 13) of today's cell, fixed by the first draw that meets today; positions
	 * given to the listener are measured from it, so 2 means two days after today.
	 */
	private int mTodayItemPos = CalendarView.INVALID_POSITION;

	/**
	 * The today and content paints have their colours changed per cell during onDraw, so each
	 * drawing branch must set a colour before its text is drawn.
	 */
	private Paint mTodayPaint;
	private Paint mContentPaint;
	private Paint mTitlePaint;
	private Paint mTitleBgPaint;
	private Paint mBgPaint;
	private Paint mContentBgPaint;
	private Paint mInvalidBgPaint;
	private Paint mLinePaint;
	private Paint mMonthPaint;

	/**内边距*/
	private int mLinePadding;

	/**
	 * Date cursor: reset to the week's Sunday, then advanced one day per cell in both onMeasure
	 * and onDraw.
	 */
	private Calendar mCalendar;
	private float mColWidth;
	/**
	 * Measured height, computed once in onMeasure while still 0 and reused afterwards.
	 */
	private float mHeight;
	/**
	 * Height of one grid row (padding plus text height); set only when the today cell is drawn,
	 * and used by getPos to find the touched row.
	 */
	private float mItemHeight;

	private int mWidth;

	/**当前选项*/
	private int mSelectItem = CalendarView.INVALID_POSITION;
	/**
	 * Day-level format used to compare cell dates with today and with the requested date, ignoring
	 * the time of day.
	 */
	private SimpleDateFormat mDateFormat;
	private OnItemSelectedListener mOnItemSelectedListener;

	/**是否被用户操作过*/
	private boolean mHasOperated;
	/**
	 * Set by setServerCurrentTime so that the next draw reports onItemInitComplite once and then
	 * clears it.
	 */
	private boolean mIsInitStart;
	private static final int INVALID_POSITION = -1;

	/**日历列,行数*/
	private static final int SUM_DAY_OF_WEEK = 7;
	private static final int FIVE = 5;
	private static final int FOUR = 4;
	private static final int THREE = 3;
	/**
	 * Number of week rows in the grid, giving 14 cells in all.
	 */
	private static final int CONTENT_LINE = 2;
	
	private float mTodayTextSizeDip = 12;
	private float mContentTextSizeDip = 14;
	private float mTitleTextSizeDip = 16;
	private float mInfoTextSizeDip = 8;
	
	/**底部线条大小*/
	private static final float LINE_WITH_DP = 0.2f;
	private static final float SHADOW_LAYER_WIDTH_DP = 3f;
	private static final int LINE_PADDING_DP = 25;
	
	/**选中事件接口*/
	public interface OnItemSelectedListener {
		/**
		 * Receives the selected cell as an offset from today's cell, on every draw while that cell
		 * stays selected.
		 */
		void onItemSelectedListener(int pos);
		/**
		 * Called once, after the first draw that follows setServerCurrentTime, with the selection
		 * offset from today.
		 */
		void onItemInitComplite(int pos);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CalendarView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	/**
	 * init UI info 
	 * */
	private void initView() {
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		setFocusable(true);
		setFocusableInTouchMode(true);
		mLinePadding = UIUtil.dip2px(mContext, LINE_PADDING_DP);
		
		mTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTodayPaint.setStyle(Style.FILL_AND_STROKE);
		mTodayPaint.setColor(mContext.getResources().getColor(R.color.calendar_content_defualt_text_color));
		mTodayPaint.setTextSize(UIUtil.dip2px(mContext, mTodayTextSizeDip));
		
		mContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mContentPaint.setStyle(Style.FILL_AND_STROKE);
		mContentPaint.setColor(mContext.getResources().getColor(R.color.calendar_invalid_text));
		mContentPaint.setTextSize(UIUtil.dip2px(mContext, mContentTextSizeDip));

		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTitlePaint.setStyle(Style.FILL_AND_STROKE);
		mTitlePaint.setColor(mContext.getResources().getColor(R.color.calendar_invalid_text));
		mTitlePaint.setTextSize(UIUtil.dip2px(mContext, mTitleTextSizeDip));
		mTitlePaint.setShadowLayer(5f, 3f, 3f, Color.WHITE);

		mTitleBgPaint = new Paint();
		mTitleBgPaint.setColor(Color.WHITE);

		mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgPaint.setStyle(Style.FILL);
		mBgPaint.setColor(mContext.getResources().getColor(R.color.calendar_select_bg));
		mContentBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mContentBgPaint.setStyle(Style.FILL);
		mContentBgPaint.setColor(Color.WHITE);
		mInvalidBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInvalidBgPaint.setStyle(Style.FILL);
		mInvalidBgPaint.setColor(Color.WHITE);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Style.FILL);
		mLinePaint.setColor(mContext.getResources().getColor(R.color.transparent));
		mLinePaint.setStrokeWidth(UIUtil.dip2px(mContext, LINE_WITH_DP));

		mMonthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMonthPaint.setStyle(Style.FILL_AND_STROKE);
		mMonthPaint.setColor(mContext.getResources().getColor(R.color.calendar_select_bg));
		mMonthPaint.setTextSize(UIUtil.dip2px(mContext, mInfoTextSizeDip));

		mDateList = new ArrayList<String>();
		// Order starts at Sunday, so index DAY_OF_WEEK - 1 gives the column of a date.
		mWeekStr = new String[] {
				mContext.getResources().getString(R.string.Sun),
			 	mContext.getResources().getString(R.string.Mon),
			 	mContext.getResources().getString(R.string.Tue),
			 	mContext.getResources().getString(R.string.Wed),
			 	mContext.getResources().getString(R.string.Thu),
			 	mContext.getResources().getString(R.string.Fri),
			 	mContext.getResources().getString(R.string.Sat)
		};
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Seven equal columns; onDraw and getPos both rely on this width.
		mColWidth = w / 7.0f;
		mWidth = w;
	}
	
	/**
	 * Resets the cursor for drawing: parses today from the server time (left unchanged when none
	 * is set), parses the requested selection, and moves mCalendar back to the Sunday of today's
	 * week.
	 */
	private void initCalendar() {
		String viewFirstDateStr;
		if(!StringUtil.isNullOrEmpty(mServerCurrentTime)) {
			mTodayCalendar = DateUtil.stringToCalendar(mServerCurrentTime, "yyyy-MM-dd HH:mm:ss");
			viewFirstDateStr = mServerCurrentTime;
		} else {
			viewFirstDateStr = DateUtil.getSysDate();
		}
		if(!StringUtil.isNullOrEmpty(mSelectDate)) {
			mSelectCalendar = DateUtil.stringToCalendar(mSelectDate, "yyyy-MM-dd HH:mm:ss");
		}
		mCalendar = DateUtil.stringToCalendar(viewFirstDateStr, "yyyy-MM-dd HH:mm:ss");
		mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to Sunday: a Wednesday has DAY_OF_WEEK 4, so the cursor moves back 3 days.
		mCalendar.add(Calendar.DATE, -(weekDay - 1));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rewinding on every draw keeps the cursor in step with mDateList, since the loop below
		// advances it 14 days.
		initCalendar();
		//星期
		FontMetrics titleFm = mContentPaint.getFontMetrics();
		float titleHeight = (float) Math.ceil(titleFm.descent - titleFm.ascent);
		float titleLineY = titleHeight + mLinePadding;
		for(int i = 0; i < mWeekStr.length; i++) {
			float strWidth = mContentPaint.measureText(mWeekStr[i]);
			float startX = mColWidth * i + mColWidth / 2.0f - strWidth / 2.0f;
			// Week titles are centred in each column using the content paint's width, and drawn
			// halfway into the top padding.
			canvas.drawText(mWeekStr[i], startX, titleHeight + mLinePadding / 2, mTitlePaint);
		}
		//内容
		float contentHeight = 0f;
		// Walks 14 cells: index is the cell's position in mDateList, and i is the row, which moves
		// on after each Saturday.
		for(int i = 1, index = 0, validIndex = getValidDateIndex(); i <= CONTENT_LINE; index++) {
			FontMetrics fm = mContentPaint.getFontMetrics();
			contentHeight = (int) Math.ceil(fm.descent - fm.ascent);
			//天
			int day =mCalendar.get(Calendar.DAY_OF_MONTH);
			int month = mCalendar.get(Calendar.MONTH);
			int weekIndex = mCalendar.get(Calendar.DAY_OF_WEEK);
			float dx = (weekIndex - 1) * mColWidth;
			// Row 1's text band ends at titleHeight + padding + contentHeight; the cell runs from
			// contentHeight above that point to one padding below it.
			float dy = titleHeight + i * (mLinePadding + contentHeight);
			float left = dx;
			float top = dy - contentHeight;
			float right = dx + mColWidth;
			float bottom = dy + mLinePadding ;
			float width = right - left;
			float height = bottom - top;
			// Selection circle radius is four fifths of the width of a two-digit day, so the
			// circle covers any day number.
			float radius = mContentPaint.measureText("30") * 4.0f / FIVE;
			float startY = top + height / 2;
			
			//当天用不同显示
			if(!StringUtil.isNullOrEmpty(mServerCurrentTime) &&
					mDateFormat.format(mCalendar.getTime()).equals(mDateFormat.format(mTodayCalendar.getTime()))) {
				// Today's cell (known only when a server time is set) shows the today label
				// instead of the day number.
				float strWidth = mTodayPaint.measureText(mContext.getResources().getString(R.string.todaty));
				float startX = mColWidth / 2.0f + dx - strWidth / 2.0f;
				// Row height for touch hit-testing is set only here, so getPos depends on today
				// having been drawn.
				mItemHeight = mLinePadding + contentHeight;
				if(mTodayItemPos == CalendarView.INVALID_POSITION) {
					mTodayItemPos = index;
				}
				// Priority: blocked first, then the current selection, then default selection
				// (today when no date was requested, or when today is the requested date), else
				// plain.
				if(notAllowToOrder(index, validIndex)) {
					canvas.drawRect(left, top, right, bottom, mInvalidBgPaint);
					mTodayPaint.setColor(mContext.getResources().getColor(R.color.calendar_invalid_text));
				} else if(index == mSelectItem) {
					canvas.drawCircle(width / 2 + left, startY, radius, mBgPaint);
					mTodayPaint.setColor(Color.WHITE);
					if(mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onItemSelectedListener(mSelectItem - mTodayItemPos);
					}
				} else if ((CalendarView.INVALID_POSITION == mSelectItem && StringUtil.isNullOrEmpty(mSelectDate))
						|| (CalendarView.INVALID_POSITION == mSelectItem && !StringUtil.isNullOrEmpty(mSelectDate)
							&& mDateFormat.format(mCalendar.getTime()).equals(mDateFormat.format(mSelectCalendar.getTime())))) {
						// With no selection yet, the cell becomes the default and its index is
						// stored, so later draws take the selected branch.
						canvas.drawCircle(width / 2 + left, startY, radius, mBgPaint);
						mSelectItem = index;
						mTodayPaint.setColor(Color.WHITE);
				} else {
					canvas.drawRect(left, top, right, bottom, mContentBgPaint);
					mTodayPaint.setColor(mContext.getResources().getColor(R.color.calendar_content_defualt_text_color));
				}

				FontMetrics dayFm = mTodayPaint.getFontMetrics();
				float dayHeight = (float) Math.ceil(dayFm.descent - dayFm.ascent);
				canvas.drawText(mContext.getResources().getString(R.string.todaty), startX, startY + dayHeight / THREE, mTodayPaint);
			} else {
				//不可选则
				if(notAllowToOrder(index, validIndex)) {
					// Other days follow the same priority, but are chosen by default only when
					// they match the requested date.
					canvas.drawRect(left, top, right, bottom, mInvalidBgPaint);
					mContentPaint.setColor(mContext.getResources().getColor(R.color.calendar_invalid_text));
				//选中
				} else if(index == mSelectItem) {
					canvas.drawCircle(width / 2 + left, startY, radius, mBgPaint);
					mContentPaint.setColor(Color.WHITE);
					if(mOnItemSelectedListener != null) {
						mOnItemSelectedListener.onItemSelectedListener(mSelectItem - mTodayItemPos);
					}
				//默认选中指定日期
				} else if (CalendarView.INVALID_POSITION == mSelectItem 
						&& !StringUtil.isNullOrEmpty(mSelectDate)
						&& mDateFormat.format(mCalendar.getTime()).equals(mDateFormat.format(mSelectCalendar.getTime()))) {
					canvas.drawCircle(width / 2 + left, startY, radius, mBgPaint);
					mSelectItem = index;
					mContentPaint.setColor(Color.WHITE);
				} else {
					canvas.drawRect(left, top, right, bottom, mContentBgPaint);
					mContentPaint.setColor(mContext.getResources().getColor(R.color.calendar_content_defualt_text_color));
				}
				
				float strWidth = mContentPaint.measureText(day + "");
				float startX = mColWidth / 2 + dx - strWidth / 2.0f;
				FontMetrics dayFm = mContentPaint.getFontMetrics();
				float dayHeight = (float) Math.ceil(dayFm.descent - dayFm.ascent);
				canvas.drawText(day + "", startX, startY + dayHeight / THREE, mContentPaint);
			}
			
			// A month label marks the first cell and every first day of a month, so a strip that
			// crosses into a new month labels both months.
			if (index == 0 || day == 1) {
				FontMetrics dayFm = mContentPaint.getFontMetrics();
				float dayHeight = (float) Math.ceil(dayFm.descent - dayFm.ascent);
				String monthStr = String.valueOf(month + 1) + mContext.getResources().getString(R.string.the_month);
				float monthWidth = mTodayPaint.measureText(monthStr);
				// The label starts half its width plus 4dp left of the cell's right edge; its
				// baseline sits half a text height above the cell bottom.
				float mX = mColWidth + dx - monthWidth / 2.0f - UIUtil.dip2px(mContext, FOUR);
				canvas.drawText(monthStr, mX, bottom - dayHeight / 2, mMonthPaint);
			}
			// DAY_OF_WEEK 7 is Saturday, the last column, so the next cell begins a new row; the
			// loop ends after the second Saturday.
			if (weekIndex % SUM_DAY_OF_WEEK == 0) {
				i++;
			}
			mCalendar.add(Calendar.DATE, 1);
		}
		//分割线
		canvas.drawLine(0, titleLineY, mWidth, titleLineY, mLinePaint);
		// Second divider lies under the first week row: the title, one text height and two
		// paddings down.
		float lineY = titleHeight +	contentHeight + mLinePadding + mLinePadding;
		canvas.drawLine(0, lineY, mWidth, lineY, mLinePaint);
		
		// Reported after the whole grid is drawn, so mSelectItem and mTodayItemPos hold this
		// draw's values.
		if (mOnItemSelectedListener != null && mIsInitStart) {
			mIsInitStart = false;
			mOnItemSelectedListener.onItemInitComplite(mSelectItem - mTodayItemPos);
		}
	}

	/**
	 * 是否允许选择此项
	 * @param index 当前项下标
	 * @param validIndex 有效日期下标
	 * */
	private boolean notAllowToOrder(int index, int validIndex) {
		// Cells before the first valid date are blocked.
		if(index < validIndex) return true;
		if(mInValidPos != null) {
			int size = mInValidPos.size();
			for(int i = 0; i < size; i++) {
				// Offsets are relative to today: with today at index 3 and offsets [1, 2], cells 4
				// and 5 are blocked.
				int temp = mInValidPos.get(i) + mTodayItemPos;
				// While today's index is unknown, any non-empty offset list blocks every cell.
				if(index == temp || mTodayItemPos == CalendarView.INVALID_POSITION) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height and mDateList are built only on the first measure and reused after that, so the
		// date list reflects the time known at that point.
		if (mHeight == 0f) {
			String viewFirstDateStr;
			if(!StringUtil.isNullOrEmpty(mServerCurrentTime)) {
				viewFirstDateStr = mServerCurrentTime;
			} else {
				viewFirstDateStr = DateUtil.getSysDate();
			}
			
			mCalendar = DateUtil.stringToCalendar(viewFirstDateStr, "yyyy-MM-dd HH:mm:ss");
			mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
			int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
			mCalendar.add(Calendar.DATE, -(weekDay - 1));
			FontMetrics titleFm = mContentPaint.getFontMetrics();
			float titleHeight = (int) Math.ceil(titleFm.descent - titleFm.ascent);
			float dy = 0f;
			mDateList.clear();
			for (int i = 1; i <= CONTENT_LINE; ) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = dateFormat.format(mCalendar.getTime());
				mDateList.add(dateStr);
				FontMetrics fm = mContentPaint.getFontMetrics();
				float contentHeight = (int) Math.ceil(fm.descent - fm.ascent);
				int weekIndex = mCalendar.get(Calendar.DAY_OF_WEEK);
				dy = titleHeight + i * (mLinePadding + contentHeight);
				if (weekIndex % SUM_DAY_OF_WEEK == 0) {
					i++;
				}
				mCalendar.add(Calendar.DATE, 1);
			}
			// Height is the bottom of the last row plus one padding: padding + titleHeight + 2 ×
			// (padding + contentHeight).
			mHeight = mLinePadding + dy;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (mHeight));
	}

	/**
	 * 设置服务器当前时间
	 * @param serverCurrentTime 服务器当前时间
	 * */
	public void setServerCurrentTime(String serverCurrentTime) {
		//获取数据后再设置模式
		mIsInitStart = true;
		// mIsInitStart is set even for an empty time, but only a non-empty time replaces the
		// stored one.
		if(!StringUtil.isNullOrEmpty(serverCurrentTime)) {
			mServerCurrentTime = serverCurrentTime;
		}
		invalidate();
	}
	
	/**
	 * get click position.
	 * @param x,y click position
	 * @return position
	 * */
	private int getPos(float x, float y) {

		// Rows are counted from the top in mItemHeight steps, with the title band as row 1; column
		// width 100 and row height 80 map x 250, y 120 to column 3, row 2, position 9.
		double col = Math.ceil(x / mColWidth);
		double line = Math.ceil(y / mItemHeight);
		return (int) ((line - 1) * SUM_DAY_OF_WEEK + (col - 1));
	}

	/**
	 * set selected item.
	 * @param pos selected position
	 * */
	private void setSelect(int pos) {
		// Positions 7 to 20 are the two day rows, and subtracting 7 gives the cell index, so
		// position 9 selects cell 2; title-row and blocked positions are ignored.
		if(pos > SUM_DAY_OF_WEEK - 1 && pos < SUM_DAY_OF_WEEK * THREE) { 
			int index = pos - SUM_DAY_OF_WEEK;
			int validIndex = getValidDateIndex();
			if(notAllowToOrder(index, validIndex)) return;
			mSelectItem = index;
			// Records that the user changed the choice, as read by isHasOperated.
			mHasOperated = true;
			invalidate();
		}
	}

	public boolean isHasOperated() {
		return mHasOperated;
	}

	/**
	 * get current select date string.
	 * @return current select date string
	 * */
	public String getSelectDate() {
		// Falls back to the first date when no valid cell is selected, or to an empty string
		// before onMeasure has filled the list.
		return mSelectItem >= 0 && mDateList.size() > mSelectItem ? mDateList 
					.get(mSelectItem) : mDateList.isEmpty() ? "" : mDateList.get(0);
	}

	/**
	 * get current item position.
	 * @return current item position
	 * */
	public int getSelectItemPosition() {
		return mSelectItem;
	}
	
	/**
	 * get current day item position.
	 * @return current day item position
	 * */
	public int getTodayItemPosition() {
		// This returns the cell index of today, or -1 before today has been drawn.
		return mTodayItemPos;
	}

	/**
	 * set the date to select.
	 * @param selectDate select specified date.
	 * */
	public void setSelectDate(String selectDate) {
		// Only stored; it takes effect at the next draw, and only if no cell has been selected
		// yet.
		mSelectDate = selectDate;
	}

	/**
	 * get current valid date start index.
	 * @return current valid date start index
	 * */
	private int getValidDateIndex() {
		// Finds the first selectable cell by comparing the string from DateUtil.getDateStr with
		// each entry of mDateList; when nothing is set or nothing matches, it returns 0, so this
		// rule blocks no cell.
		String date = "";
		if(!StringUtil.isNullOrEmpty(mValidDate)) {
			date = DateUtil.getDateStr(mValidDate);
		} else if(!StringUtil.isNullOrEmpty(mServerCurrentTime)) {
			date = DateUtil.getDateStr(mServerCurrentTime);
		}
		if(!StringUtil.isNullOrEmpty(date)) {
			int size = mDateList.size();
			for(int i = 0; i < size; i++) {
				String dateStr = mDateList.get(i);
				if(date.equals(dateStr)) return i;
			}
		}
		return 0;
	}

	/**
	 * set the position is invalid.
	 * @param inValidPos invalid positions, relative to today
	 * */
	public void setInValidDate(List<Integer> inValidPos) {
		// The list is kept by reference and read on each draw and touch.
		mInValidPos = inValidPos;
	}
	
	public void setStartValidDate(String validDate) {
		// Only stored; read at the next draw or touch through getValidDateIndex.
		mValidDate = validDate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			// Only the press selects a cell; the event still goes on to the default View handling.
			setSelect(getPos(x, y));
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * set the item select listener.
	 * @param onItemSelectedListener item select interface
	 * */
	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}
}
