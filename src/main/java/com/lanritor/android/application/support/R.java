package com.lanritor.android.application.support;

public final class R {
    public static final class anim {
        public static final int slide_from_right_slow = 2130968577;
        public static final int slide_to_left_slow = 2130968578;
        public static final int spinner = 2130968579;
    }

    public static final class attr {
        public static final int WheelBackground = 2130771983;
        public static final int WheelDrawLine = 2130771985;
        public static final int WheelForeground = 2130771984;
        public static final int WheelShadowColor = 2130771986;

        public static final int border = 2130771988;
        public static final int border_color = 2130771990;
        public static final int border_width = 2130771989;
        public static final int shadow = 2130771991;
        public static final int circularImageViewStyle = 2130771992;

        public static final int bottomcircle_x = 2130771998;
        public static final int bottomcircle_y = 2130771999;
        public static final int max_circle_radius = 2130771993;
        public static final int min_circle_radius = 2130771994;
        public static final int topcircle_x = 2130771996;
        public static final int topcircle_y = 2130771997;
        public static final int waterdrop_color = 2130771995;

        public static final int accessibilityFocusable = 2130772081;
        public static final int addStatesFromChildren = 2130772089;
        public static final int alpha = 2130772065;
        public static final int alwaysDrawnWithCache = 2130772088;
        public static final int animateLayoutChanges = 2130772082;
        public static final int animationCache = 2130772086;
        public static final int clickable = 2130772051;
        public static final int clipChildren = 2130772083;
        public static final int clipToPadding = 2130772084;
        public static final int contentDescription = 2130772062;
        public static final int descendantFocusability = 2130772090;
        public static final int drawingCacheQuality = 2130772055;
        public static final int duplicateParentState = 2130772057;
        public static final int fadeScrollbars = 2130772033;
        public static final int fadingEdge = 2130772043;
        public static final int fadingEdgeLength = 2130772045;
        public static final int filterTouchesWhenObscured = 2130772054;
        public static final int fitsSystemWindows = 2130772029;
        public static final int focusable = 2130772026;
        public static final int focusableInTouchMode = 2130772027;
        public static final int hapticFeedbackEnabled = 2130772061;
        public static final int id = 2130772015;
        public static final int importantForAccessibility = 2130772080;
        public static final int isScrollContainer = 2130772032;
        public static final int keepScreenOn = 2130772056;
        public static final int layerType = 2130772076;
        public static final int layoutAnimation = 2130772085;
        public static final int layoutDirection = 2130772077;
        public static final int longClickable = 2130772052;
        public static final int minHeight = 2130772058;
        public static final int minWidth = 2130772059;
        public static final int nextFocusDown = 2130772049;
        public static final int nextFocusForward = 2130772050;
        public static final int nextFocusLeft = 2130772046;
        public static final int nextFocusRight = 2130772047;
        public static final int nextFocusUp = 2130772048;
        public static final int onClick = 2130772063;
        public static final int overScrollMode = 2130772064;
        public static final int padding = 2130772019;
        public static final int paddingBottom = 2130772023;
        public static final int paddingEnd = 2130772025;
        public static final int paddingLeft = 2130772020;
        public static final int paddingRight = 2130772022;
        public static final int paddingStart = 2130772024;
        public static final int paddingTop = 2130772021;
        public static final int persistentDrawingCache = 2130772087;
        public static final int requiresFadingEdge = 2130772044;
        public static final int rotation = 2130772070;
        public static final int rotationX = 2130772071;
        public static final int rotationY = 2130772072;
        public static final int saveEnabled = 2130772053;
        public static final int scaleX = 2130772073;
        public static final int scaleY = 2130772074;
        public static final int scrollX = 2130772017;
        public static final int scrollY = 2130772018;
        public static final int scrollbarAlwaysDrawHorizontalTrack = 2130772041;
        public static final int scrollbarAlwaysDrawVerticalTrack = 2130772042;
        public static final int scrollbarDefaultDelayBeforeFade = 2130772035;
        public static final int scrollbarFadeDuration = 2130772034;
        public static final int scrollbarSize = 2130772036;
        public static final int scrollbarStyle = 2130772031;
        public static final int scrollbarThumbHorizontal = 2130772037;
        public static final int scrollbarThumbVertical = 2130772038;
        public static final int scrollbarTrackHorizontal = 2130772039;
        public static final int scrollbarTrackVertical = 2130772040;
        public static final int scrollbars = 2130772030;
        public static final int soundEffectsEnabled = 2130772060;
        public static final int spanCount = 2130771980;
        public static final int splitMotionEvents = 2130772091;
        public static final int tag = 2130772016;
        public static final int textAlignment = 2130772079;
        public static final int textDirection = 2130772078;
        public static final int transformPivotX = 2130772068;
        public static final int transformPivotY = 2130772069;
        public static final int translationX = 2130772066;
        public static final int translationY = 2130772067;
        public static final int verticalScrollbarPosition = 2130772075;
        public static final int visibility = 2130772028;

