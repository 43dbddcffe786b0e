package com.sollario.android.reader.framework;

public final class R {
    public static final class layout {
        public static final int ps_main_header = 0x7f03000e;
        public static final int ps_titles = 0x7f030028;
        public static final int ps_subscriptiontab = 0x7f030024;
        public static final int ps_splashscreen = 0x7f030020;
        public static final int ps_pages_custom_title = 0x7f030012;
        public static final int ps_main_banner = 0x7f03000d;
        public static final int ps_reader_toolbar_tabmode = 0x7f030019;
        public static final int ps_recover_email = 0x7f03001a;
        public static final int ps_reader_toolbar = 0x7f030018;
        public static final int ps_reader_overlays = 0x7f030017;
        public static final int ps_activesub_lv_item = 0x7f030004;
        public static final int main = 0x7f030001;
        public static final int tweet = 0x7f03002b;
        public static final int ps_supplements_image = 0x7f030026;
        public static final int ps_supplements = 0x7f030025;
        public static final int ps_recovery_frame = 0x7f03001c;
        public static final int fb_dialog = 0x7f030000;
        public static final int ps_activesub_dialog = 0x7f030002;
        public static final int ps_activesub_lv_emptyview = 0x7f030003;
        public static final int ps_archive = 0x7f030005;
        public static final int ps_coverflow_buttons = 0x7f030006;
        public static final int ps_custom_splash = 0x7f030007;
        public static final int ps_download_list_item = 0x7f030008;
        public static final int ps_downloads = 0x7f030009;
        public static final int ps_fullpagead = 0x7f03000a;
        public static final int ps_google_purchase_dialog = 0x7f03000b;
        public static final int ps_main = 0x7f03000c;
        public static final int ps_more = 0x7f03000f;
        public static final int ps_page_number_dialog = 0x7f030010;
        public static final int ps_pages_box = 0x7f030011;
        public static final int ps_pages_gv_item = 0x7f030013;
        public static final int ps_picker = 0x7f030014;
        public static final int ps_picker_list_item = 0x7f030015;
        public static final int ps_reader = 0x7f030016;
        public static final int ps_recovery_dialog = 0x7f03001b;
        public static final int ps_search_box = 0x7f03001d;
        public static final int ps_search_box_lv_item = 0x7f03001e;
        public static final int ps_settings = 0x7f03001f;
        public static final int ps_status_bar_download_progress = 0x7f030021;
        public static final int ps_subscription_dialog = 0x7f030022;
        public static final int ps_subscription_pagesuitelogin = 0x7f030023;
        public static final int ps_tab_indicator = 0x7f030027;
        public static final int ps_todays_paper = 0x7f030029;
        public static final int ps_webview = 0x7f03002a;
    }

    public static final class bool {
        public static final int ps_skip_legacy = 0x7f0a0000;
    }

    public static final class dimen {
        //Padding for main page cover flow Footer and Header TabHosts
        public static final int tab_space = 0x7f090002;
        
        //Padding for top overlay when showing the status bar
        public static final int tab_space_plus1 = 0x7f090003; //Padding for top overlay when showing the status bar

        //Height of the top overlay on the Reader
        public static final int tab_space_bottom_line = 0x7f090004; //height of the top overlay on the Reader

        //Padding for top of selected Tab on main page cover flow header
        public static final int tab_space_top = 0x7f090001; //Padding for top of selected Tab on main page cover flow header

        //Padding for top of unselected Tab on main page cover flow header
        public static final int tab_space_unselected_top = 0x7f090005; //Padding for top of unselected Tab on main page cover flow header
        
        
		public static final int corner_radius = 0x7f090000;
        
    }

    public static final class anim {
        public static final int animation_leaveup_back = 0x7f040007;
        public static final int animation_enterup_back = 0x7f040003;
        public static final int animation_leave = 0x7f040004;
        public static final int animation_leave_back = 0x7f040005;
        public static final int animation_enter = 0x7f040000;
        public static final int animation_enter_back = 0x7f040001;
        public static final int fadeout = 0x7f040009;
        public static final int animation_leaveup = 0x7f040006;
        public static final int fadein = 0x7f040008;
        public static final int animation_enterup = 0x7f040002;
    }

