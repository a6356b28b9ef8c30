package com.rallefen.yw;

public final class R {
    public static final class styleable {
		public static final int[] CircleFlowIndicator = { 2130771974, 2130771975, 2130771976,
				2130771977, 2130771978, 2130771979,2130771980, 2130771981 };
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_radius = 2;
		public static final int CircleFlowIndicator_centered = 3;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_circleSeparation = 5;
		public static final int CircleFlowIndicator_inactiveType = 6;
		public static final int CircleFlowIndicator_activeType = 7;
		public static final int[] CirclePageIndicator = {android.R.attr.orientation, android.R.attr.background, 2130772060, 2130772062,
				2130772064, 2130772065, 2130772066, 2130772067, 2130772068 };
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_centered1 = 2;
		public static final int CirclePageIndicator_strokeWidth = 3;
		public static final int CirclePageIndicator_fillColor = 4;
		public static final int CirclePageIndicator_pageColor = 5;
		public static final int CirclePageIndicator_radius1 = 6;
		public static final int CirclePageIndicator_snap = 7;
		public static final int CirclePageIndicator_strokeColor = 8;
		public static final int[] CompoundButton = { android.R.attr.button};
		public static final int CompoundButton_android_button = 0;
		public static final int[] CustomTabIndicator = { 2130772033, 2130772034,
			2130772035, 2130772036, 2130772037, 2130772038,2130772039,2130772040,2130772041,2130772042,2130772043,2130772044,2130772045,2130772111};
		public static final int CustomTabIndicator_ti_background = 0;
		public static final int CustomTabIndicator_paddingLeft = 1;
		public static final int CustomTabIndicator_paddingRight = 2;
		public static final int CustomTabIndicator_paddingTop = 3;
		public static final int CustomTabIndicator_paddingBottom = 4;
		public static final int CustomTabIndicator_textAppearance = 5;
		public static final int CustomTabIndicator_indicatorColor = 6;
		public static final int CustomTabIndicator_indicatorBackColor = 7;
		public static final int CustomTabIndicator_defaultTextColor = 8;
		public static final int CustomTabIndicator_indicatorHeight=9;
		public static final int CustomTabIndicator_dividerWidth=10;
		public static final int CustomTabIndicator_dividerColor=11;
		public static final int CustomTabIndicator_dividerMargin=12;
		public static final int CustomTabIndicator_isShowTitle=13;
		public static final int[] Emojicon = { 2130772029, 2130772030, 2130772031,2130772032};
		public static final int Emojicon_emojiconSize = 0;
		public static final int Emojicon_emojiconTextStart = 1;
		public static final int Emojicon_emojiconTextLength = 2;
		public static final int Emojicon_emojiconUseSystemDefault = 3;
		public static final int[] FlowLayout = { 2130772025, 2130772026};
		public static final int FlowLayout_verticalSpacing = 1;
		public static final int FlowLayout_horizontalSpacing = 0;
		public static final int[] FlowLayout_LayoutParams = { 2130772027, 2130772028};
		public static final int FlowLayout_LayoutParams_layout_breakLine = 0;
		public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
		public static final int[] HorizontalListView = {android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge,
			2130772043};
		public static final int HorizontalListView_android_fadingEdgeLength = 0;
		public static final int HorizontalListView_android_divider = 1;
		public static final int HorizontalListView_android_requiresFadingEdge = 2;
		public static final int HorizontalListView_dividerWidth = 3;
		public static final int[] HorizontalSelectorView = {2130772018, 2130772019, 2130772020, 2130772021};
		public static final int HorizontalSelectorView_hsvTextSize = 0;
		public static final int HorizontalSelectorView_hsvTextColor = 1;
		public static final int HorizontalSelectorView_hsvSelectTextColor = 2;
		public static final int HorizontalSelectorView_hsvSelectBackground = 3;
		public static final int[] LinearListView = { android.R.attr.entries, 2130772022 };
		public static final int LinearListView_dividerThickness = 1;
		public static final int LinearListView_android_entries = 0;
		public final static int[] LinePageIndicator = { android.R.attr.background, 2130772060,2130772061, 2130772062,2130772063, 2130772069, 2130772070,};
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered1 = 1;
		public static final int LinePageIndicator_selectedColor1 = 2;
		public static final int LinePageIndicator_strokeWidth = 3;
		public static final int LinePageIndicator_unselectedColor1 = 4;
		public static final int LinePageIndicator_lineWidth = 5;
		public static final int LinePageIndicator_gapWidth = 6;
		public static final int[] MyView={2130771968,2130771969};
		public static final int MyView_isHeaderVisiable=0;
		public static final int MyView_textSize=1;
		public final static int[] Panel = { 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
				2130772009, 2130772010};
		public static final int Panel_animationDuration = 0;
		public static final int Panel_position = 1;
		public static final int Panel_handle = 2;
		public static final int Panel_content = 3;
		public static final int Panel_linearFlying = 4;
		public static final int Panel_weight = 5;
		public static final int Panel_openedHandle = 6;
		public static final int Panel_closedHandle = 7;
		public static final int[] PullToRefresh = new int[] { 2130771992, 2130771993, 2130771994,
			2130771995, 2130771996, 2130771997, 2130771998, 2130771999,2130772000,2130772001,
			2130772002, 2130772099, 2130772100, 2130772101, 2130772102,
			2130772103, 2130772104, 2130772105, 2130772106,
			2130772107, 2130772108,2130772109, 2130772110};
	public static final int PullToRefresh_headerDivider = 0;
	public static final int PullToRefresh_headerDividerHeight = 1;
	public static final int PullToRefresh_ptrAdapterViewBackground = 2;
	public static final int PullToRefresh_ptrHeaderBackground = 3;
	public static final int PullToRefresh_ptrHeaderTextColor = 4;
	public static final int PullToRefresh_ptrHeaderSubTextColor = 5;
	public static final int PullToRefresh_ptrMode = 6;
	public static final int PullToRefresh_ptrShowIndicator = 7;
	public static final int PullToRefresh_isShowFooter=8;
	public static final int PullToRefresh_isShowHeader = 9;
	public static final int PullToRefresh_ptrDrawable = 10;
	public static final int PullToRefresh_ptrRefreshableViewBackground = 11;
	public static final int PullToRefresh_ptrDrawableStart = 12;
	public static final int PullToRefresh_ptrDrawableEnd = 13;
	public static final int PullToRefresh_ptrOverScroll = 14;
	public static final int PullToRefresh_ptrHeaderTextAppearance = 15;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 16;
	public static final int PullToRefresh_ptrAnimationStyle = 17;
	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 18;
	public static final int PullToRefresh_ptrListViewExtrasEnabled = 19;
	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 20;
	public static final int PullToRefresh_ptrDrawableTop = 21;
	public static final int PullToRefresh_ptrDrawableBottom = 22;
	public static final int[] RoundCornerImageView = { 2130772023, 2130772024 };
		public static final int RoundCornerImageView_roundWidth = 0;
		public static final int RoundCornerImageView_roundHeight = 1;
		public static final int[] RoundImageView = { 2130772085, 2130772086, 2130772087 };
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;
		public static final int RoundImageView_borderRadiusColor = 2;
		public static final int[] RoundProgressBar = { 2130771969, 2130771987, 2130772023, 2130772088, 2130772089,
			2130772090, 2130772091, 2130772092 };
		public static final int RoundProgressBar_roundColor = 3;
		public static final int RoundProgressBar_roundProgressColor = 4;
		public static final int RoundProgressBar_roundWidth = 2;
		public static final int RoundProgressBar_textColor = 1;
		public static final int RoundProgressBar_textSize = 0;
		public static final int RoundProgressBar_max = 5;
		public static final int RoundProgressBar_textIsDisplayable = 6;
		public static final int RoundProgressBar_style = 7;
		public static final int[] ScaleImageView = {2130772116,2130772117,2130772118,2130772119} ;
		public static final int ScaleImageView_uncutBackgoundColor = 0;
		public static final int ScaleImageView_uncutBackgoundAlpha = 1;
		public static final int ScaleImageView_sideFillColor = 2;
		public static final int ScaleImageView_sideFillAlpha = 3;
		public static final int[] SeekBarPressure = {2130772112,2130772113,2130772114,2130772115} ;
		public static final int SeekBarPressure_lowProgress = 0;
		public static final int SeekBarPressure_highProgress = 1;
		public static final int SeekBarPressure_maxProgress = 2;
		public static final int SeekBarPressure_limit = 3;
		public static final int[] SmoothButton = new int[] { 2130772011, 2130772012, 2130772013,
			2130772014 };
	public static final int SmoothButton_transitionDrawable = 0;
	public static final int SmoothButton_transitionDrawableLength = 1;
	public static final int SmoothButton_transitionTextColorUp = 2;
	public static final int SmoothButton_transitionTextColorDown = 3;
	public static final int[] StaggeredGridView = { 2130772046, 2130772047, 2130772048, 2130772049,
			2130772050, 2130772051, 2130772052, 2130772053 };
	public static final int StaggeredGridView_column_count = 0;
	public static final int StaggeredGridView_column_count_portrait = 1;
	public static final int StaggeredGridView_column_count_landscape = 2;
	public static final int StaggeredGridView_item_margin = 3;
	public static final int StaggeredGridView_grid_paddingLeft = 4;
	public static final int StaggeredGridView_grid_paddingRight = 5;
	public static final int StaggeredGridView_grid_paddingTop = 6;
	public static final int StaggeredGridView_grid_paddingBottom = 7;
	public static final int[] Switcher = { 2130772003, 2130772015, 2130772016, 2130772017 };
	public static final int Switcher_animationDuration = 0;
	public static final int Switcher_idleTimeout = 1;
	public static final int Switcher_decreaseButton = 2;
	public static final int Switcher_increaseButton = 3;
	public static final int[] TabIndicator = { 2130772033, 2130772034,
			2130772035, 2130772036, 2130772037, 2130772038,2130772039,2130772040,2130772041,2130772042,2130772043,2130772044,2130772045};
		public static final int TabIndicator_ti_background = 0;
		public static final int TabIndicator_paddingLeft = 1;
		public static final int TabIndicator_paddingRight = 2;
		public static final int TabIndicator_paddingTop = 3;
		public static final int TabIndicator_paddingBottom = 4;
		public static final int TabIndicator_textAppearance = 5;
		public static final int TabIndicator_indicatorColor = 6;
		public static final int TabIndicator_indicatorBackColor = 7;
		public static final int TabIndicator_defaultTextColor = 8;
		public static final int TabIndicator_indicatorHeight=9;
		public static final int TabIndicator_dividerWidth=10;
		public static final int TabIndicator_dividerColor=11;
		public static final int TabIndicator_dividerMargin=12;