        public static final int absListViewStyle = 2130772009;
        public static final int cacheColorHint = 2130772098;
        public static final int choiceMode = 2130772101;
        public static final int dividerHeight = 2130772103;
        public static final int drawSelectorOnTop = 2130772093;
        public static final int fastScrollAlwaysVisible = 2130772102;
        public static final int fastScrollEnabled = 2130772099;
        public static final int footerDividersEnabled = 2130772105;
        public static final int headerDividersEnabled = 2130772104;
        public static final int listSelector = 2130772092;
        public static final int listViewStyle = 2130772010;
        public static final int overScrollFooter = 2130772107;
        public static final int overScrollHeader = 2130772106;
        public static final int reverseLayout = 2130771981;
        public static final int scrollingCache = 2130772095;
        public static final int smoothScrollbar = 2130772100;
        public static final int stackFromBottom = 2130772094;
        public static final int stackFromEnd = 2130771982;
        public static final int textFilterEnabled = 2130772096;
        public static final int transcriptMode = 2130772097;
        public static final int layoutManager = 2130771979;
        public static final int plaColumnNumber = 2130772011;
        public static final int plaColumnPaddingLeft = 2130772013;
        public static final int plaColumnPaddingRight = 2130772014;
        public static final int plaLandscapeColumnNumber = 2130772012;
        public static final int defaultImage = 2130771987;
        public static final int flingable = 2130772005;
        public static final int numberPickerDownButtonStyle = 2130772002;
        public static final int numberPickerInputTextStyle = 2130772003;
        public static final int numberPickerStyle = 2130772000;
        public static final int numberPickerUpButtonStyle = 2130772001;
        public static final int selectionDivider = 2130772006;
        public static final int selectionDividerHeight = 2130772007;
        public static final int selectionDividersDistance = 2130772008;
        public static final int solidColor = 2130772004;
    }

    public static final class color {
        public static final int public_item_color = 2131099656;
        public static final int possible_result_points = 2131099654;
        public static final int result_view = 2131099652;
        public static final int viewfinder_mask = 2131099653;
        public static final int wheel_choose_color = 2131099655;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165187;
    }