    public static final class raw {
        public static final int language = 0x7f050000;
        public static final int placeholder = 0x7f050003;
        public static final int payments = 0x7f050002;
        public static final int languageportuguese = 0x7f050001;
    }

    public static final class style {
        public static final int ButtonText = 0x7f070001;
        public static final int app_buttons_black = 0x7f070003;
        public static final int list_style_generic = 0x7f070004;
        public static final int app_theme = 0x7f070002;
        public static final int AppTheme = 0x7f070000;
    }

    public static final class id {
        public static final int ps_downloads_empty_text = 0x7f0c0022;
        public static final int ps_subscription_issues_button = 0x7f0c0054;
        public static final int btn_restore = 0x7f0c0077;
        public static final int settings_terms_button_title = 0x7f0c0065;
        public static final int ps_subscription_recoverEmailButton = 0x7f0c0055;
        public static final int ps_monthly_box = 0x7f0c0027;
        public static final int reader_previous_page = 0x7f0c0044;
        public static final int rbEditions = 0x7f0c001f;
        public static final int centercontainer = 0x7f0c003b;
        public static final int thumb = 0x7f0c0034;
        public static final int scrollView1 = 0x7f0c0001;
        public static final int ps_tv_trial_info = 0x7f0c0076;
        public static final int ps_picker_title = 0x7f0c0036;
        public static final int ps_menu_item_save = 0x7f0c009a;
        public static final int cover_read_button = 0x7f0c0010;
        public static final int ps_results_flipper = 0x7f0c0058;
        public static final int ps_annual_box = 0x7f0c0029;
        public static final int simulateConextMenu = 0x7f0c0048;
        public static final int settings_feedback_button_title = 0x7f0c0062;
        public static final int ps_menu_item_save_edition = 0x7f0c009b;
        public static final int download_list_item_thumb = 0x7f0c0014;
        public static final int archive_refresh_button = 0x7f0c0012;
        public static final int archive_ll_flowHeader = 0x7f0c000d;
        public static final int download_list_item_read_btn = 0x7f0c001c;
        public static final int ps_webview = 0x7f0c0090;
        public static final int ps_custom_title_button = 0x7f0c0004;
        public static final int ps_main_banner_container = 0x7f0c002c;
        public static final int icon = 0x7f0c0089;
        public static final int cover_flow_header = 0x7f0c000b;
        public static final int active_sub_empty_view = 0x7f0c0006;
        public static final int ps_menu_item_search = 0x7f0c009d;
        public static final int supplements_edition_text = 0x7f0c0084;
        public static final int downloads_list_switcher = 0x7f0c0015;
        public static final int downloads_flipper = 0x7f0c0021;
        public static final int cover_flow_buttons = 0x7f0c008b;
        public static final int ps_menu_item_pages = 0x7f0c0095;
        public static final int download_list_item_status = 0x7f0c0016;
        public static final int ps_main_banner = 0x7f0c002b;
        public static final int ps_recovery_resetEmailButton = 0x7f0c0053;
        public static final int active_subs_lv = 0x7f0c0005;
        public static final int reader_first_page = 0x7f0c0043;
        public static final int cover_list_button = 0x7f0c0011;
        public static final int ps_pages_grid = 0x7f0c0033;
        public static final int status_icon = 0x7f0c0071;
        public static final int reader_pagenumber = 0x7f0c0045;
        public static final int download_list_delete_button = 0x7f0c001d;
        public static final int ps_iv_trial_info = 0x7f0c0075;
        public static final int recovery_emailText = 0x7f0c0051;
        public static final int ps_menu_item_share_email = 0x7f0c0098;
        public static final int ps_sollario_current_email = 0x7f0c007f;
        public static final int rightcontainer = 0x7f0c003f;
        public static final int ps_reader_menu_btn = 0x7f0c0042;
        public static final int ps_sollario_subs = 0x7f0c0007;
        public static final int ps_menu_item_share = 0x7f0c0096;
        public static final int download_progress_bar = 0x7f0c0017;
        public static final int ps_reader_search_box = 0x7f0c004c;
        public static final int download_list_item_pause_button = 0x7f0c0018;
        public static final int ps_search_results_lv = 0x7f0c0059;
        public static final int cover_download_button = 0x7f0c000f;
        public static final int supplements_edition_supplement = 0x7f0c0088;
        public static final int ps_search_button = 0x7f0c0057;
        public static final int login_container = 0x7f0c0078;
        public static final int progressBar1 = 0x7f0c008d;
        public static final int title = 0x7f0c008a;
        public static final int reader_next_page = 0x7f0c0046;
        public static final int downloads_list_edition_name = 0x7f0c001a;
        public static final int splash_tv_1 = 0x7f0c006f;
        public static final int supplements_edition = 0x7f0c0083;
        public static final int iv_dps = 0x7f0c004b;
        public static final int ps_sollario_sub_name = 0x7f0c0009;
        public static final int reader_page_mode = 0x7f0c004a;
        public static final int webviewexit = 0x7f0c008e;
        public static final int settings_privacy_button_desc = 0x7f0c0069;
        public static final int more_view_flipper = 0x7f0c002e;
        public static final int main_banner = 0x7f0c002d;
        public static final int ps_search_text = 0x7f0c0056;
        public static final int downloads_list = 0x7f0c0023;
        public static final int settings_faq_button_desc = 0x7f0c006c;
        public static final int more_list = 0x7f0c002f;
        public static final int settings_privacy_button_title = 0x7f0c0068;
        public static final int recovery_description = 0x7f0c0050;
        public static final int center_progress_bar = 0x7f0c003c;
        public static final int leftcontainer = 0x7f0c003d;
        public static final int settings_terms_button_desc = 0x7f0c0066;
        public static final int ps_sollario_login_password = 0x7f0c007d;
        public static final int rgdownloads = 0x7f0c001e;
        public static final int downloads_list_edition_pages = 0x7f0c001b;
        public static final int right_progress_bar = 0x7f0c0040;
        public static final int ps_menu_item_share_facebook = 0x7f0c0097;
        public static final int et_page_num = 0x7f0c0030;
        public static final int ps_sollario_login = 0x7f0c0079;
        public static final int coverflow = 0x7f0c000c;
        public static final int ps_fullpagead_webview = 0x7f0c0025;
        public static final int progress_bar = 0x7f0c008f;
        public static final int settings_storage_button_title = 0x7f0c005f;
        public static final int ps_sollario_login_email = 0x7f0c007c;
        public static final int textView1 = 0x7f0c008c;
        public static final int root_container = 0x7f0c002a;
        public static final int pdfcontainer = 0x7f0c003a;
        public static final int ps_fullpagead_textview = 0x7f0c0024;
        public static final int picker_list = 0x7f0c0037;
        public static final int status_progress = 0x7f0c0073;
        public static final int splash_logo = 0x7f0c006e;
        public static final int ps_empty_text = 0x7f0c005a;
        public static final int settings_faq_button_title = 0x7f0c006b;
        public static final int tv_pnum = 0x7f0c005c;
        public static final int ps_reader_exit_btn = 0x7f0c004e;
        public static final int reader_last_page = 0x7f0c0047;
        public static final int settings_privacy_button = 0x7f0c0067;
        public static final int download_list_item_cancel_btn = 0x7f0c0019;
        public static final int settings_storage_button_desc = 0x7f0c0060;
        public static final int supplements_edition_scroller = 0x7f0c0085;
        public static final int ps_reader_pages_button = 0x7f0c0049;
        public static final int settings_terms_button = 0x7f0c0064;
        public static final int picker_list_item_tv = 0x7f0c0038;
        public static final int supplements_close = 0x7f0c0087;
        public static final int tv_page_count = 0x7f0c0031;
		public static final int tv_summary = 0x7f0c005d;
		public static final int settings_storage_button = 0x7f0c005e;
        public static final int LinearLayout1 = 0x7f0c004f;
        public static final int archive_ll_coverFlow = 0x7f0c000e;
        public static final int btn_purchase = 0x7f0c0028;
        public static final int fb_root_view = 0x7f0c0000;
        public static final int iv_custom_splash = 0x7f0c0013;
        public static final int left_progress_bar = 0x7f0c003e;
        public static final int linearLayout1 = 0x7f0c0082;
        public static final int login_flipper = 0x7f0c007b;
        public static final int ps_custom_title = 0x7f0c0003;
        public static final int ps_menu_item_save_page = 0x7f0c009c;
        public static final int ps_menu_item_share_twitter = 0x7f0c0099;
        public static final int ps_sollario_login_button = 0x7f0c007e;
        public static final int ps_sollario_login_image = 0x7f0c007a;
        public static final int ps_sollario_sub_date = 0x7f0c000a;
        public static final int ps_sollario_subs_image = 0x7f0c0008;
        public static final int ps_reader_search_btn = 0x7f0c004d;
        public static final int ps_recovery_resendTokenButton = 0x7f0c0052;
        public static final int ps_subscription_info_box = 0x7f0c0026;
        public static final int ps_subscriptionlist = 0x7f0c0080;
        public static final int ps_trial_info_box = 0x7f0c0074;
        public static final int rbPages = 0x7f0c0020;
        public static final int readerroot = 0x7f0c0039;
        public static final int scrollContainer = 0x7f0c0002;
        public static final int settings_faq_button = 0x7f0c006a;
        public static final int settings_feedback_button = 0x7f0c0061;
        public static final int settings_feedback_button_desc = 0x7f0c0063;
        public static final int splash_background = 0x7f0c006d;
        public static final int splash_tv_2 = 0x7f0c0070;
        public static final int status_text = 0x7f0c0072;
        public static final int supplements_edition_scroller_container = 0x7f0c0086;
        public static final int toolbar_background = 0x7f0c0041;
        public static final int tv_name = 0x7f0c005b;
        public static final int tv_page = 0x7f0c0035;
        public static final int tv_page_button = 0x7f0c0032;
        public static final int tweet_cancel_button = 0x7f0c0091;
        public static final int tweet_chars = 0x7f0c0093;
        public static final int tweet_submit_button = 0x7f0c0092;
        public static final int tweet_text = 0x7f0c0094;
        public static final int weather_main = 0x7f0c0081;
		
    }

