package com.peldevik.pwrd.yttlj.android;

public final class R {

    public static final class anim {
        public static final int lib_fatigue_cdkey_in = 2130771968;
        public static final int lib_fatigue_cdkey_out = 2130771969;
        public static final int lib_tip_slide_up_in = 2130771970;
    }

    public static final class color {
        public static final int lib_tip_text_blue = 2130837504;
        public static final int lib_tip_white = 2130837505;
        public static final int log_console_black = 2130837506;
        public static final int log_console_gray = 2130837507;
        public static final int log_console_gray_dark = 2130837508;
        public static final int log_console_gray_deep = 2130837509;
        public static final int log_console_gray_light = 2130837510;
        public static final int log_console_green = 2130837511;
        public static final int log_console_level_all = 2130837512;
        public static final int log_console_level_debug = 2130837513;
        public static final int log_console_level_error = 2130837514;
        public static final int log_console_level_info = 2130837515;
        public static final int log_console_level_warn = 2130837516;
        public static final int log_console_tab_select = 2130837517;
        public static final int log_console_white = 2130837518;
        public static final int wp_act_net_error_tip = 2130837519;
        public static final int wp_act_net_progress_bar = 2130837520;
    }

    public static final class dimen {
        public static final int console_height = 2130903040;
        public static final int console_margin_left = 2130903041;
        public static final int console_padding_h = 2130903042;
        public static final int console_padding_v = 2130903043;
        public static final int console_radius = 2130903044;
        public static final int console_width = 2130903045;
        public static final int log_console_divider = 2130903046;
        public static final int log_console_divider_v_margin = 2130903047;
        public static final int log_console_height_tab = 2130903048;
        public static final int log_console_height_tab_second = 2130903049;
        public static final int log_console_indicator_height = 2130903050;
        public static final int log_console_module_width = 2130903051;
        public static final int log_console_text_size_btn = 2130903052;
        public static final int log_console_text_size_log = 2130903053;
        public static final int log_console_text_size_tab = 2130903054;
    }

    public static final class drawable {
        public static final int console_input_bg = 2130968576;
        public static final int dialog_icon = 2130968577;
        public static final int lib_fatigue_cdkey__icon_timeout = 2130968578;
        public static final int lib_fatigue_cdkey_icon_close = 2130968579;
        public static final int lib_fatigue_cdkey_input_bg = 2130968580;
        public static final int lib_fatigue_cdkey_loading = 2130968581;
        public static final int lib_fatigue_cdkey_loading_src = 2130968582;
        public static final int lib_fatigue_certify_edit_clear_delete = 2130968583;
        public static final int lib_fatigue_certify_edit_info_background = 2130968584;
        public static final int lib_fatigue_loading_icon = 2130968585;
        public static final int lib_tip_arrow_left = 2130968586;
        public static final int lib_tip_background_white = 2130968587;
        public static final int lib_tip_button_blue_background = 2130968588;
        public static final int lib_tip_button_blue_normal = 2130968589;
        public static final int lib_tip_button_blue_pressed = 2130968590;
        public static final int lib_tip_button_white_normal = 2130968591;
        public static final int lib_tip_button_white_pressed = 2130968592;
        public static final int lib_tip_button_white_selector = 2130968593;
        public static final int lib_tip_forward_normal = 2130968594;
        public static final int lib_tip_forward_pressed = 2130968595;
        public static final int lib_tip_goback_normal = 2130968596;
        public static final int lib_tip_goback_pressed = 2130968597;
        public static final int lib_tip_net_error = 2130968598;
        public static final int lib_tip_progress_horizontal = 2130968599;
        public static final int lib_tip_top_forward_selector = 2130968600;
        public static final int lib_tip_top_goback_selector = 2130968601;
        public static final int lib_tip_top_return_selector = 2130968602;
        public static final int loading1 = 2130968603;
        public static final int loading2 = 2130968604;
        public static final int logo = 2130968605;
        public static final int logo2 = 2130968606;
        public static final int progress = 2130968607;
        public static final int progress_bak = 2130968608;
        public static final int progressbar_mini = 2130968609;
        public static final int wp_act_nav_back = 2130968610;
        public static final int wp_act_nav_close = 2130968611;
        public static final int wp_act_nav_front = 2130968612;
        public static final int wp_act_nav_open = 2130968613;
        public static final int wp_act_nav_refresh = 2130968614;
        public static final int wp_act_net_error = 2130968615;
        public static final int wp_act_net_error_retry = 2130968616;
    }