    public static final class drawable {
        public static final int banner_dian_blur = 2130837561;
        public static final int banner_dian_focus = 2130837562;
        public static final int custom_listview_arrow = 2130837577;
        public static final int dialog_set_time_divider = 2130837581;
        public static final int ic_launcher = 2130837592;
        public static final int np_numberpicker_down_btn_holo_dark = 2130837627;
        public static final int np_numberpicker_down_btn_holo_light = 2130837628;
        public static final int np_numberpicker_down_disabled_focused_holo_dark = 2130837629;
        public static final int np_numberpicker_down_disabled_focused_holo_light = 2130837630;
        public static final int np_numberpicker_down_disabled_holo_dark = 2130837631;
        public static final int np_numberpicker_down_disabled_holo_light = 2130837632;
        public static final int np_numberpicker_down_focused_holo_dark = 2130837633;
        public static final int np_numberpicker_down_focused_holo_light = 2130837634;
        public static final int np_numberpicker_down_longpressed_holo_dark = 2130837635;
        public static final int np_numberpicker_down_longpressed_holo_light = 2130837636;
        public static final int np_numberpicker_down_normal_holo_dark = 2130837637;
        public static final int np_numberpicker_down_normal_holo_light = 2130837638;
        public static final int np_numberpicker_down_pressed_holo_dark = 2130837639;
        public static final int np_numberpicker_down_pressed_holo_light = 2130837640;
        public static final int np_numberpicker_up_btn_holo_dark = 2130837641;
        public static final int np_numberpicker_up_btn_holo_light = 2130837642;
        public static final int np_numberpicker_up_disabled_focused_holo_dark = 2130837643;
        public static final int np_numberpicker_up_disabled_focused_holo_light = 2130837644;
        public static final int np_numberpicker_up_disabled_holo_dark = 2130837645;
        public static final int np_numberpicker_up_disabled_holo_light = 2130837646;
        public static final int np_numberpicker_up_focused_holo_dark = 2130837647;
        public static final int np_numberpicker_up_focused_holo_light = 2130837648;
        public static final int np_numberpicker_up_longpressed_holo_dark = 2130837649;
        public static final int np_numberpicker_up_longpressed_holo_light = 2130837650;
        public static final int np_numberpicker_up_normal_holo_dark = 2130837651;
        public static final int np_numberpicker_up_normal_holo_light = 2130837652;
        public static final int np_numberpicker_up_pressed_holo_dark = 2130837653;
        public static final int np_numberpicker_up_pressed_holo_light = 2130837654;
        public static final int progress_custom_bg = 2130837672;
        public static final int red_line = 2130837675;
        public static final int refresh_arrow = 2130837676;
        public static final int spinner_0 = 2130837716;
        public static final int spinner_1 = 2130837717;
        public static final int spinner_10 = 2130837718;
        public static final int spinner_11 = 2130837719;
        public static final int spinner_2 = 2130837720;
        public static final int spinner_3 = 2130837721;
        public static final int spinner_4 = 2130837722;
        public static final int spinner_5 = 2130837723;
        public static final int spinner_6 = 2130837724;
        public static final int spinner_7 = 2130837725;
        public static final int spinner_8 = 2130837726;
        public static final int spinner_9 = 2130837727;
        public static final int wheel_bg = 2130837756;
        public static final int wheel_val = 2130837758;
    }

    public static final class id {
        public static final int active_pager = 2131296367;
        public static final int active_scroll_item_image = 2131296368;
        public static final int active_scroll_item_text = 2131296369;
        public static final int ad_rl = 2131296370;
        public static final int adv_pager = 2131296371;
        public static final int viewGroup = 2131296372;
        public static final int textView1 = 2131296361;
        public static final int viewGroup2 = 2131296373;

        public static final int time_am = 2131297534;
        public static final int time_hours = 2131297531;
        public static final int time_minutes = 2131297532;
        public static final int time_pm = 2131297535;
        public static final int time_switcher = 2131297533;

        public static final int date_day = 2131296729;
        public static final int date_month = 2131296728;
        public static final int date_year = 2131296727;
        public static final int message = 2131296726;
        public static final int spinnerImageView = 2131296725;

        public static final int no = 2131296306;
        public static final int yes = 2131296307;

        public static final int horizontal = 2131296276;
        public static final int vertical = 2131296278;

        public static final int none = 2131296277;
        public static final int item_touch_helper_previous_elevation = 2131296256;
        public static final int pull_layout_header_bgimage = 2131297131;

        public static final int decode = 2131296258;
        public static final int quit = 2131296264;
        public static final int restart_preview = 2131296265;
        public static final int return_scan_result = 2131296266;
        public static final int launch_product_query = 2131296263;
        public static final int decode_succeeded = 2131296260;
        public static final int decode_failed = 2131296259;
        public static final int search_book_contents_succeeded = 2131296268;
        public static final int search_book_contents_failed = 2131296267;
        public static final int encode_succeeded = 2131296262;
        public static final int encode_failed = 2131296261;
        public static final int auto_focus = 2131296257;

        public static final int numberpicker_input = 2131296973;
        public static final int increment = 2131296972;
        public static final int decrement = 2131296974;

        public static final int load_more_pb = 2131297135;
        public static final int load_more_tv = 2131297136;