    public static final class color {
    	public static final int lightBlue = 0x7F080009;
        public static final int reader_customLinkColour = 0x7f080013; //Link colour in ePub Reader
        public static final int light_blue = 0x7f080005; //non-transparent light blue (e.g. buttons)
        public static final int tabMedium = 0x7f080000;
        public static final int offwhite = 0x7F080004;
        public static final int tabDark = 0x7f080001;
        public static final int tabTransparent = 0x7f080002;
        public static final int white = 0x7f080003;
        public static final int grey = 0x7f080007; //grey colour for ePub Reader overlays
        public static final int yellow = 0x7f080008; //yellow colour for ePub Reader text highlighting
        public static final int semiBlack = 0x7f08000b;
        public static final int black = 0x7f080006;
        public static final int dark_blue = 0x7f08000a;
        public static final int orange = 0x7f08000e;
        public static final int transparent = 0x7f08000d;
        public static final int grey_border = 0x7f08000f;
        public static final int light_blue_title = 0x7f08000c;
        public static final int pressed_blue_top = 0x7f080010; //pressed button top
        public static final int reader_page_test_black = 0x7f080012; //Reader col + body text black
        public static final int pressed_blue_bottom = 0x7f080011; //pressed button bottom
    }

    public static final class drawable {
        public static final int twitter_img_off = 0x7f020050;
        public static final int ios_rounded_edit_text = 0x7f02002d;
        public static final int reader_tab_icon_selector = 0x7f020040;
        public static final int btn_default_selected = 0x7f02000c;
        public static final int home_icon_sel = 0x7f020018;
        public static final int archive_icon_sel = 0x7f020003;
        public static final int roundedborder = 0x7f020041;
        public static final int roundedborder_whitebg = 0x7f020042;
        public static final int ic_double_page = 0x7f02001b;
        public static final int ios_gradient = 0x7f02002c;
        public static final int closebutton = 0x7f02000e;
        public static final int settings_icon_sel = 0x7f020044;
        public static final int ps_rounded_corners = 0x7f020036;
        public static final int ios_button = 0x7f02002b;
        public static final int tab_press = 0x7f02004c;
        public static final int pspadterms = 0x7f02003d;
        public static final int placeholder = 0x7f020032;
        public static final int facebook_icon = 0x7f020012;
        public static final int downloads_icon_selector = 0x7f020011;
        public static final int placeholder_119_179 = 0x7f020033;