		public static final int[] TagCloudLinkView = { 2130772093, 2130772094, 2130772095, 2130772096,
			2130772097, 2130772098 };
		public static final int TagCloudLinkView_tagLayoutColor = 0;
		public static final int TagCloudLinkView_tagTextColor = 1;
		public static final int TagCloudLinkView_tagTextSize = 2;
		public static final int TagCloudLinkView_isDeletable = 3;
		public static final int TagCloudLinkView_deletableTextColor = 4;
		public static final int TagCloudLinkView_deletableTextSize = 5;
	public final static int[] TitleFlowIndicator = { 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
			2130771987, 2130771988, 2130771989, 2130771990, 2130771991 };
	public static final int TitleFlowIndicator_titlePadding = 0;
	public static final int TitleFlowIndicator_clipPadding = 1;
	public static final int TitleFlowIndicator_selectedColor = 2;
	public static final int TitleFlowIndicator_selectedBold = 3;
	public static final int TitleFlowIndicator_selectedSize = 4;
	public static final int TitleFlowIndicator_textColor = 5;
	public static final int TitleFlowIndicator_footerLineHeight = 6;
	public static final int TitleFlowIndicator_footerColor = 7;
	public static final int TitleFlowIndicator_footerTriangleHeight = 8;
	public static final int TitleFlowIndicator_customTypeface = 9;
	public final static int[] TitlePageIndicator = { android.R.attr.textSize, android.R.attr.textColor, android.R.attr.background, 2130772061,
		2130772071, 2130772072, 2130772073, 2130772074, 2130772075,
		2130772076, 2130772077, 2130772078, 2130772079, 2130772080,
		2130772081 };
 