        public static final int xlistview_footer_content = 2131296716;
        public static final int xlistview_footer_hint_textview = 2131296718;
        public static final int xlistview_footer_progressbar = 2131296717;
        public static final int xlistview_header_arrow = 2131296723;
        public static final int xlistview_header_content = 2131296719;
        public static final int xlistview_header_hint_textview = 2131296721;
        public static final int xlistview_header_progressbar = 2131296724;
        public static final int xlistview_header_text = 2131296720;
        public static final int xlistview_header_time = 2131296722;
        public static final int txt_progresstext = 2131297822;
        public static final int progresslayout = 2131297820;
        public static final int pull_layout_header_arrow_image = 2131297129;
        public static final int pull_layout_header_progressbar = 2131297130;
        public static final int pull_layout_header_statustext = 2131297127;
        public static final int pull_layout_header_text = 2131297126;
        public static final int waterdroplist_waterdrop = 2131297824;
        public static final int waterdroplist_header_progressbar = 2131297825;
        public static final int waterdroplistview_footer_hint_textview = 2131297823;
        public static final int waterdroplistview_footer_content = 2131297819;
        public static final int waterdroplistview_footer_progressbar = 2131297821;
        public static final int pull_layout_header_content = 2131297125;
        public static final int pull_layout_header_time = 2131297128;

        public static final int footer_linearlayout = 2131297134;
        public static final int recycler_view = 2131297133;
        public static final int swipeRefreshLayout = 2131297132;

        public static final int always = 2131296286;
        public static final int alwaysScroll = 2131296314;
        public static final int afterDescendants = 2131296311;
        public static final int all = 2131296308;
        public static final int anyRtl = 2131296298;
        public static final int animation = 2131296309;
        public static final int insideInset = 2131296279;
        public static final int outsideOverlay = 2131296282;
        public static final int outsideInset = 2131296281;
        public static final int normal = 2131296316;
        public static final int invisible = 2131296274;
        public static final int disabled = 2131296315;
        public static final int gone = 2131296273;
        public static final int split = 2131296272;
        public static final int center = 2131296300;
        public static final int gravity = 2131296301;
        public static final int hardware = 2131296292;
        public static final int software = 2131296293;
        public static final int left = 2131296290;
        public static final int low = 2131296285;
        public static final int insideOverlay = 2131296280;
        public static final int auto = 2131296283;
        public static final int high = 2131296284;
        public static final int beforeDescendants = 2131296312;
        public static final int blocksDescendants = 2131296313;
        public static final int firstStrong = 2131296299;
        public static final int defaultPosition = 2131296289;
        public static final int locale = 2131296295;
        public static final int inherit = 2131296294;
        public static final int multipleChoice = 2131296317;
        public static final int never = 2131296288;
        public static final int multipleChoiceModal = 2131296318;
        public static final int textEnd = 2131296302;
        public static final int textStart = 2131296303;
        public static final int ifContentScrolls = 2131296287;
        public static final int gridview = 2131296269;
        public static final int viewStart = 2131296305;
        public static final int right = 2131296291;
        public static final int rtl = 2131296297;
        public static final int singleChoice = 2131296319;
        public static final int scrolling = 2131296310;
        public static final int visible = 2131296275;
        public static final int ltr = 2131296296;
        public static final int viewEnd = 2131296304;
        public static final int webview = 2131296270;

        public static final int about_version_code = 2131296271;
    }

    public static final class integer {
        public static final int np_config_longAnimTime = 2131361792;
    }

    public static final class layout {
        public static final int active_scroll = 2130903047;
        public static final int active_scroll_item = 2130903048;
        public static final int ad_cycle_view = 2130903049;

        public static final int custom_listview_footer = 2130903094;
        public static final int custom_listview_header = 2130903095;
        public static final int custom_progress_dialog = 2130903096;
        public static final int xlistview_header = 2130903291;
        public static final int xlistview_footer = 2130903290;
        public static final int waterdroplistview_footer = 2130903287;
        public static final int waterdroplistview_header = 2130903288;
        public static final int pull_layout_header = 2130903179;

        public static final int date_picker = 2130903097;
        public static final int time_picker = 2130903258;

        public static final int number_picker = 2130903152;

        public static final int pull_loadmore_layout = 2130903180;
    }

