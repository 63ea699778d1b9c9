package com.solravex.imemodule;

public final class R {
    private R() {}

    public static final class anim {

        private anim() {
        }

        public static final int scale_anim_reduce_90 = 2130772040;

        public static final int scale_animation = 2130772041;
    }

    public static final class array {

        private array() {
        }

        public static final int FlowerTypeface = 2130903040;

        public static final int FullDisplayCenterKeyMode = 2130903041;

        public static final int FullDisplayKeyMode = 2130903042;

        public static final int sound_labels = 2130903043;

        public static final int vibrate_labels = 2130903045;
    }

    public static final class attr {

        private attr() {
        }

        public static final int contentViewId = 2130968968;

        public static final int leftViewId = 2130969502;

        public static final int max = 2130969583;

        public static final int min = 2130969602;

        public static final int rightViewId = 2130969841;

        public static final int step = 2130970002;

        public static final int unit = 2130970217;

        public static final int useSimpleSummaryProvider = 2130970225;
    }

    public static final class color {

        private color() {
        }

        public static final int color_gray = 2131099696;

        public static final int red_400 = 2131100509;

        public static final int skb_elevation_color = 2131100516;

        public static final int x_recycler_color_loading_color1 = 2131100538;

        public static final int x_recycler_color_loading_color2 = 2131100539;

        public static final int x_recycler_color_loading_color3 = 2131100540;

        public static final int x_recycler_color_text_gray = 2131100541;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int ai_panel_grid_item_height = 2131165265;

        public static final int ai_panel_grid_spacing = 2131165266;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int app_icon = 2131230851;

        public static final int bkg_theme_choose_image = 2131230856;

        public static final int buy_bg = 2131230870;

        public static final int frame_animation = 2131230995;

        public static final int ic_ai_add_image = 2131231012;

        public static final int ic_ai_alarm = 2131231013;

        public static final int ic_ai_calendar = 2131231014;

        public static final int ic_ai_pdf = 2131231015;

        public static final int ic_ai_send = 2131231016;

        public static final int ic_ai_share = 2131231017;

        public static final int ic_arrow_back_24 = 2131231018;

        public static final int ic_baseline_top_circle_32 = 2131231021;

        public static final int ic_baseline_top_tips_32 = 2131231022;

        public static final int ic_baseline_untop_circle_32 = 2131231023;

        public static final int ic_flip_24 = 2131231032;

        public static final int ic_horizontal_line = 2131231034;

        public static final int ic_huiliao_refresh = 2131231035;

        public static final int ic_icon_man = 2131231036;

        public static final int ic_icon_vip_yz_icon = 2131231037;

        public static final int ic_icon_woman = 2131231038;

        public static final int ic_menu_arrow_down = 2131231044;

        public static final int ic_menu_arrow_up = 2131231045;

        public static final int ic_menu_bangliao = 2131231046;

        public static final int ic_menu_capture = 2131231047;

        public static final int ic_menu_clipboard = 2131231048;

        public static final int ic_menu_close = 2131231049;

        public static final int ic_menu_cursor_icon = 2131231050;

        public static final int ic_menu_custom = 2131231051;

        public static final int ic_menu_dark = 2131231052;

        public static final int ic_menu_delete = 2131231053;

        public static final int ic_menu_done = 2131231054;

        public static final int ic_menu_edit = 2131231055;

        public static final int ic_menu_emoji = 2131231056;

        public static final int ic_menu_emoji_emoticons = 2131231057;

        public static final int ic_menu_fanti = 2131231058;

        public static final int ic_menu_feedback = 2131231059;

        public static final int ic_menu_float = 2131231060;

        public static final int ic_menu_flower = 2131231061;

        public static final int ic_menu_handwriting = 2131231062;

        public static final int ic_menu_height = 2131231063;

        public static final int ic_menu_hi = 2131231064;

        public static final int ic_menu_huashu = 2131231065;

        public static final int ic_menu_huiliao = 2131231066;

        public static final int ic_menu_kaichang = 2131231067;

        public static final int ic_menu_keyboard = 2131231068;

        public static final int ic_menu_keyboard_full = 2131231069;

        public static final int ic_menu_keyboard_switcher = 2131231070;

        public static final int ic_menu_language = 2131231071;

        public static final int ic_menu_left_set = 2131231072;

        public static final int ic_menu_left_set1 = 2131231073;

        public static final int ic_menu_love = 2131231074;

        public static final int ic_menu_market = 2131231075;

        public static final int ic_menu_menu = 2131231076;

        public static final int ic_menu_miaoyu = 2131231077;