        public static final int subs_icon = 0x7f020046;
        public static final int archive_tab_icon_selector = 0x7f020004;
        public static final int picker_list_selector = 0x7f020031;
        public static final int ic_single_page = 0x7f02001d;
        public static final int subs_icon_selector = 0x7f020048;
        public static final int ic_launcher = 0x7f02001c;
        public static final int black_rounded = 0x7f020005;
        public static final int reader_icon = 0x7f02003e;
        public static final int downloads_icon_sel = 0x7f020010;
        public static final int twitter_icon = 0x7f02004f;
        public static final int list_selector = 0x7f02002f;
        public static final int ps_search_icon = 0x7f020037;
        public static final int tab_indicator = 0x7f02004b;
        public static final int swindon = 0x7f020049;
        public static final int picker_list_divider = 0x7f020030;
        public static final int ps_logo = 0x7f020035;
        public static final int btn_default_pressed = 0x7f02000b;
        public static final int btn_default_normal_red = 0x7f02000a;
        public static final int downloads_icon = 0x7f02000f;
        public static final int ps_splash_logo = 0x7f020038;
        public static final int ps_header_img_port = 0x7f020034;
        public static final int btn_default_normal_disable = 0x7f020008;
        public static final int settings_icon_selector = 0x7f020045;
        public static final int pspadstorage = 0x7f02003c;
        public static final int pspadfeedback = 0x7f02003a;
        public static final int header_bg = 0x7f020016;
        public static final int tab_focus = 0x7f02004a;
        public static final int iosbutton = 0x7f02002e;
        public static final int home_icon_selector = 0x7f020019;
        public static final int close = 0x7f02000d;
        public static final int subs_icon_sel = 0x7f020047;
        public static final int tab_selected = 0x7f02004d;
        public static final int settings_icon = 0x7f020043;
        public static final int archive_icon = 0x7f020002;
        public static final int greydownloadbar = 0x7f020013;
        public static final int btn_default_normal = 0x7f020007;
        public static final int ic_action_search = 0x7f02001a;
        public static final int tab_unselected = 0x7f02004e;
        public static final int blackdownloadbar = 0x7f020006;
        public static final int greyradioright = 0x7f020015;
        public static final int reader_icon_sel = 0x7f02003f;
        public static final int appbuttonsgrey = 0x7f020001;
        public static final int appbuttonsblack = 0x7f020000;
        public static final int btn_default_normal_disable_focused = 0x7f020009;
        public static final int icon = 0x7f02001e;
        public static final int pspadprivacy = 0x7f02003b;
        public static final int greyradioleft = 0x7f020014;
        public static final int pspadfaq = 0x7f020039;
        public static final int home_icon = 0x7f020017;
        public static final int twitter_img_on = 0x7f020051;
    }

