package com.velravik.umeng;

public final class R {
    public static final class anim {
        public static final int umeng_fb_slide_in_from_left = 2130968578;
        public static final int umeng_fb_slide_in_from_right = 2130968579;
        public static final int umeng_fb_slide_out_from_left = 2130968580;
        public static final int umeng_fb_slide_out_from_right = 2130968581;
    }

    public static final class color {
        public static final int umeng_fb_color_btn_normal = 2131165185;
        public static final int umeng_fb_color_btn_pressed = 2131165184;
    }

    public static final class drawable {
        public static final int umeng_back_button = 2130837713;
        public static final int umeng_common_gradient_green = 2130837714;
        public static final int umeng_common_gradient_orange = 2130837715;
        public static final int umeng_common_gradient_red = 2130837716;
        public static final int umeng_fb_arrow_right = 2130837717;
        public static final int umeng_fb_back_normal = 2130837718;
        public static final int umeng_fb_back_selected = 2130837719;
        public static final int umeng_fb_back_selector = 2130837720;
        public static final int umeng_fb_bar_bg = 2130837721;
        public static final int umeng_fb_btn_bg_selector = 2130837722;
        public static final int umeng_fb_conversation_bg = 2130837723;
        public static final int umeng_fb_gradient_green = 2130837724;
        public static final int umeng_fb_gradient_orange = 2130837725;
        public static final int umeng_fb_gray_frame = 2130837726;
        public static final int umeng_fb_list_item = 2130837727;
        public static final int umeng_fb_list_item_pressed = 2130837728;
        public static final int umeng_fb_list_item_selector = 2130837729;
        public static final int umeng_fb_logo = 2130837730;
        public static final int umeng_fb_point_new = 2130837731;
        public static final int umeng_fb_point_normal = 2130837732;
        public static final int umeng_fb_reply_left_bg = 2130837733;
        public static final int umeng_fb_reply_right_bg = 2130837734;
        public static final int umeng_fb_see_list_normal = 2130837735;
        public static final int umeng_fb_see_list_pressed = 2130837736;
        public static final int umeng_fb_see_list_selector = 2130837737;
        public static final int umeng_fb_statusbar_icon = 2130837738;
        public static final int umeng_fb_submit_selector = 2130837739;
        public static final int umeng_fb_tick_normal = 2130837740;
        public static final int umeng_fb_tick_selected = 2130837741;
        public static final int umeng_fb_tick_selector = 2130837742;
        public static final int umeng_fb_top_banner = 2130837743;
        public static final int umeng_fb_user_bubble = 2130837744;
        public static final int umeng_fb_write_normal = 2130837745;
        public static final int umeng_fb_write_pressed = 2130837746;
        public static final int umeng_fb_write_selector = 2130837747;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837748;
        public static final int umeng_update_btn_check_off_holo_light = 2130837749;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837750;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837751;
        public static final int umeng_update_btn_check_on_holo_light = 2130837752;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837753;
        public static final int umeng_update_button_cancel_bg_focused = 2130837754;
        public static final int umeng_update_button_cancel_bg_normal = 2130837755;
        public static final int umeng_update_button_cancel_bg_selector = 2130837756;
        public static final int umeng_update_button_cancel_bg_tap = 2130837757;
        public static final int umeng_update_button_check_selector = 2130837758;
        public static final int umeng_update_button_close_bg_selector = 2130837759;
        public static final int umeng_update_button_ok_bg_focused = 2130837760;
        public static final int umeng_update_button_ok_bg_normal = 2130837761;
        public static final int umeng_update_button_ok_bg_selector = 2130837762;
        public static final int umeng_update_button_ok_bg_tap = 2130837763;
        public static final int umeng_update_close_bg_normal = 2130837764;
        public static final int umeng_update_close_bg_tap = 2130837765;
        public static final int umeng_update_dialog_bg = 2130837766;
        public static final int umeng_update_title_bg = 2130837767;
        public static final int umeng_update_wifi_disable = 2130837768;
    }

