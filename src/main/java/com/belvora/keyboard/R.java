package com.belvora.keyboard;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int green = 2131099762;
        public static final int grep = 2131099763;
        public static final int purple_200 = 2131100505;
        public static final int purple_300 = 2131100506;
        public static final int purple_500 = 2131100507;
        public static final int purple_700 = 2131100508;
        public static final int teal_200 = 2131100523;
        public static final int teal_700 = 2131100524;
        public static final int white = 2131100537;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ait_bg = 2131230850;
        public static final int bg_chat_floating = 2131230854;
        public static final int bg_image_rounded = 2131230855;
        public static final int btn_bg = 2131230857;
        public static final int button_gray_style = 2131230866;
        public static final int button_green_style = 2131230867;
        public static final int button_hi_style = 2131230868;
        public static final int button_red_style = 2131230869;
        public static final int buy_bg = 2131230870;
        public static final int discount_background = 2131230993;
        public static final int edit_bg = 2131230994;
        public static final int frame_animation = 2131230995;
        public static final int get_bg = 2131230996;
        public static final int gif = 2131230997;
        public static final int gif2 = 2131230998;
        public static final int grid_bg = 2131231001;
        public static final int grid_item_bg = 2131231002;
        public static final int grid_item_bg2 = 2131231003;
        public static final int huashu_type_button_background = 2131231011;
        public static final int ic_hands = 2131231033;
        public static final int ic_input_tips_bg = 2131231039;
        public static final int ic_switch_off = 2131231114;
        public static final int ic_switch_on = 2131231115;
        public static final int list_bg = 2131231225;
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
        public static final int login_bg = 2131231239;
        public static final int logo = 2131231240;
        public static final int main_bg = 2131231252;
        public static final int member_bg = 2131231263;
        public static final int member_close = 2131231264;
        public static final int paste_bg = 2131231319;
        public static final int rounded_corner = 2131231323;
        public static final int selection_indicator = 2131231346;
        public static final int shitu_answer_rounded = 2131231355;
        public static final int shitu_bg = 2131231356;
        public static final int shitu_chidoudou = 2131231357;
        public static final int shitu_close = 2131231358;
        public static final int shitu_copy_btn = 2131231359;
        public static final int shitu_main_bg = 2131231360;
        public static final int shitu_member_bg = 2131231361;
        public static final int shitu_member_header = 2131231362;
        public static final int shitu_member_remark = 2131231363;
        public static final int shitu_member_unselect = 2131231364;
        public static final int shitu_scan_line = 2131231365;
        public static final int shitu_setting = 2131231366;
        public static final int shitu_style_btn = 2131231367;
        public static final int shitu_text_loading = 2131231368;
        public static final int slider_background = 2131231398;
        public static final int style_tag_bg = 2131231399;
        public static final int switch_background = 2131231400;
        public static final int switch_bg = 2131231401;
        public static final int tag_bg = 2131231402;
        public static final int toast_bg = 2131231405;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int category_list_item = 2131558437;
        public static final int content_list_item = 2131558438;
        public static final int custom_toast = 2131558442;
        public static final int float_custom = 2131558503;
        public static final int grid_item = 2131558505;
        public static final int huashu_type_button = 2131558511;
        public static final int key_grid_item = 2131558533;
        public static final int keyboard_global = 2131558534;
        public static final int layout = 2131558535;
        public static final int list_item2 = 2131558596;
        public static final int membership_item = 2131558617;
        public static final int permission_toast = 2131558669;
        public static final int shitu = 2131558710;
        public static final int shitu_deep = 2131558711;
        public static final int shitu_member = 2131558712;
        public static final int shitu_messages = 2131558713;
        public static final int toast = 2131558716;

        private layout() {
        }
    }

    public static final class anim {
        public static final int anim_circle_rotate = 2130771980;
        public static final int scale_animation = 2130772041;

        private anim() {
        }
    }

    public static final class id {
        public static final int List_copy = 2131361804;
        public static final int aiGetB = 2131361907;
        public static final int aiL = 2131361908;
        public static final int aiT = 2131361909;
        public static final int avatar = 2131361931;
        public static final int back = 2131361933;
        public static final int balance_num = 2131361938;
        public static final int base_view = 2131361953;
        public static final int category = 2131362014;
        public static final int categoryItem = 2131362015;
        public static final int categoryListView = 2131362016;
        public static final int change_bar = 2131362030;
        public static final int change_float = 2131362031;
        public static final int change_input = 2131362032;
        public static final int change_search = 2131362033;
        public static final int clear = 2131362045;
        public static final int clearButton = 2131362046;
        public static final int close_btn = 2131362055;
        public static final int close_button = 2131362056;
        public static final int conListView = 2131362062;
        public static final int copy = 2131362083;
        public static final int copyText = 2131362084;
        public static final int customToast = 2131362099;
        public static final int deep_area = 2131362146;
        public static final int deep_button = 2131362147;
        public static final int deep_content = 2131362148;
        public static final int deep_line = 2131362149;
        public static final int deep_loading_animation = 2131362150;
        public static final int deep_seek = 2131362151;
        public static final int defaultView = 2131362154;
        public static final int editL = 2131362204;
        public static final int editL2 = 2131362205;
        public static final int editText = 2131362206;
        public static final int float_icon = 2131362254;
        public static final int float_icon_warp = 2131362255;
        public static final int float_shitu_member = 2131362256;
        public static final int floating_container = 2131362258;
        public static final int floating_deep = 2131362259;
        public static final int gif = 2131362283;
        public static final int gridL = 2131362289;
        public static final int grid_item = 2131362291;
        public static final int grid_item_label = 2131362292;
        public static final int hiBack = 2131362345;
        public static final int hiClear = 2131362346;
        public static final int hiSend = 2131362347;
        public static final int hiView = 2131362348;
        public static final int huashuClear = 2131362358;
        public static final int huashuDel = 2131362359;
        public static final int huashuPage = 2131362361;
        public static final int huashuSend = 2131362363;
        public static final int huashuType = 2131362364;
        public static final int huashu_type_button = 2131362365;
        public static final int icon_manage = 2131362379;
        public static final int imageView = 2131362386;
        public static final int image_ad = 2131362387;
        public static final int image_preview = 2131362393;
        public static final int indicatorLayout = 2131362405;
        public static final int item_name = 2131362421;
        public static final int iv_hands = 2131362430;
        public static final int jietu_fenxi = 2131362444;
        public static final int leftGuide = 2131362490;
        public static final int linear = 2131362497;
        public static final int listView = 2131362499;
        public static final int loading_animation = 2131362514;
        public static final int loginB = 2131362517;
        public static final int loginL = 2131362518;
        public static final int logo = 2131362519;
        public static final int love = 2131362521;
        public static final int love_img = 2131362522;
        public static final int love_text = 2131362523;
        public static final int manage_text = 2131362530;
        public static final int memberView = 2131362572;
        public static final int member_buy = 2131362573;
        public static final int memberships_layout = 2131362575;
        public static final int memu = 2131362576;
        public static final int message_text_view = 2131362580;
        public static final int optionCenter = 2131362660;
        public static final int optionLeft = 2131362661;
        public static final int optionRight = 2131362662;
        public static final int pasteB = 2131362678;
        public static final int prodcut_discount = 2131362710;
        public static final int prodcut_name = 2131362711;
        public static final int prodcut_price = 2131362712;
        public static final int prodcut_save = 2131362713;
        public static final int qie = 2131362750;
        public static final int reason_content = 2131362757;
        public static final int recycler_view = 2131362760;
        public static final int refresh = 2131362761;
        public static final int refresh_listView = 2131362762;
        public static final int rightGuide = 2131362767;
        public static final int scan_line = 2131362792;
        public static final int scrollView = 2131362797;
        public static final int send = 2131362827;
        public static final int set = 2131362830;
        public static final int shituIndicatorLayout = 2131362835;
        public static final int shituToast = 2131362836;
        public static final int shituViewPage = 2131362837;
        public static final int shitu_btn_copy = 2131362838;
        public static final int shitu_image = 2131362839;
        public static final int shitu_jiexi_loading = 2131362840;
        public static final int shitu_jiexi_loading_gif = 2131362841;
        public static final int shitu_loading_text = 2131362842;
        public static final int shitu_member_header = 2131362843;
        public static final int shitu_memberships_layout = 2131362844;
        public static final int shitu_messages = 2131362845;
        public static final int shitu_replay_text = 2131362846;
        public static final int slider = 2131362868;
        public static final int space = 2131362876;
        public static final int swith = 2131362915;
        public static final int textCon = 2131362940;
        public static final int text_content = 2131362949;
        public static final int text_username = 2131362955;
        public static final int title = 2131362966;
        public static final int toastT = 2131362972;
        public static final int tv_des = 2131363002;
        public static final int viewPage = 2131363034;

        private id() {
        }
    }

    public static final class mipmap {
        public static final int ai = 2131755008;
        public static final int chat = 2131755009;
        public static final int clear = 2131755010;
        public static final int delete = 2131755020;
        public static final int fuli = 2131755021;
        public static final int gender1 = 2131755022;
        public static final int gender2 = 2131755023;
        public static final int get = 2131755024;
        public static final int jieri2 = 2131755029;
        public static final int key_back = 2131755030;
        public static final int key_hi = 2131755031;
        public static final int key_huashu = 2131755032;
        public static final int key_logo = 2131755033;
        public static final int key_love = 2131755034;
        public static final int key_menu = 2131755035;
        public static final int key_qie = 2131755036;
        public static final int key_search = 2131755037;
        public static final int key_set = 2131755038;
        public static final int key_set1 = 2131755039;
        public static final int refresh = 2131755040;
        public static final int suoxiao = 2131755041;
        public static final int text_back = 2131755042;

        private mipmap() {
        }
    }

    public static final class style {
        public static final int ActivityTranslucent = 2132082690;
        public static final int Theme_Transparent = 2132083413;
        public static final int TransparentTheme = 2132083530;

        private style() {
        }
    }

    public static final class xml {
        public static final int method = 2132279299;

        private xml() {
        }
    }
}