    public static final class id {
        public static final int Lib_tip_net_error_layout = 2131034112;
        public static final int Lib_tip_net_error_tip = 2131034113;
        public static final int Lib_tip_net_error_try_again = 2131034114;
        public static final int console_bottom = 2131034115;
        public static final int console_btn = 2131034116;
        public static final int console_clear = 2131034117;
        public static final int console_hide = 2131034118;
        public static final int console_tab_indicator = 2131034119;
        public static final int console_viewpager = 2131034120;
        public static final int lib_certify_input_card_num_edit = 2131034121;
        public static final int lib_certify_input_confirm_button = 2131034122;
        public static final int lib_certify_input_info_tips = 2131034123;
        public static final int lib_certify_input_name_edit = 2131034124;
        public static final int lib_certify_negativeButton = 2131034125;
        public static final int lib_certify_positiveButton = 2131034126;
        public static final int lib_certify_tv_msg = 2131034127;
        public static final int lib_control_layout = 2131034128;
        public static final int lib_fatigue_cdkey_close = 2131034129;
        public static final int lib_fatigue_cdkey_confirm_button = 2131034130;
        public static final int lib_fatigue_cdkey_divider = 2131034131;
        public static final int lib_fatigue_cdkey_info_text = 2131034132;
        public static final int lib_fatigue_cdkey_input_edit = 2131034133;
        public static final int lib_fatigue_cdkey_layout = 2131034134;
        public static final int lib_fatigue_cdkey_loading = 2131034135;
        public static final int lib_fatigue_cdkey_timeout_img = 2131034136;
        public static final int lib_fatigue_cdkey_title = 2131034137;
        public static final int lib_fatigue_message = 2131034138;
        public static final int lib_fatigue_progress_icon = 2131034139;
        public static final int lib_fatigue_stop_icon = 2131034140;
        public static final int lib_fatigue_stop_layout = 2131034141;
        public static final int lib_go_back = 2131034142;
        public static final int lib_go_back_layout = 2131034143;
        public static final int lib_go_forward = 2131034144;
        public static final int lib_go_forward_layout = 2131034145;
        public static final int lib_refresh = 2131034146;
        public static final int lib_refresh_layout = 2131034147;
        public static final int lib_stop = 2131034148;
        public static final int lib_stop_layout = 2131034149;
        public static final int lib_tip_divider_solid_line = 2131034150;
        public static final int lib_tip_serveTerms_agreeButton = 2131034151;
        public static final int lib_tip_serveTerms_disagreeButton = 2131034152;
        public static final int lib_tip_textview = 2131034153;
        public static final int lib_tip_title_text = 2131034154;
        public static final int lib_tip_webview = 2131034155;
        public static final int lib_tip_webview_control = 2131034156;
        public static final int lib_tip_webview_goback = 2131034157;
        public static final int lib_tip_webview_progressbar = 2131034158;
        public static final int lib_tip_webview_title = 2131034159;
        public static final int lib_top_delete = 2131034160;
        public static final int lib_top_delete_layout = 2131034161;
        public static final int lib_top_open_browser_delete = 2131034162;
        public static final int lib_top_open_browser_layout = 2131034163;
        public static final int log_console_module = 2131034164;
        public static final int logo = 2131034165;
        public static final int progressBar = 2131034166;
        public static final int progressText = 2131034167;
        public static final int reCursVer = 2131034168;
        public static final int resUpVer = 2131034169;
        public static final int tipText = 2131034170;
    }

    public static final class layout {
        public static final int console_log_layout = 2131099648;
        public static final int lib_fatigue_cdkey_input_dialog = 2131099649;
        public static final int lib_fatigue_certify_alert_dialog = 2131099650;
        public static final int lib_fatigue_certify_input_real_name_info = 2131099651;
        public static final int lib_fatigue_dialog_loading = 2131099652;
        public static final int lib_tip_fragment_webview = 2131099653;
        public static final int lib_tip_fragment_webview_serve_terms = 2131099654;
        public static final int lib_tip_textview_user_term = 2131099655;
        public static final int lib_tip_webview_control_layout = 2131099656;
        public static final int shell_2d = 2131099657;
    }