        public static final int ic_menu_minus = 2131231078;

        public static final int ic_menu_mnemonic = 2131231079;

        public static final int ic_menu_model = 2131231080;

        public static final int ic_menu_more_horiz = 2131231081;

        public static final int ic_menu_move = 2131231082;

        public static final int ic_menu_one_hand = 2131231083;

        public static final int ic_menu_one_hand_right = 2131231084;

        public static final int ic_menu_phrases = 2131231085;

        public static final int ic_menu_plus = 2131231086;

        public static final int ic_menu_redo = 2131231087;

        public static final int ic_menu_reset = 2131231088;

        public static final int ic_menu_runse = 2131231089;

        public static final int ic_menu_search = 2131231090;

        public static final int ic_menu_setting = 2131231091;

        public static final int ic_menu_shi = 2131231092;

        public static final int ic_menu_shuzihang = 2131231093;

        public static final int ic_menu_sort = 2131231094;

        public static final int ic_menu_theme = 2131231095;

        public static final int ic_menu_tools = 2131231096;

        public static final int ic_menu_touch = 2131231097;

        public static final int ic_menu_undo = 2131231098;

        public static final int ic_menu_vip = 2131231099;

        public static final int ic_menu_voice = 2131231100;

        public static final int ic_rotate_left_24 = 2131231105;

        public static final int ic_rotate_right_24 = 2131231106;

        public static final int ic_sdk_launcher = 2131231107;

        public static final int ic_sdk_launcher_debug = 2131231108;

        public static final int ic_sdk_launcher_transparent = 2131231109;

        public static final int ic_search_action = 2131231110;

        public static final int ic_sharp_light_mode_24 = 2131231112;

        public static final int ic_sharp_mode_night_24 = 2131231113;

        public static final int icon_emojibar_activity = 2131231120;

        public static final int icon_emojibar_car = 2131231121;

        public static final int icon_emojibar_flags = 2131231122;

        public static final int icon_emojibar_food = 2131231123;

        public static final int icon_emojibar_hot = 2131231124;

        public static final int icon_emojibar_nature = 2131231125;

        public static final int icon_emojibar_objects = 2131231126;

        public static final int icon_emojibar_people = 2131231127;

        public static final int icon_emojibar_recents = 2131231128;

        public static final int icon_emojibar_smileys = 2131231129;

        public static final int icon_emojibar_symbols = 2131231130;

        public static final int icon_emojibar_wechat = 2131231131;

        public static final int icon_emoticon_1 = 2131231132;

        public static final int icon_emoticon_2 = 2131231133;

        public static final int icon_emoticon_3 = 2131231134;

        public static final int icon_emoticon_4 = 2131231135;

        public static final int icon_emoticon_5 = 2131231136;

        public static final int icon_symbol_chinese = 2131231137;

        public static final int icon_symbol_english = 2131231138;

        public static final int icon_symbol_greek = 2131231139;

        public static final int icon_symbol_japanese_hiragana = 2131231140;

        public static final int icon_symbol_japanese_katakana = 2131231141;

        public static final int icon_symbol_lock = 2131231142;

        public static final int icon_symbol_math = 2131231143;

        public static final int icon_symbol_parentheses = 2131231144;

        public static final int icon_symbol_phonetic = 2131231145;

        public static final int icon_symbol_pinyin = 2131231146;

        public static final int icon_symbol_russian = 2131231147;

        public static final int icon_symbol_sequence_1 = 2131231148;

        public static final int icon_symbol_sequence_2 = 2131231149;

        public static final int icon_symbol_special_1 = 2131231150;

        public static final int icon_symbol_special_2 = 2131231151;

        public static final int keyboard_t9_full_display = 2131231173;

        public static final int keyboard_t9_normal = 2131231174;

        public static final int loading1 = 2131231227;

        public static final int loading10 = 2131231228;

        public static final int loading11 = 2131231229;

        public static final int loading12 = 2131231230;

        public static final int loading2 = 2131231231;

        public static final int loading3 = 2131231232;

        public static final int loading4 = 2131231233;

        public static final int loading5 = 2131231234;

        public static final int loading6 = 2131231235;

        public static final int loading7 = 2131231236;

        public static final int loading8 = 2131231237;

        public static final int loading9 = 2131231238;

        public static final int member_bg = 2131231263;

        public static final int member_close = 2131231264;

        public static final int notice = 2131231303;

        public static final int refresh = 2131231322;

        public static final int sdk_level_candidates_menu_left = 2131231324;

        public static final int sdk_level_list_candidates_display = 2131231325;