    public static final class string {
        public static final int app_name = 2131427332;
        public static final int listview_footer_hint_normal = 2131427339;
        public static final int listview_footer_hint_ready = 2131427340;
        public static final int pull_last_time = 2131427341;
        public static final int pull_loading = 2131427344;
        public static final int pull_normal = 2131427342;
        public static final int pull_ready = 2131427343;
        public static final int scan_text = 2131427345;
        public static final int listview_header_hint_loading = 2131427337;
        public static final int listview_header_hint_ready = 2131427334;
        public static final int listview_header_hint_normal = 2131427333;
        public static final int listview_header_last_time = 2131427338;
        public static final int talking_listview_header_hint_normal = 2131427335;
        public static final int talking_listview_header_hint_ready = 2131427336;
        public static final int np_number_picker_increment_button = 2131427330;
        public static final int np_number_picker_decrement_button = 2131427331;
        public static final int np_number_picker_increment_scroll_action = 2131427329;
        public static final int np_number_picker_increment_scroll_mode = 2131427328;
        public static final int listfooterview_normal = 2131427346;
        public static final int listfooterview_ready = 2131427347;
    }

    public static final class style {
        public static final int AiThemeSample = 2131230723;
        public static final int AiThemeSample_Light = 2131230724;
        public static final int AiWidget = 2131230725;
        public static final int AiWidget_Light_NumberPicker = 2131230727;
        public static final int AiWidget_NumberPicker = 2131230726;
        public static final int AiWidget_EditText = 2131230732;
        public static final int AiWidget_EditText_NumberPickerInputText = 2131230731;
        public static final int AiWidget_EditText_NumberPickerInputText_Light = 2131230728;
        public static final int AiWidget_ImageButton = 2131230735;
        public static final int AiWidget_ImageButton_NumberPickerDownButton = 2131230734;
        public static final int AiWidget_ImageButton_NumberPickerDownButton_Light = 2131230730;
        public static final int AiWidget_ImageButton_NumberPickerUpButton = 2131230733;
        public static final int AiWidget_ImageButton_NumberPickerUpButton_Light = 2131230729;
        public static final int AppBaseTheme = 2131230736;
        public static final int AppTheme = 2131230737;
        public static final int Custom_Progress = 2131230738;
    }

    public static final class styleable {
        public static final int[] AbsListView = new int[]{
                R.attr.listSelector,
                R.attr.drawSelectorOnTop,
                R.attr.stackFromBottom,
                R.attr.scrollingCache,
                R.attr.textFilterEnabled,
                R.attr.transcriptMode,
                R.attr.cacheColorHint,
                R.attr.fastScrollEnabled,
                R.attr.smoothScrollbar,
                R.attr.choiceMode,
                R.attr.fastScrollAlwaysVisible
        };
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;

        public static final int[] ListView = new int[]{
                R.attr.dividerHeight,
                R.attr.headerDividersEnabled,
                R.attr.footerDividersEnabled,
                R.attr.overScrollHeader,
                R.attr.overScrollFooter
        };
        public static final int ListView_dividerHeight = 0;
        public static final int ListView_footerDividersEnabled = 2;
        public static final int ListView_headerDividersEnabled = 1;
        public static final int ListView_overScrollFooter = 4;
        public static final int ListView_overScrollHeader = 3;

        public static final int[] NumberPicker = new int[]{
                16842948, 16842976,
                16843039, 16843040,
                16843071, 16843072,
                R.attr.solidColor, R.attr.flingable, R.attr.selectionDivider,
                R.attr.selectionDividerHeight, R.attr.selectionDividersDistance
        };
        public static final int NumberPicker_android_fadingEdgeLength = 1;
        public static final int NumberPicker_android_maxHeight = 3;
        public static final int NumberPicker_android_maxWidth = 2;
        public static final int NumberPicker_android_minHeight = 5;
        public static final int NumberPicker_android_minWidth = 4;
        public static final int NumberPicker_android_orientation = 0;

        public static final int NumberPicker_flingable = 7;

        public static final int NumberPicker_selectionDivider = 8;
        public static final int NumberPicker_selectionDividerHeight = 9;
        public static final int NumberPicker_selectionDividersDistance = 10;
        public static final int NumberPicker_solidColor = 6;