    public static final class string {
        public static final int Lib_tip_net_error_tip = 2131230720;
        public static final int Lib_tip_net_error_try_again = 2131230721;
        public static final int app_name = 2131230722;
        public static final int console_clear = 2131230723;
        public static final int console_hide = 2131230724;
        public static final int console_name = 2131230725;
        public static final int console_tab_all = 2131230726;
        public static final int console_tab_debug = 2131230727;
        public static final int console_tab_error = 2131230728;
        public static final int console_tab_info = 2131230729;
        public static final int console_tab_warn = 2131230730;
        public static final int fatigue_certificatiom_text = 2131230731;
        public static final int game_app_name = 2131230732;
        public static final int lib_tip_serve_terms_agree = 2131230733;
        public static final int lib_tip_serve_terms_disagree = 2131230734;
        public static final int lib_tip_serve_terms_tips = 2131230735;
        public static final int permission_audio_message_1 = 2131230736;
        public static final int permission_audio_message_2 = 2131230737;
        public static final int permission_init_message_1 = 2131230738;
        public static final int permission_init_message_2 = 2131230739;
        public static final int permission_init_message_3 = 2131230740;
        public static final int permission_message_cancel = 2131230741;
        public static final int permission_message_confirm = 2131230742;
        public static final int permission_message_exit = 2131230743;
        public static final int permission_message_request = 2131230744;
        public static final int permission_message_setting = 2131230745;
        public static final int pw_push_sdk_string_push_sdk_permission = 2131230746;
        public static final int pw_push_sdk_string_read_external_storage = 2131230747;
        public static final int pw_push_sdk_string_read_phone_state = 2131230748;
        public static final int pw_push_sdk_string_read_write_storage = 2131230749;
        public static final int pw_push_sdk_string_retry_permission = 2131230750;
        public static final int pw_push_sdk_string_write_external_storage = 2131230751;
        public static final int tip_network_util_1 = 2131230752;
        public static final int wp_act_dfga_not_impl = 2131230753;
        public static final int wp_act_domain_invalid = 2131230754;
        public static final int wp_act_error_app_not_implement = 2131230755;
        public static final int wp_act_error_cancel = 2131230756;
        public static final int wp_act_error_function_not_exist = 2131230757;
        public static final int wp_act_error_net = 2131230758;
        public static final int wp_act_error_no_permission = 2131230759;
        public static final int wp_act_error_param = 2131230760;
        public static final int wp_act_img_js_failed = 2131230761;
        public static final int wp_act_img_js_success = 2131230762;
        public static final int wp_act_img_select = 2131230763;
        public static final int wp_act_net_error = 2131230764;
        public static final int wp_act_net_error_close = 2131230765;
        public static final int wp_act_net_error_retry = 2131230766;
        public static final int wp_act_net_error_tip = 2131230767;
        public static final int wp_act_security_domain_tip = 2131230768;
        public static final int wp_act_tip_open_camera = 2131230769;
        public static final int wp_act_tip_open_camera_and_storage_permission = 2131230770;
        public static final int wp_act_tip_open_camera_permission = 2131230771;
        public static final int wp_act_tip_open_files = 2131230772;
        public static final int wp_act_tip_open_type_camera = 2131230773;
        public static final int wp_act_tip_read_external_storage = 2131230774;
        public static final int wp_act_tip_read_write_storage = 2131230775;
        public static final int wp_act_tip_retry_permission = 2131230776;
        public static final int wp_act_tip_write_external_storage = 2131230777;
        public static final int wp_act_web_first_page = 2131230778;
        public static final int wp_act_web_last_page = 2131230779;
        public static final int wp_log_start_success = 2131230780;
    }

    public static final class style {
        public static final int LibFatigueCdkeyDialog_EnterAnimationDialog = 2131296256;
        public static final int LibTipDialog_EnterAnimationDialog = 2131296257;
        public static final int LibTipDialog_NoAnimationDialog = 2131296258;
        public static final int LibTipProgressBar_Horizontal = 2131296259;
        public static final int ProgressBar_Mini = 2131296260;
        public static final int console_average = 2131296261;
        public static final int console_button = 2131296262;
        public static final int console_divider_h = 2131296263;
        public static final int console_divider_v = 2131296264;
        public static final int console_divider_v_base = 2131296265;
        public static final int console_log = 2131296266;
        public static final int console_log2 = 2131296267;
        public static final int console_tab = 2131296268;
        public static final int console_text = 2131296269;
        public static final int gameTheme = 2131296270;
    }

    public static final class xml {
        public static final int push_network_security_config = 2131361792;
    }
}