        public static final int sdk_shape_keyboard_shadow_bg = 2131231326;

        public static final int sdk_skb_key_delete_icon = 2131231327;

        public static final int sdk_skb_key_enter_icon = 2131231328;

        public static final int sdk_skb_key_input_mode_cn_icon = 2131231329;

        public static final int sdk_skb_key_input_mode_en_icon = 2131231330;

        public static final int sdk_skb_key_space_icon = 2131231331;

        public static final int search_case_bg = 2131231332;

        public static final int search_case_vip_button_border = 2131231333;

        public static final int search_copy_text_bg = 2131231334;

        public static final int search_home_bg = 2131231335;

        public static final int search_input_bg = 2131231336;

        public static final int search_input_copy_bg = 2131231337;

        public static final int search_input_cursor = 2131231338;

        public static final int search_vip_label_bg = 2131231339;

        public static final int selece_input_mode_dpy26 = 2131231340;

        public static final int selece_input_mode_handwriting = 2131231341;

        public static final int selece_input_mode_lx17 = 2131231342;

        public static final int selece_input_mode_py26 = 2131231343;

        public static final int selece_input_mode_py9 = 2131231344;

        public static final int selece_input_mode_stroke = 2131231345;

        public static final int shape_emojicon_background = 2131231347;

        public static final int shape_select_rectangle = 2131231348;

        public static final int shift_lock_2_icon = 2131231349;

        public static final int shift_lock_5_icon = 2131231350;

        public static final int shift_off_0_icon = 2131231351;

        public static final int shift_off_3_icon = 2131231352;

        public static final int shift_on_1_icon = 2131231353;

        public static final int shift_on_4_icon = 2131231354;

        public static final int skb_background_blue = 2131231384;

        public static final int skb_background_crimso = 2131231385;

        public static final int skb_background_pink = 2131231386;

        public static final int skb_background_purple = 2131231387;

        public static final int skb_background_red = 2131231388;

        public static final int skb_background_yellow = 2131231389;

        public static final int skb_key_cursor_down_icon = 2131231390;

        public static final int skb_key_cursor_end_icon = 2131231391;

        public static final int skb_key_cursor_left_icon = 2131231392;

        public static final int skb_key_cursor_right_icon = 2131231393;

        public static final int skb_key_cursor_start_icon = 2131231394;

        public static final int skb_key_cursor_up_icon = 2131231395;

        public static final int skb_prefix_number = 2131231396;

        public static final int skb_prefix_pinyin = 2131231397;

        public static final int test = 2131231403;

        public static final int toast_bg = 2131231405;

        public static final int voice_input_check = 2131231456;

        public static final int voice_input_copy = 2131231457;

        public static final int voice_input_keyboard = 2131231458;

        public static final int voice_input_loader = 2131231459;

        public static final int voice_input_mic = 2131231460;

        public static final int voice_input_retry = 2131231461;

        public static final int voice_input_sparkles = 2131231462;

        public static final int voice_input_wifi_off = 2131231463;
    }

    public static final class id {

        private id() {
        }

        public static final int CropOverlayView = 2131361797;

        public static final int CropProgressBar = 2131361798;

        public static final int ImageView_image = 2131361803;

        public static final int aboutFragment = 2131361815;

        public static final int action_aboutFragment_to_privacyPolicyFragment = 2131361856;

        public static final int action_button = 2131361864;

        public static final int action_settingsFragment_to_aboutFragment = 2131361877;

        public static final int action_settingsFragment_to_clipboardSettingsFragment = 2131361878;

        public static final int action_settingsFragment_to_fullDisplayKeyboardFragment = 2131361879;

        public static final int action_settingsFragment_to_handwritingSettingsFragment = 2131361880;

        public static final int action_settingsFragment_to_inputSettingsFragment = 2131361881;

        public static final int action_settingsFragment_to_keyboardFeedbackFragment = 2131361882;

        public static final int action_settingsFragment_to_keyboardSettingFragment = 2131361883;

        public static final int action_settingsFragment_to_otherSettingsFragment = 2131361884;

        public static final int action_settingsFragment_to_sidebarSymbolFragment = 2131361885;

        public static final int action_settingsFragment_to_themeSettingsFragment = 2131361886;

        public static final int action_settingsFragment_to_voiceSettingsFragment = 2131361887;

        public static final int add_miaoyu = 2131361904;

        public static final int avatar = 2131361931;

        public static final int back = 2131361933;

        public static final int blur_overlay = 2131361963;

        public static final int btn_already_closed = 2131361981;

        public static final int btn_cancel = 2131361983;

