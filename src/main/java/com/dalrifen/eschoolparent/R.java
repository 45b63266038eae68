package com.dalrifen.eschoolparent;

public final class R {

    public static final class xml {
        public static final int filepaths = 2131755008;
    }

    public static final class styleable {
        public static final int[] ActionBar = {
            0x7f03001f, 0x7f030020, 0x7f030021, 0x7f03002a,
            0x7f03002c, 0x7f03002d, 0x7f030036, 0x7f030038,
            0x7f030039, 0x7f03003b, 0x7f03003e, 0x7f030046,
            0x7f030047, 0x7f03004f, 0x7f030050, 0x7f03007e,
            0x7f03007f, 0x7f030088, 0x7f030089
        };
        public static final int ActionBar_background = 0;
        public static final int ActionBar_backgroundSplit = 1;
        public static final int ActionBar_backgroundStacked = 2;
        public static final int ActionBar_customNavigationLayout = 3;
        public static final int ActionBar_displayOptions = 4;
        public static final int ActionBar_divider = 5;
        public static final int ActionBar_height = 6;
        public static final int ActionBar_homeLayout = 7;
        public static final int ActionBar_icon = 8;
        public static final int ActionBar_indeterminateProgressStyle = 9;
        public static final int ActionBar_itemPadding = 10;
        public static final int ActionBar_logo = 11;
        public static final int ActionBar_navigationMode = 12;
        public static final int ActionBar_progressBarPadding = 13;
        public static final int ActionBar_progressBarStyle = 14;
        public static final int ActionBar_subtitle = 15;
        public static final int ActionBar_subtitleTextStyle = 16;
        public static final int ActionBar_title = 17;
        public static final int ActionBar_titleTextStyle = 18;
        public static final int[] ActionBarLayout = {
            0x010100b3
        };
        public static final int ActionBarLayout_android_layout_gravity = 0;
        public static final int[] ActionBarWindow = {
            0x7f030090, 0x7f030091, 0x7f030092, 0x7f030093,
            0x7f030094, 0x7f030095, 0x7f030096
        };
        public static final int ActionBarWindow_windowActionBar = 0;
        public static final int ActionBarWindow_windowActionBarOverlay = 1;
        public static final int ActionBarWindow_windowFixedHeightMajor = 2;
        public static final int ActionBarWindow_windowFixedHeightMinor = 3;
        public static final int ActionBarWindow_windowFixedWidthMajor = 4;
        public static final int ActionBarWindow_windowFixedWidthMinor = 5;
        public static final int ActionBarWindow_windowSplitActionBar = 6;
        public static final int[] ActionMenuItemView = {
            0x0101013f
        };
        public static final int ActionMenuItemView_android_minWidth = 0;
        public static final int[] ActionMenuView = {
        };
        public static final int[] ActionMode = {
            0x7f03001f, 0x7f030020, 0x7f030036, 0x7f03007f,
            0x7f030089
        };
        public static final int ActionMode_background = 0;
        public static final int ActionMode_backgroundSplit = 1;
        public static final int ActionMode_height = 2;
        public static final int ActionMode_subtitleTextStyle = 3;
        public static final int ActionMode_titleTextStyle = 4;
        public static final int[] ActivityChooserView = {
            0x7f030034, 0x7f03003c
        };
        public static final int ActivityChooserView_expandActivityOverflowButtonDrawable = 0;
        public static final int ActivityChooserView_initialActivityCount = 1;
        public static final int[] CircleImageView = {
            0x7f030026, 0x7f030027, 0x7f030028, 0x7f030029
        };
        public static final int CircleImageView_civ_border_color = 0;
        public static final int CircleImageView_civ_border_overlay = 1;
        public static final int CircleImageView_civ_border_width = 2;
        public static final int CircleImageView_civ_fill_color = 3;
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x010100d4, 0x7f030024, 0x7f030025,
            0x7f030035, 0x7f03004a, 0x7f030078, 0x7f03007c,
            0x7f03007d
        };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_circlePageradius = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] CompatTextView = {
            0x7f030080
        };
        public static final int CompatTextView_textAllCaps = 0;
        public static final int[] ImageViewEx = {
            0x7f030033
        };
        public static final int ImageViewEx_exiv_default_image_res = 0;
        public static final int[] LinearLayoutICS = {
            0x7f03002d, 0x7f03002f, 0x7f030077
        };
        public static final int LinearLayoutICS_divider = 0;
        public static final int LinearLayoutICS_dividerPadding = 1;
        public static final int LinearLayoutICS_showDividers = 2;
        public static final int[] MenuGroup = {
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
            0x010101df, 0x010101e0
        };
        public static final int MenuGroup_android_checkableBehavior = 5;
        public static final int MenuGroup_android_enabled = 0;
        public static final int MenuGroup_android_id = 1;
        public static final int MenuGroup_android_menuCategory = 3;
        public static final int MenuGroup_android_orderInCategory = 4;
        public static final int MenuGroup_android_visible = 2;
        public static final int[] MenuItem = {
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106,
            0x01010194, 0x010101de, 0x010101df, 0x010101e1,
            0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5,
            0x0101026f, 0x7f03000b, 0x7f03001c, 0x7f03001d,
            0x7f030076
        };
        public static final int MenuItem_actionLayout = 13;
        public static final int MenuItem_actionProviderClass = 14;
        public static final int MenuItem_actionViewClass = 15;
        public static final int MenuItem_android_alphabeticShortcut = 9;
        public static final int MenuItem_android_checkable = 11;
        public static final int MenuItem_android_checked = 3;
        public static final int MenuItem_android_enabled = 1;
        public static final int MenuItem_android_icon = 0;
        public static final int MenuItem_android_id = 2;
        public static final int MenuItem_android_menuCategory = 5;
        public static final int MenuItem_android_numericShortcut = 10;
        public static final int MenuItem_android_onClick = 12;
        public static final int MenuItem_android_orderInCategory = 6;
        public static final int MenuItem_android_title = 7;
        public static final int MenuItem_android_titleCondensed = 8;
        public static final int MenuItem_android_visible = 4;
        public static final int MenuItem_showAsAction = 16;
        public static final int[] PullToRefresh = {
            0x7f030052, 0x7f030053, 0x7f030054, 0x7f030055,
            0x7f030056, 0x7f030057, 0x7f030058, 0x7f030059,
            0x7f03005a, 0x7f03005b, 0x7f03005c, 0x7f03005d,
            0x7f03005e, 0x7f03005f, 0x7f030060, 0x7f030061,
            0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065,
            0x7f030066
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderBackgroundEnd = 8;
        public static final int PullToRefresh_ptrHeaderBackgroundStart = 9;
        public static final int PullToRefresh_ptrHeaderSubTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 11;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 12;
        public static final int PullToRefresh_ptrHeaderTextColor = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 15;
        public static final int PullToRefresh_ptrOverScroll = 16;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 17;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 18;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 19;
        public static final int PullToRefresh_ptrShowIndicator = 20;
        public static final int[] SearchView = {
            0x0101011f, 0x01010220, 0x01010264, 0x7f03003a,
            0x7f030067
        };
        public static final int SearchView_android_imeOptions = 2;
        public static final int SearchView_android_inputType = 1;
        public static final int SearchView_android_maxWidth = 0;
        public static final int SearchView_iconifiedByDefault = 3;
        public static final int SearchView_queryHint = 4;
        public static final int[] ShapedImageView = {
            0x7f030068, 0x7f030075
        };
        public static final int ShapedImageView_round_radius = 0;
        public static final int ShapedImageView_shape_mode = 1;
        public static final int[] Spinner = {
            0x010100af, 0x01010175, 0x01010176, 0x01010262,
            0x010102ac, 0x010102ad, 0x7f03002b, 0x7f03004e,
            0x7f030051, 0x7f03007a
        };
        public static final int Spinner_android_dropDownHorizontalOffset = 4;
        public static final int Spinner_android_dropDownSelector = 1;
        public static final int Spinner_android_dropDownVerticalOffset = 5;
        public static final int Spinner_android_dropDownWidth = 3;
        public static final int Spinner_android_gravity = 0;
        public static final int Spinner_android_popupBackground = 2;
        public static final int Spinner_disableChildrenWhenDisabled = 6;
        public static final int Spinner_popupPromptView = 7;
        public static final int Spinner_prompt = 8;
        public static final int Spinner_spinnerMode = 9;
        public static final int[] Theme = {
            0x7f03000a, 0x7f030032, 0x7f03003f, 0x7f03004b,
            0x7f03004c, 0x7f03004d
        };
        public static final int Theme_actionDropDownStyle = 0;
        public static final int Theme_dropdownListPreferredItemHeight = 1;
        public static final int Theme_listChoiceBackgroundIndicator = 2;
        public static final int Theme_panelMenuListTheme = 3;
        public static final int Theme_panelMenuListWidth = 4;
        public static final int Theme_popupMenuStyle = 5;
        public static final int[] ViewPagerIndicator = {
            0x7f03008a, 0x7f03008b, 0x7f03008c, 0x7f03008d,
            0x7f03008e, 0x7f03008f
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] View = {
            0x010100da, 0x7f030048, 0x7f030049
        };
        public static final int View_android_focusable = 0;
        public static final int View_paddingEnd = 1;
        public static final int View_paddingStart = 2;
    }
}
