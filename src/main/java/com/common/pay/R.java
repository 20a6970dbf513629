package com.common.pay;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int AlertDialog=0x7f080002;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int settings=0x7f050002;
        public static final int update=0x7f050003;
        public static final int check_update=0x7f050004;
        public static final int download=0x7f050005;
        public static final int install=0x7f050006;
        public static final int result=0x7f050007;
        public static final int launch_preferences=0x7f050008;
        public static final int preference_attributes=0x7f050009;
        public static final int global_preference=0x7f05000a;
        public static final int global_preference_summary=0x7f05000b;
        public static final int remote_call_failed=0x7f05000c;
        public static final int order_mode=0x7f05000d;
        public static final int popup_result=0x7f05000e;
        public static final int result_status_title=0x7f05000f;
        public static final int memo_title=0x7f050010;
        public static final int result_title=0x7f050011;
        public static final int check_result_title=0x7f050012;
        public static final int external_token_title=0x7f050013;
        public static final int trade_number_title=0x7f050014;
        public static final int payPhaseId_title=0x7f050015;
        public static final int taobao_pay=0x7f050016;
        public static final int taobao_add=0x7f050017;
        public static final int taobao_reset=0x7f050018;
        public static final int start_order=0x7f050019;
        public static final int not_null=0x7f05001a;
        public static final int extern_partner=0x7f05001b;
        public static final int content_description_icon=0x7f05001f;
        public static final int refresh=0x7f050020;
        public static final int cancel=0x7f05001e;
        public static final int ensure=0x7f05001d;
        public static final int confirm_title=0x7f05001c;
        public static final int processing=0x7f050021;
        public static final int download_fail=0x7f050022;
        public static final int cancel_install_msp=0x7f050023;
        public static final int cancel_install_alipay=0x7f050024;
        public static final int redo=0x7f050025;
        public static final int install_msp=0x7f050026;
        public static final int install_alipay=0x7f050027;
    }
    public static final class array {
        public static final int launch_list_entries=0x7f070000;
    }
    public static final class color {
        public static final int background_color=0x7f060000;
        public static final int text_color=0x7f060001;
        public static final int TextColorBlack=0x7f060002;
        public static final int TextColorWhite=0x7f060003;
        public static final int TextColorGray=0x7f060004;
        public static final int ToastBgColor=0x7f060005;
        public static final int btnColor=0x7f060006;
        public static final int textColorforItemTitle=0x7f060007;
        public static final int secondbtntextColor=0x7f060008;
        public static final int textColorforCheckBox=0x7f060009;
        public static final int bgColor=0x7f06000a;
        public static final int downLoadTextNomal=0x7f06000b;
        public static final int downLoadTextPressed=0x7f06000c;
        public static final int downLoadBackNomal=0x7f06000d;
        public static final int downLoadBackFocus=0x7f06000e;
        public static final int downLoadBackPressed=0x7f06000f;
        public static final int dialog_tiltle_blue=0x7f060010;
    }
    public static final class drawable {
        public static final int msp_icon=0x7f020035;
        public static final int ic_launcher=0x7f020029;
        public static final int title=0x7f020047;
        public static final int title_background=0x7f020048;
        public static final int dialog_bg_click=0x7f020019;
        public static final int dialog_bg_normal=0x7f02001a;
        public static final int dialog_button_colorlist=0x7f02001b;
        public static final int dialog_button_submit=0x7f02001c;
        public static final int dialog_cut_line=0x7f02001d;
        public static final int dialog_split_h=0x7f02001e;
        public static final int dialog_split_v=0x7f02001f;
        public static final int dialogs_bg=0x7f020020;
        public static final int line=0x7f02002c;
        public static final int popup_bg=0x7f020036;
        public static final int refresh=0x7f020037;
        public static final int refresh_button=0x7f020038;
        public static final int refresh_push=0x7f020039;
        public static final int stroke=0x7f020040;
        public static final int tab_1=0x7f020043;
        public static final int tab_2=0x7f020044;
        public static final int tab_3=0x7f020045;
        public static final int tab_card=0x7f020046;
        public static final int title_bg=0x7f020049;
        public static final int title_logo=0x7f02004a;
        public static final int btn_close=0x7f020006;
        public static final int btn_close_normal=0x7f020007;
        public static final int btn_close_pressed=0x7f020008;
        public static final int checkbox_button=0x7f020015;
        public static final int checkbox_checked=0x7f020016;
        public static final int checkbox_not_checked=0x7f020017;
    }
    public static final class anim {
        public static final int alpha_in=0x7f040000;
        public static final int alpha_out=0x7f040001;
    }
    public static final class layout {
        public static final int uupay=0x7f03000f;
        public static final int alipay=0x7f030004;
        public static final int dialog_alert=0x7f030007;
        public static final int external_partner=0x7f030008;
        public static final int gap=0x7f03000a;
        public static final int title=0x7f03000e;
        public static final int alipay_title=0x7f030005;
        public static final int product_item=0x7f03000c;
    }
    public static final class id {
        public static final int left_button=0x7f090019;
        public static final int right_button=0x7f09001b;
        public static final int btn_refresh=0x7f090011;
        public static final int list_view=0x7f09001c;
        public static final int subject=0x7f090026;
        public static final int body=0x7f090028;
        public static final int price=0x7f090027;
        public static final int icon=0x7f090030;
        public static final int title_bar=0x7f09002f;
        public static final int title=0x7f090031;
        public static final int mainView=0x7f09000e;
        public static final int webView=0x7f09000f;
        public static final int AlipayTitle=0x7f090010;
        public static final int dialog_button_group=0x7f090018;
        public static final int dialog_content_view=0x7f090017;
        public static final int dialog_divider=0x7f090015;
        public static final int dialog_message=0x7f090016;
        public static final int dialog_title=0x7f090014;
        public static final int dialog_split_v=0x7f09001a;
        public static final int prodect_name=0x7f090032;
        public static final int prodect_phon_type=0x7f090033;
        public static final int prodect_dis=0x7f090039;
        public static final int prodect_phon=0x7f090038;
        public static final int prodect_amount=0x7f090034;
        public static final int layout_phone_chose=0x7f090035;
        public static final int uupay_sim1=0x7f090036;
        public static final int uupay_sim2=0x7f090037;
        public static final int prodect_ok=0x7f09003a;
        public static final int prodect_cancel=0x7f09003b;
    }
}