        public static final int btn_close_privacy = 2131361985;

        public static final int btn_copy = 2131361986;

        public static final int btn_purchase_text = 2131361994;

        public static final int btn_purchase_vip = 2131361995;

        public static final int candidates_bar = 2131362009;

        public static final int candidates_menu_item = 2131362010;

        public static final int candidates_menu_item_container = 2131362011;

        public static final int candidates_menu_item_text = 2131362012;

        public static final int category = 2131362014;

        public static final int categoryItem = 2131362015;

        public static final int categoryListView = 2131362016;

        public static final int chat_case_container = 2131362034;

        public static final int chat_message_container = 2131362035;

        public static final int clear = 2131362045;

        public static final int clipboardSettingsFragment = 2131362050;

        public static final int clipboard_adapter_content = 2131362051;

        public static final int clipboard_adapter_top_tips = 2131362052;

        public static final int close_button = 2131362056;

        public static final int conListView = 2131362062;

        public static final int container = 2131362065;

        public static final int copy = 2131362083;

        public static final int copyText = 2131362084;

        public static final int cropImageView = 2131362092;

        public static final int crop_image_menu_crop = 2131362093;

        public static final int defaultHuashuView = 2131362152;

        public static final int defaultView = 2131362154;

        public static final int done_icon = 2131362187;

        public static final int done_text = 2131362188;

        public static final int emojiGroupRv = 2131362211;

        public static final int entrance_image = 2131362218;

        public static final int entrance_name = 2131362219;

        public static final int entrance_option = 2131362220;

        public static final int entrance_text_icon = 2131362221;

        public static final int et_prefix_setting_key = 2131362224;

        public static final int et_prefix_setting_value = 2131362225;

        public static final int flower_type_disabled = 2131362260;

        public static final int flower_type_flowervine = 2131362261;

        public static final int flower_type_fog = 2131362262;

        public static final int flower_type_grass = 2131362263;

        public static final int flower_type_grminate = 2131362264;

        public static final int flower_type_mars = 2131362265;

        public static final int flower_type_messy = 2131362266;

        public static final int flower_type_prohibitaccess = 2131362267;

        public static final int flower_type_wind = 2131362268;

        public static final int fullDisplayKeyboardFragment = 2131362276;

        public static final int gv_item = 2131362322;

        public static final int handwritingSettingsFragment = 2131362343;

        public static final int hiBack = 2131362345;

        public static final int hiClear = 2131362346;

        public static final int hiSend = 2131362347;

        public static final int hiView = 2131362348;

        public static final int hint_text = 2131362351;

        public static final int huashuClear = 2131362358;

        public static final int huashuDel = 2131362359;

        public static final int huashuList = 2131362360;

        public static final int huashuScroll = 2131362362;

        public static final int huashuSend = 2131362363;

        public static final int huashuType = 2131362364;

        public static final int huashu_type_button = 2131362365;

        public static final int ib_holder_one_hand_left = 2131362369;

        public static final int ib_holder_one_hand_none = 2131362370;

        public static final int ic_flip_24 = 2131362371;

        public static final int ic_flip_24_horizontally = 2131362372;

        public static final int ic_flip_24_vertically = 2131362373;

        public static final int ic_rotate_left_24 = 2131362374;

        public static final int ic_rotate_right_24 = 2131362375;

        public static final int img_premium_flag = 2131362399;

        public static final int inputSettingsFragment = 2131362414;

        public static final int inputView = 2131362415;

        public static final int iv_keyboard_height_Top = 2131362431;

        public static final int iv_keyboard_holder = 2131362432;

        public static final int iv_keyboard_move = 2131362433;

        public static final int iv_symbols_emoji_type_delete = 2131362441;

        public static final int iv_symbols_emoji_type_return = 2131362442;

        public static final int kb_custom_toast = 2131362447;

        public static final int kb_custom_toast_text = 2131362448;

        public static final int keyboardFeedbackFragment = 2131362449;

        public static final int keyboardSettingFragment = 2131362450;

        public static final int ll_input_keyboard_container = 2131362505;

        public static final int ll_keyboard_height_reset = 2131362506;

        public static final int ll_keyboard_height_sure = 2131362507;

        public static final int ll_skb_holder_layout_left = 2131362509;

        public static final int ll_skb_holder_layout_right = 2131362510;

        public static final int ll_symbols_emoji_type_item = 2131362511;

        public static final int memberView = 2131362572;

        public static final int member_buy = 2131362573;

        public static final int member_title = 2131362574;

        public static final int memberships_layout = 2131362575;