  public static final int TitlePageIndicator_android_textSize = 0;
  public static final int TitlePageIndicator_android_textColor = 1;
  public static final int TitlePageIndicator_android_background = 2;
  public static final int TitlePageIndicator_selectedColor1 = 3;
  public static final int TitlePageIndicator_clipPadding1 = 4;
  public static final int TitlePageIndicator_footerColor1 = 5;
  public static final int TitlePageIndicator_footerLineHeight1 = 6;
  public static final int TitlePageIndicator_footerIndicatorStyle = 7;
  public static final int TitlePageIndicator_footerIndicatorHeight = 8;
  public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
  public static final int TitlePageIndicator_footerPadding = 10;
  public static final int TitlePageIndicator_linePosition = 11;
  public static final int TitlePageIndicator_selectedBold1 = 12;
  public static final int TitlePageIndicator_titlePadding1 = 13;
  public static final int TitlePageIndicator_topPadding = 14;
  public static final int[] UnderlinePageIndicator = { android.R.attr.background, 2130771984, 2130772082, 2130772083, 2130772084 };
 
  public static final int UnderlinePageIndicator_android_background = 0;
  public static final int UnderlinePageIndicator_selectedColor = 1;
  public static final int UnderlinePageIndicator_fades = 2;
  public static final int UnderlinePageIndicator_fadeDelay = 3;
  public static final int UnderlinePageIndicator_fadeLength = 4;
  public static final int[] ViewPagerIndicator = {2130772054, 2130772055, 2130772056, 2130772057,
				2130772058, 2130772059,};
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		public static final int[] fling_view = { 2130771970, 2130771971,   
			2130771972, 2130771973 };
  public static final int fling_view_sidebuffer = 0;
  public static final int fling_view_leftRate = 1;
  public static final int fling_view_rightRate = 2;
  public static final int fling_view_is3D = 3;
	}
}