        public static final int[] PinterestLikeAdapterView = new int[]{
                R.attr.plaColumnNumber,
                R.attr.plaLandscapeColumnNumber,
                R.attr.plaColumnPaddingLeft,
                R.attr.plaColumnPaddingRight
        };
        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;

        public static final int[] RecyclerView = new int[]{
                16842948,
                R.attr.layoutManager,
                R.attr.spanCount,
                R.attr.reverseLayout,
                R.attr.stackFromEnd
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;

        public static final int[] RoundedImageView = new int[]{
                R.attr.border,
                R.attr.border_width,
                R.attr.border_color,
                R.attr.shadow
        };
        public static final int RoundedImageView_border = 0;
        public static final int RoundedImageView_border_color = 2;
        public static final int RoundedImageView_border_width = 1;
        public static final int RoundedImageView_shadow = 3;

        public static final int[] Theme = new int[]{R.attr.circularImageViewStyle};
        public static final int Theme_circularImageViewStyle = 0;
        public static final int[] TimeTextView = new int[0];

        public static final int[] View = new int[]{
                R.attr.id,
                R.attr.tag,
                R.attr.scrollX,
                R.attr.scrollY,
                R.attr.padding,
                R.attr.paddingLeft,
                R.attr.paddingTop,
                R.attr.paddingRight,
                R.attr.paddingBottom,
                R.attr.paddingStart,
                R.attr.paddingEnd,
                R.attr.focusable,
                R.attr.focusableInTouchMode,
                R.attr.visibility,
                R.attr.fitsSystemWindows,
                R.attr.scrollbars,
                R.attr.scrollbarStyle,
                R.attr.isScrollContainer,
                R.attr.fadeScrollbars,
                R.attr.scrollbarFadeDuration,
                R.attr.scrollbarDefaultDelayBeforeFade,
                R.attr.scrollbarSize,
                R.attr.scrollbarThumbHorizontal,
                R.attr.scrollbarThumbVertical,
                R.attr.scrollbarTrackHorizontal,
                R.attr.scrollbarTrackVertical,
                R.attr.scrollbarAlwaysDrawHorizontalTrack,
                R.attr.scrollbarAlwaysDrawVerticalTrack,
                R.attr.fadingEdge,
                R.attr.requiresFadingEdge,
                R.attr.fadingEdgeLength,
                R.attr.nextFocusLeft,
                R.attr.nextFocusRight,
                R.attr.nextFocusUp,
                R.attr.nextFocusDown,
                R.attr.nextFocusForward,
                R.attr.clickable,
                R.attr.longClickable,
                R.attr.saveEnabled,
                R.attr.filterTouchesWhenObscured,
                R.attr.drawingCacheQuality,
                R.attr.keepScreenOn,
                R.attr.duplicateParentState,
                R.attr.minHeight,
                R.attr.minWidth,
                R.attr.soundEffectsEnabled,
                R.attr.hapticFeedbackEnabled,
                R.attr.contentDescription,
                R.attr.onClick,
                R.attr.overScrollMode,
                R.attr.alpha,
                R.attr.translationX,
                R.attr.translationY,
                R.attr.transformPivotX,
                R.attr.transformPivotY,
                R.attr.rotation,
                R.attr.rotationX,
                R.attr.rotationY,
                R.attr.scaleX,
                R.attr.scaleY,
                R.attr.verticalScrollbarPosition,
                R.attr.layerType,
                R.attr.layoutDirection,
                R.attr.textDirection,
                R.attr.textAlignment,
                R.attr.importantForAccessibility,
                R.attr.accessibilityFocusable
        };
        public static final int View_accessibilityFocusable = 66;
        public static final int View_alpha = 50;
        public static final int View_clickable = 36;
        public static final int View_contentDescription = 47;
        public static final int View_drawingCacheQuality = 40;
        public static final int View_duplicateParentState = 42;
        public static final int View_fadeScrollbars = 18;
        public static final int View_fadingEdge = 28;
        public static final int View_fadingEdgeLength = 30;
        public static final int View_filterTouchesWhenObscured = 39;

        public static final int View_fitsSystemWindows = 14;
        public static final int View_focusable = 11;

        public static final int View_focusableInTouchMode = 12;
        public static final int View_hapticFeedbackEnabled = 46;
        public static final int View_id = 0;
        public static final int View_importantForAccessibility = 65;
        public static final int View_isScrollContainer = 17;
        public static final int View_keepScreenOn = 41;
        public static final int View_layerType = 61;
        public static final int View_layoutDirection = 62;
        public static final int View_longClickable = 37;
        public static final int View_minHeight = 43;
        public static final int View_minWidth = 44;
        public static final int View_nextFocusDown = 34;
        public static final int View_nextFocusForward = 35;
        public static final int View_nextFocusLeft = 31;
        public static final int View_nextFocusRight = 32;
        public static final int View_nextFocusUp = 33;
        public static final int View_onClick = 48;
        public static final int View_overScrollMode = 49;
        public static final int View_padding = 4;
        public static final int View_paddingBottom = 8;
        public static final int View_paddingEnd = 10;
        public static final int View_paddingLeft = 5;
        public static final int View_paddingRight = 7;
        public static final int View_paddingStart = 9;
        public static final int View_paddingTop = 6;
        public static final int View_requiresFadingEdge = 29;
        public static final int View_rotation = 55;
        public static final int View_rotationX = 56;
        public static final int View_rotationY = 57;
        public static final int View_saveEnabled = 38;
        public static final int View_scaleX = 58;
        public static final int View_scaleY = 59;

        public static final int View_scrollX = 2;
        public static final int View_scrollY = 3;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 26;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 27;
        public static final int View_scrollbarDefaultDelayBeforeFade = 20;
        public static final int View_scrollbarFadeDuration = 19;
        public static final int View_scrollbarSize = 21;
        public static final int View_scrollbarStyle = 16;
        public static final int View_scrollbarThumbHorizontal = 22;
        public static final int View_scrollbarThumbVertical = 23;
        public static final int View_scrollbarTrackHorizontal = 24;
        public static final int View_scrollbarTrackVertical = 25;
        public static final int View_scrollbars = 15;
        public static final int View_soundEffectsEnabled = 45;
        public static final int View_tag = 1;
        public static final int View_textAlignment = 64;
        public static final int View_textDirection = 63;
        public static final int View_transformPivotX = 53;
        public static final int View_transformPivotY = 54;
        public static final int View_translationX = 51;
        public static final int View_translationY = 52;
        public static final int View_verticalScrollbarPosition = 60;
        public static final int View_visibility = 13;
        public static final int[] ViewGroup = new int[]{
                R.attr.animateLayoutChanges,
                R.attr.clipChildren,
                R.attr.clipToPadding,
                R.attr.layoutAnimation,
                R.attr.animationCache,
                R.attr.persistentDrawingCache,
                R.attr.alwaysDrawnWithCache,
                R.attr.addStatesFromChildren,
                R.attr.descendantFocusability,
                R.attr.splitMotionEvents
        };
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;

        public static final int[] WaterDropView = new int[]{
                R.attr.max_circle_radius,
                R.attr.min_circle_radius,
                R.attr.waterdrop_color,
                R.attr.topcircle_x,
                R.attr.topcircle_y,
                R.attr.bottomcircle_x,
                R.attr.bottomcircle_y
        };
        public static final int WaterDropView_bottomcircle_x = 5;
        public static final int WaterDropView_bottomcircle_y = 6;
        public static final int WaterDropView_max_circle_radius = 0;
        public static final int WaterDropView_min_circle_radius = 1;
        public static final int WaterDropView_topcircle_x = 3;
        public static final int WaterDropView_topcircle_y = 4;
        public static final int WaterDropView_waterdrop_color = 2;
        public static final int[] imageCycleDefault = new int[]{R.attr.defaultImage};
        public static final int imageCycleDefault_defaultImage = 0;

        public static final int[] wheelConfig = new int[]{
                R.attr.WheelBackground,
                R.attr.WheelForeground,
                R.attr.WheelDrawLine,
                R.attr.WheelShadowColor
        };
        public static final int wheelConfig_WheelBackground = 0;
        public static final int wheelConfig_WheelDrawLine = 2;
        public static final int wheelConfig_WheelForeground = 1;
        public static final int wheelConfig_WheelShadowColor = 3;
    }

}