        public static final int message_text = 2131362579;

        public static final int nav_host_fragment = 2131362618;

        public static final int next_button = 2131362631;

        public static final int otherSettingsFragment = 2131362663;

        public static final int pasteCloseButton = 2131362679;

        public static final int pasteText = 2131362680;

        public static final int prev_button = 2131362704;

        public static final int privacyPolicyFragment = 2131362707;

        public static final int privacy_text_descrition = 2131362708;

        public static final int privacy_text_title = 2131362709;

        public static final int prodcut_discount = 2131362710;

        public static final int prodcut_name = 2131362711;

        public static final int prodcut_price = 2131362712;

        public static final int prodcut_save = 2131362713;

        public static final int rv_prefix = 2131362786;

        public static final int searchButton = 2131362799;

        public static final int searchEditText = 2131362800;

        public static final int searchGuideButton = 2131362801;

        public static final int searchIcon = 2131362802;

        public static final int searchPasteButton = 2131362803;

        public static final int searchPreedit = 2131362804;

        public static final int searchProgressBar = 2131362805;

        public static final int searchProgressText = 2131362806;

        public static final int searchRecyclerView = 2131362807;

        public static final int send = 2131362827;

        public static final int settingsFragment = 2131362832;

        public static final int sidebarSymbolFragment = 2131362860;

        public static final int skb_input_keyboard_view = 2131362863;

        public static final int styleList = 2131362904;

        public static final int styleScroll = 2131362905;

        public static final int swipe_content = 2131362911;

        public static final int swipe_left = 2131362912;

        public static final int swipe_right = 2131362913;

        public static final int tab_symbols_emoji_type = 2131362924;

        public static final int textCon = 2131362940;

        public static final int themeFragment = 2131362963;

        public static final int title = 2131362966;

        public static final int toolbar = 2131362974;

        public static final int tv_Sdb = 2131362993;

        public static final int viewpager = 2131363041;

        public static final int vip_icon_copy = 2131363042;

        public static final int vip_overlay = 2131363043;

        public static final int vip_text_user_copy = 2131363044;

        public static final int voiceSettingsFragment = 2131363047;
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_screen_privacy = 2131558429;

        public static final int activity_settings = 2131558430;

        public static final int activity_setup = 2131558431;

        public static final int banghuifu_layout = 2131558435;

        public static final int bangrunse_layout = 2131558436;

        public static final int crop_image_activity = 2131558439;

        public static final int crop_image_view = 2131558440;

        public static final int fragment_setup = 2131558504;

        public static final int huashu_layout = 2131558510;

        public static final int huashu_type_button = 2131558511;

        public static final int layout_ime_keyboard_height_shadow = 2131558536;

        public static final int membership = 2131558616;

        public static final int membership_item = 2131558617;

        public static final int miaoyu_content_list_item = 2131558618;

        public static final int miaoyu_layout = 2131558619;

        public static final int miaoyu_list_item = 2131558620;

        public static final int paste_str_layout = 2131558668;

        public static final int sdk_item_list_alpha_symbol_noraml = 2131558690;

        public static final int sdk_item_pager_symbols_emoji = 2131558691;

        public static final int sdk_item_recyclerview_candidates = 2131558692;

        public static final int sdk_item_recyclerview_candidates_bar = 2131558693;

        public static final int sdk_item_recyclerview_candidates_menu = 2131558694;

        public static final int sdk_item_recyclerview_symbols_emoji = 2131558695;

        public static final int sdk_item_skb_menu_entrance = 2131558696;

        public static final int sdk_skb_container = 2131558697;

        public static final int sdk_skb_holder_layout = 2131558698;

        public static final int sdk_skb_preview = 2131558699;

        public static final int sdk_view_rv_prefix = 2131558700;

        public static final int sdk_view_symbols_emoji_type = 2131558701;

        public static final int search_chat_message = 2131558702;

        public static final int search_guide_layout = 2131558703;

        public static final int search_input_layout = 2131558704;

        public static final int search_main_layout = 2131558705;

        public static final int serach_chat_case = 2131558709;

        public static final int x_recycler_view_item = 2131558728;
    }

    public static final class menu {

        private menu() {
        }

        public static final int clear_clipboard = 2131689472;

        public static final int crop_image_menu = 2131689473;

        public static final int flower_typeface_menu = 2131689474;
    }

    public static final class navigation {

        private navigation() {
        }

        public static final int settings_nav = 2131820544;
    }

    public static final class raw {

        private raw() {
        }

        public static final int privacypolicy = 2131951621;

        public static final int privacypolicyonline = 2131951622;
    }