    public static final class id {
        public static final int umeng_common_icon_view = 2131231080;
        public static final int umeng_common_notification = 2131231084;
        public static final int umeng_common_notification_controller = 2131231081;
        public static final int umeng_common_progress_bar = 2131231087;
        public static final int umeng_common_progress_text = 2131231086;
        public static final int umeng_common_rich_notification_cancel = 2131231083;
        public static final int umeng_common_rich_notification_continue = 2131231082;
        public static final int umeng_common_title = 2131231085;
        public static final int umeng_fb_back = 2131231089;
        public static final int umeng_fb_back_image = 2131231094;
        public static final int umeng_fb_contact_header = 2131231088;
        public static final int umeng_fb_contact_info = 2131231091;
        public static final int umeng_fb_contact_update_at = 2131231092;
        public static final int umeng_fb_conversation_contact_entry = 2131231095;
        public static final int umeng_fb_conversation_header = 2131231093;
        public static final int umeng_fb_conversation_list_wrapper = 2131231096;
        public static final int umeng_fb_conversation_umeng_logo = 2131231101;
        public static final int umeng_fb_list_reply_header = 2131231102;
        public static final int umeng_fb_reply_content = 2131231100;
        public static final int umeng_fb_reply_content_wrapper = 2131231098;
        public static final int umeng_fb_reply_date = 2131231103;
        public static final int umeng_fb_reply_list = 2131231097;
        public static final int umeng_fb_save = 2131231090;
        public static final int umeng_fb_send = 2131231099;
        public static final int umeng_update_content = 2131231106;
        public static final int umeng_update_id_cancel = 2131231109;
        public static final int umeng_update_id_check = 2131231107;
        public static final int umeng_update_id_close = 2131231105;
        public static final int umeng_update_id_ignore = 2131231110;
        public static final int umeng_update_id_ok = 2131231108;
        public static final int umeng_update_wifi_indicator = 2131231104;
    }

    public static final class layout {
        public static final int umeng_common_download_notification = 2130903133;
        public static final int umeng_fb_activity_contact = 2130903134;
        public static final int umeng_fb_activity_conversation = 2130903135;
        public static final int umeng_fb_list_header = 2130903136;
        public static final int umeng_fb_list_item = 2130903137;
        public static final int umeng_fb_new_reply_alert_dialog = 2130903138;
        public static final int umeng_update_dialog = 2130903139;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131099685;
        public static final int UMBreak_Network = 2131099677;
        public static final int UMDialog_InstallAPK = 2131099689;
        public static final int UMGprsCondition = 2131099683;
        public static final int UMIgnore = 2131099687;
        public static final int UMNewVersion = 2131099679;
        public static final int UMNotNow = 2131099686;
        public static final int UMTargetSize = 2131099682;
        public static final int UMToast_IsUpdating = 2131099688;
        public static final int UMUpdateCheck = 2131099690;
        public static final int UMUpdateContent = 2131099680;
        public static final int UMUpdateNow = 2131099684;
        public static final int UMUpdateSize = 2131099681;
        public static final int UMUpdateTitle = 2131099678;
        public static final int umeng_common_action_cancel = 2131099652;
        public static final int umeng_common_action_continue = 2131099651;
        public static final int umeng_common_action_info_exist = 2131099648;
        public static final int umeng_common_action_pause = 2131099650;
        public static final int umeng_common_download_failed = 2131099658;
        public static final int umeng_common_download_finish = 2131099659;
        public static final int umeng_common_download_notification_prefix = 2131099653;
        public static final int umeng_common_icon = 2131099662;
        public static final int umeng_common_info_interrupt = 2131099649;
        public static final int umeng_common_network_break_alert = 2131099657;
        public static final int umeng_common_patch_finish = 2131099660;
        public static final int umeng_common_pause_notification_prefix = 2131099654;
        public static final int umeng_common_silent_download_finish = 2131099661;
        public static final int umeng_common_start_download_notification = 2131099655;
        public static final int umeng_common_start_patch_notification = 2131099656;
        public static final int umeng_fb_back = 2131099665;
        public static final int umeng_fb_contact_info = 2131099668;
        public static final int umeng_fb_contact_info_hint = 2131099663;
        public static final int umeng_fb_contact_title = 2131099667;
        public static final int umeng_fb_contact_update_at = 2131099664;
        public static final int umeng_fb_notification_content_formatter_multiple_msg = 2131099676;
        public static final int umeng_fb_notification_content_formatter_single_msg = 2131099675;
        public static final int umeng_fb_notification_ticker_text = 2131099674;
        public static final int umeng_fb_powered_by = 2131099673;
        public static final int umeng_fb_reply_content_default = 2131099671;
        public static final int umeng_fb_reply_content_hint = 2131099669;
        public static final int umeng_fb_reply_date_default = 2131099672;
        public static final int umeng_fb_send = 2131099670;
        public static final int umeng_fb_title = 2131099666;
    }
}