    public static final class string {
    	public static final int ps_show_logo = 2131099667; //Whether to show Edition Logo | VALUES: false / true
    	public static final int ps_fullscreen_mode = 2131099657; //Whether you want to hide the device status bar | VALUES: false / true
    	public static final int ps_bg_color = 2131099663; //Main light background colour | Should be a 9-pixel Hex value | #FFFFFF
    	public static final int ps_use_cache = 2131099706;
    	public static final int ps_contactdeveloperemail = 2131099694; //Developer's support e-mail address | STRING
    	public static final int ps_button_listview_text_colour = 2131099681; //Text colour of list view button | Should be a 9-pixel Hex value | #FFFFFF
    	public static final int ps_faq_url = 2131099687; //URL for Android FAQs page | STRING
    	public static final int ps_pid_tag = 2131099661; //PID TAG can be found in the Portal under Features and Settings | NUMBER
    	public static final int ps_public_key = 2131099703;
    	public static final int ps_show_tab_bar = 2131099656; //Whether to show 'Reader' and 'Subscription' tabs (if NO, you can directly access readers in manifest) | VALUES: false / true
    	public static final int ps_framework_version = 2131099653; //The version of framework used (can be legacy) | STRING
    	public static final int reader_customTransparency = 2131099701; //Opacity of UI in ePub Reader when hidden | #.#
    	public static final int ps_terms_url = 2131099686; //URL to Android Terms and Conditions page | STRING
    	public static final int override_twitter_size = 2131099699; //Force a certain Twitter image size | 150
    	public static final int ps_button_download_text_colour = 2131099683; //Text colour of download view button | Should be a 9-pixel Hex value | #FFFFFF
    	public static final int ps_namesubs = 2131099690; //Name shown on tab bar at top of screen | STRING
    	public static final int ps_app_user = 2131099658; //App Username set in the Portal under Developer Settings | STRING
    	public static final int ps_uses_payments = 2131099662; //Whether to use in-App Payments (Google Play) | VALUES: true / false
    	public static final int ps_twitter_secret = 2131099671; //Twitter Secret Key | STRING   
    	public static final int ps_button_download_bg_colour = 2131099679; //Background colour of download view button | Should be a 9-pixel Hex value | #000000
    	public static final int ps_button_refresh_text_colour = 2131099685; //Text colour of refresh button | Should be a 9-pixel Hex value | #FFFFFF
    	public static final int ps_pub_titles = 2131099666; //Set this name to show this specific Edition | Multiple Editions may be added with the addition of commas | STRING
    	public static final int ps_twitter_key = 2131099670; //Twitter Key | STRING
    	public static final int ps_facebook_key = 2131099668; //Facebook Key | STRING
    	public static final int ps_is_dynamic = 2131099654;//Whether the Reader UI is to be dynamic or not | VALUES(or anything): false / i'm-using-dynamic
    	public static final int feedbackSubject = 2131099700; //Default subject of email sent from Settings page | STRING
    	public static final int ps_namedownloads = 2131099692; //Name shown on tab bar at top of screen | STRING
    	public static final int show_tab_animation = 2131099696; //Whether to animate Reader Tab | VALUES: false / true
    	public static final int ps_pub_guids = 2131099665; //Set this specific Eid to show this specific Edition | Multiple Editions may be added with the addition of commas | For ePub Reader Editions, just the number (and not the GUID) is acceptable. | STRING
    	public static final int show_activity_animation = 2131099697; //Whether to animate Reader Activity | VALUES: false / true
    	public static final int title_activity_main = 2131099651; //Activity Name | STRING
    	public static final int ps_button_listview_bg_colour = 2131099680; //Background colour of list view button | Should be a 9-pixel Hex value | #000000
    	public static final int ps_button_refresh_bg_colour = 2131099684; //Background colour of refresh button | Should be a 9-pixel Hex value | #000000
    	public static final int ps_show_read_button = 2131099674; //whether to show the 'READ' button or not (if no, default selection is used) | VALUES: true / false
    	public static final int ps_detect_supplements = 2131099705; //whether the supplements button appears or not | VALUES: true / false
    	public static final int ps_operating_system = 2131099704; //What operating system this is for | android / iOS
    	public static final int ps_facebook_secret = 2131099669; //Facebook Secret Key | STRING
    	public static final int ps_show_download_button = 2131099675; //whether to show the 'DOWNLOAD' button or not (if no, default selection is used) | VALUES: true / false
    	public static final int ps_app_pass = 2131099659; //App Password set in the Portal under Developer Settings | STRING
    	public static final int ps_show_refresh_button = 2131099677; //whether to show the 'REFRESH' button or not (if no, default selection is used) | VALUES: true / false
    	public static final int ps_show_header = 2131099672; //whether to show the main header view | VALUES: true / false
    	public static final int ps_namereader = 2131099689; //Name shown on tab bar at top of screen | STRING
    	public static final int ps_show_selected_title = 2131099673; //whether to show selected edition detail view (default on main view) | VALUES: true / false
    	public static final int ps_namearchive = 2131099691; //Name shown on tab bar at top of screen | STRING
    	public static final int hello_world = 2131099649;
    	
    	public static final int ps_show_listview_button = 2131099676; //whether to show the 'LIST VIEW' button or not (if no, default selection is used) | VALUES: true / false
    	public static final int ps_selected_colour = 2131099664;
    	public static final int ps_button_read_bg_colour = 2131099678;
    	public static final int ps_button_read_text_colour = 2131099682;	
    	public static final int ps_namesettings = 2131099693;
    	public static final int SentByApp = 2131099698;
    	public static final int app_name = 2131099648;
    	public static final int debugmode = 2131099695;
    	public static final int hello = 2131099652;
    	public static final int menu_settings = 2131099650;
    	public static final int ps_eid_tag = 2131099660;
    	public static final int ps_privacy_url = 2131099688;
    	public static final int ps_tab_mode = 2131099655;
    	public static final int showDownloadsTabImmediately = 2131099702;
    	
    }

    public static final class menu {
        public static final int ps_menu = 0x7f0B0000;
    }

}