    public static final class string {

        private string() {
        }

        public static final int EnglishInput = 2132017152;

        public static final int about = 2132017180;

        public static final int add_phrases = 2132017182;

        public static final int add_phrases_input_hint = 2132017183;

        public static final int add_phrases_input_tips = 2132017184;

        public static final int advanced = 2132017185;

        public static final int ai_expert_add_image = 2132017186;

        public static final int ai_expert_done = 2132017187;

        public static final int ai_expert_festival_reminder = 2132017188;

        public static final int ai_expert_generate = 2132017189;

        public static final int ai_expert_input_hint = 2132017190;

        public static final int ai_expert_menu = 2132017191;

        public static final int ai_expert_more = 2132017192;

        public static final int ai_expert_new_chat = 2132017193;

        public static final int ai_expert_title = 2132017194;

        public static final int ai_legacy_entry_settings = 2132017195;

        public static final int ai_legacy_entry_summary = 2132017196;

        public static final int ai_show_legacy_huashu = 2132017197;

        public static final int ai_show_legacy_polish = 2132017198;

        public static final int app_build_timeout_30 = 2132017200;

        public static final int app_build_timeout_60 = 2132017201;

        public static final int app_name = 2132017202;

        public static final int app_version = 2132017203;

        public static final int auto_banghuifu_clipboard = 2132017205;

        public static final int auto_banghuifu_clipboard_summary = 2132017206;

        public static final int banghuifu = 2132017207;

        public static final int banghuifu_setting = 2132017208;

        public static final int bangrunse = 2132017209;

        public static final int brightness = 2132017216;

        public static final int build_git_hash = 2132017217;

        public static final int build_time = 2132017218;

        public static final int build_type = 2132017219;

        public static final int build_type_offline = 2132017220;

        public static final int build_type_online = 2132017221;

        public static final int button_sound_volume = 2132017222;

        public static final int button_vibration_amplitude = 2132017223;

        public static final int cancel = 2132017231;

        public static final int candidate_size_input_setting = 2132017232;

        public static final int capture = 2132017233;

        public static final int changeKeyboard = 2132017234;

        public static final int chinese_association = 2132017238;

        public static final int chinese_input_setting = 2132017239;

        public static final int choose_image = 2132017240;

        public static final int clipboard = 2132017242;

        public static final int clipboard_clear = 2132017243;

        public static final int clipboard_empty_ltip = 2132017244;

        public static final int clipboard_layout_compact_mode = 2132017245;

        public static final int clipboard_layout_mode_flexbox = 2132017246;

        public static final int clipboard_layout_mode_grid = 2132017247;

        public static final int clipboard_layout_mode_list = 2132017248;

        public static final int clipboard_limit = 2132017249;

        public static final int clipboard_listening = 2132017250;

        public static final int clipboard_suggestion = 2132017251;

        public static final int clipboard_suggestion_timeout = 2132017252;

        public static final int configure = 2132017271;

        public static final int confirm_import_user_data = 2132017272;

        public static final int crop_image_menu_crop = 2132017274;

        public static final int dark_keys = 2132017275;

        public static final int dark_mode_theme = 2132017276;

        public static final int dazhaohu = 2132017277;

        public static final int default_ = 2132017609;

        public static final int delete = 2132017610;

        public static final int delete_theme = 2132017612;

        public static final int delete_theme_msg = 2132017613;

        public static final int dialog_tips_title = 2132017615;

        public static final int disable_it = 2132017616;

        public static final int discern_sensitive = 2132017617;

        public static final int done = 2132017618;

        public static final int double_pinyin_abc = 2132017619;

        public static final int double_pinyin_flypy_plus = 2132017620;

        public static final int double_pinyin_mspy = 2132017621;

        public static final int double_pinyin_natural = 2132017622;

        public static final int double_pinyin_schema_mode = 2132017623;

        public static final int double_pinyin_sougou = 2132017624;

        public static final int double_pinyin_ziguang = 2132017625;

        public static final int duplicate_builtin_theme = 2132017626;

        public static final int edit_theme = 2132017627;

        public static final int emoji_input = 2132017628;

        public static final int emoji_setting = 2132017629;

        public static final int emoticons = 2132017630;

        public static final int enable_ime = 2132017631;

        public static final int enable_ime_hint = 2132017632;

        public static final int engish_full_keyboard = 2132017633;

        public static final int exception_user_data_filename = 2132017636;

        public static final int exception_user_data_metadata = 2132017637;

        public static final int export_user_data = 2132017639;

        public static final int feedback = 2132017644;

        public static final int follow_system_day_night_theme = 2132017645;

        public static final int follow_system_day_night_theme_summary = 2132017646;

        public static final int full_display_keyboard = 2132017647;

        public static final int github_repo = 2132017648;

        public static final int go_download_appstore = 2132017649;

        public static final int go_download_gitee = 2132017650;

        public static final int go_download_github = 2132017651;

        public static final int half_width_symbols_tips = 2132017652;

        public static final int half_width_symbols_tips_all = 2132017653;

        public static final int half_width_symbols_tips_none = 2132017654;

        public static final int half_width_symbols_tips_only_used = 2132017655;

        public static final int huashu = 2132017664;

        public static final int huiliao = 2132017665;

        public static final int huiliao_add_persona = 2132017666;

        public static final int huiliao_change_personas = 2132017667;

        public static final int huiliao_input_hint = 2132017668;

        public static final int huiliao_optimize = 2132017669;

        public static final int huiliao_select_scene = 2132017670;

        public static final int ic_flip_24 = 2132017671;

        public static final int ic_flip_24_horizontally = 2132017672;

        public static final int ic_flip_24_vertically = 2132017673;

        public static final int ic_rotate_left_24 = 2132017674;

        public static final int ic_rotate_right_24 = 2132017675;

        public static final int ime_hide_icon = 2132017677;

        public static final int ime_hide_icon_tips = 2132017678;

        public static final int ime_name = 2132017679;

        public static final int ime_name_debug = 2132017680;

        public static final int ime_settings_handwriting = 2132017681;

        public static final int ime_settings_voice = 2132017682;

        public static final int import_error = 2132017683;

        public static final int import_user_data = 2132017684;

        public static final int input_layout_onboarding_skip = 2132017686;

        public static final int input_layout_onboarding_subtitle = 2132017687;

        public static final int input_layout_onboarding_title = 2132017688;

        public static final int input_methods = 2132017689;

        public static final int key_border = 2132017695;

        public static final int key_horizontal_margin = 2132017696;

        public static final int key_radius = 2132017697;

        public static final int key_vertical_margin = 2132017698;

        public static final int keyboard = 2132017699;

        public static final int keyboard_delete_location_top = 2132017700;

        public static final int keyboard_double_input_key = 2132017701;

        public static final int keyboard_feedback = 2132017702;

        public static final int keyboard_flower_typeface = 2132017703;

        public static final int keyboard_font_bold = 2132017704;

        public static final int keyboard_full_display_advanced_tip = 2132017705;

        public static final int keyboard_full_display_key_center = 2132017706;

        public static final int keyboard_full_display_key_left = 2132017707;

        public static final int keyboard_full_display_key_right = 2132017708;

        public static final int keyboard_full_display_normal_tip = 2132017709;

        public static final int keyboard_iv_menu_close = 2132017710;

        public static final int keyboard_key_margin = 2132017711;

        public static final int keyboard_menu_float = 2132017712;

        public static final int keyboard_menu_lock_english = 2132017713;

        public static final int keyboard_mnemonic_show = 2132017714;

        public static final int keyboard_name_cn26 = 2132017715;

        public static final int keyboard_name_hand = 2132017716;

        public static final int keyboard_name_pinyin_lx_17 = 2132017717;

        public static final int keyboard_name_stroke = 2132017718;

        public static final int keyboard_name_t9 = 2132017719;

        public static final int keyboard_one_handed_mod = 2132017720;

        public static final int keyboard_one_handed_mod_left = 2132017721;

        public static final int keyboard_one_handed_mod_right = 2132017722;

        public static final int keyboard_symbol_show = 2132017723;

        public static final int keyboard_symbol_slide_up_long = 2132017724;

        public static final int keyboard_symbol_slide_up_medium = 2132017725;

        public static final int keyboard_symbol_slide_up_mod = 2132017726;

        public static final int keyboard_symbol_slide_up_short = 2132017727;

        public static final int keyboard_theme_night = 2132017728;

        public static final int keypopup_input_settings = 2132017729;

        public static final int license = 2132017768;

        public static final int light_mode_theme = 2132017769;

        public static final int loading = 2132017770;

        public static final int lock_view = 2132017771;

        public static final int long_press_timeout = 2132017772;

        public static final int menu_text_edit = 2132017811;

        public static final int miaoyu = 2132017812;

        public static final int model = 2132017813;

        public static final int more = 2132017814;

        public static final int new_theme = 2132017879;

        public static final int next = 2132017880;

        public static final int num_50 = 2132017882;

        public static final int number_400_ms = 2132017883;

        public static final int number_500_ms = 2132017884;

        public static final int offline_tools = 2132017885;

        public static final int paint_thickness = 2132017887;

        public static final int phrase_category_hint = 2132017893;

        public static final int phrase_title_hint = 2132017894;

        public static final int phrases = 2132017895;

        public static final int pick_image_camera = 2132017896;

        public static final int pick_image_chooser_title = 2132017897;

        public static final int pick_image_gallery = 2132017898;

        public static final int please_wait = 2132017899;

        public static final int prev = 2132017901;

        public static final int privacy_policy = 2132017902;

        public static final int qinmidu = 2132017905;

        public static final int recrop_image = 2132017906;

        public static final int redo = 2132017907;

        public static final int renshepaixu = 2132017908;

        public static final int rensheshichang = 2132017909;

        public static final int reset = 2132017910;

        public static final int restart_channel = 2132017911;

        public static final int restart_notify_msg = 2132017912;

        public static final int return_input_keyboard = 2132017913;

        public static final int save = 2132017914;

        public static final int sdk_version = 2132017915;

        public static final int search = 2132017916;

        public static final int search_english_cell = 2132017917;

        public static final int select_ime = 2132017923;

        public static final int select_ime_hint = 2132017924;

        public static final int selection_actions = 2132017925;

        public static final int setting_ime_input = 2132017926;

        public static final int setting_ime_keyboard = 2132017927;

        public static final int setting_ime_keyboard_height = 2132017928;

        public static final int setting_ime_keyboard_height_reset = 2132017929;

        public static final int setting_ime_keyboard_height_sure = 2132017930;

        public static final int setting_ime_keyboard_show = 2132017931;

        public static final int setting_ime_other = 2132017932;

        public static final int setting_ime_prefixs = 2132017933;

        public static final int setting_ime_sdk = 2132017934;

        public static final int setting_jian_fan = 2132017935;

        public static final int setup_channel = 2132017936;

        public static final int setup_keyboard = 2132017937;

        public static final int sidebar_symbol_number = 2132017940;

        public static final int sidebar_symbol_pinyin = 2132017941;

        public static final int skb_item_custom = 2132017942;

        public static final int skb_item_settings = 2132017943;

        public static final int skb_prefix_commit_tips = 2132017944;

        public static final int skb_prefix_show_tips = 2132017945;

        public static final int skb_prefix_sort_tips = 2132017946;

        public static final int source_code = 2132017947;

        public static final int space_auto = 2132017948;

        public static final int space_swipe_move_cursor = 2132017949;

        public static final int symbol_pair_input = 2132017954;

        public static final int symbol_setting = 2132017955;

        public static final int system_default = 2132017956;

        public static final int theme = 2132017958;

        public static final int theme_message_follow_system_day_night_mode_enabled = 2132017959;

        public static final int theme_select = 2132017960;

        public static final int translate = 2132017961;

        public static final int translate_input_hint = 2132017962;

        public static final int undo = 2132018010;

        public static final int user_data_imported = 2132018011;

        public static final int version = 2132018014;

        public static final int vip = 2132018015;

        public static final int voice_input = 2132018016;

        public static final int whether_reset_switch_preference = 2132018017;

        public static final int x_recycler_click_load_more = 2132018018;

        public static final int x_recycler_data_empty = 2132018019;

        public static final int x_recycler_load_error = 2132018020;

        public static final int x_recycler_load_more_message = 2132018021;

        public static final int x_recycler_more_not = 2132018022;
    }

    public static final class style {

        private style() {
        }

        public static final int Theme_AppTheme = 2132083317;

        public static final int Theme_CropActivityTheme = 2132083318;

        public static final int Theme_Transparent = 2132083413;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] DialogSeekBarPreference = {
                2130969583, 2130969602, 2130970002, 2130970217, 2130970225
        };

        public static final int DialogSeekBarPreference_max = 0;

        public static final int DialogSeekBarPreference_min = 1;

        public static final int DialogSeekBarPreference_step = 2;

        public static final int DialogSeekBarPreference_unit = 3;

        public static final int DialogSeekBarPreference_useSimpleSummaryProvider = 4;

        public static final int[] SwipeMenuLayout = {
                2130968968, 2130969502, 2130969841
        };

        public static final int SwipeMenuLayout_contentViewId = 0;

        public static final int SwipeMenuLayout_leftViewId = 1;

        public static final int SwipeMenuLayout_rightViewId = 2;
    }

    public static final class xml {

        private xml() {
        }

        public static final int cropper_library_file_paths = 2132279296;
    }
}
