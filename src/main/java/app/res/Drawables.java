/*
 * Maps drawable names to int identifiers, one public static final int per name. All values share
 * the high half 0x7f08 and rise in declaration order without repeats. Fields with inline values
 * are compile-time constants that get copied into the classes reading them. The 46 blank finals
 * are filled by the static block at the end, so readers load them from this class and trigger its
 * one-time initialization. The class has no methods and no mutable state. The only order that
 * matters is that the static block finishes before those fields are read, which class
 * initialization ensures.
 */
package app.res;

/**
 * Only static fields, so the class is a namespace. A changed inline value reaches other classes
 * only when they are recompiled, while a changed static-block value is seen as soon as this class
 * is.
 */
public final class Drawables {
    /**
     * Blank final, first of the static-block group. With the inline value on the next line it
     * starts a run that climbs by one from 0x7f080011 to 0x7f080066, with no value skipped.
     */
    public static final int abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material = 0x7f080012;
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    /**
     * The numbered frames here and below keep their inline values. The matching selector fields
     * around them, such as abc_btn_check_material, get theirs in the static block, so only the
     * latter trigger class initialization when read.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080016;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080017;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08001c;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08001d;
    /**
     * The two switch frames, 0x7f08001e and 0x7f08001f, close the gap between the radio frames and
     * abc_cab_background_internal_bg's static 0x7f080020.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001e;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001f;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = 0x7f080023;
    /**
     * Cannot be used as a switch case label or annotation element value, because it is not a
     * constant expression. The inline abc_control_background_material above it can be.
     */
    public static final int abc_dialog_material_background;
    public static final int abc_edit_text_material;
    public static final int abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080027;
    public static final int abc_ic_clear_material = 0x7f080028;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = 0x7f08002a;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = 0x7f08002d;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = 0x7f080031;
    public static final int abc_ic_star_black_16dp = 0x7f080032;
    public static final int abc_ic_star_black_36dp = 0x7f080033;
    public static final int abc_ic_star_black_48dp = 0x7f080034;
    public static final int abc_ic_star_half_black_16dp = 0x7f080035;
    public static final int abc_ic_star_half_black_36dp = 0x7f080036;
    public static final int abc_ic_star_half_black_48dp = 0x7f080037;
    public static final int abc_ic_voice_search_api_material = 0x7f080038;
    public static final int abc_item_background_holo_dark = 0x7f080039;
    public static final int abc_item_background_holo_light = 0x7f08003a;
    public static final int abc_list_divider_material = 0x7f08003b;
    /**
     * Its static value 0x7f08003c sits between the inline 0x7f08003b and 0x7f08003d. Moving it
     * inline would keep the same number but make it a copied constant again.
     */
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = 0x7f08003d;
    public static final int abc_list_longpressed_holo = 0x7f08003e;
    public static final int abc_list_pressed_holo_dark = 0x7f08003f;
    public static final int abc_list_pressed_holo_light = 0x7f080040;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080041;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080042;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080043;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080044;
    public static final int abc_list_selector_holo_dark = 0x7f080045;
    public static final int abc_list_selector_holo_light = 0x7f080046;
    /**
     * Worked value: its static-block value 0x7f080047 is 0x7f080000 + 0x47, which is 2131230720 +
     * 71 = 2131230791. Every value here stays positive, because the top byte is 0x7f.
     */
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08004c;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08004d;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08004e;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08004f;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080050;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080059;
    /**
     * Starts seven consecutive static values, 0x7f08005a through 0x7f080060, shared by the cursor
     * and the six selection handles in dark and light variants.
     */
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * The last inline value of the abc_ run, 0x7f080066. The btn_ fields that follow jump to
     * 0x7f08007a, so no field here holds 0x7f080067 through 0x7f080079.
     */
    public static final int abc_vector_test = 0x7f080066;
    public static final int btn_checkbox_checked_mtrl = 0x7f08007a;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08007b;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f08007c;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007d;
    public static final int btn_radio_off_mtrl = 0x7f08007e;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08007f;
    public static final int btn_radio_on_mtrl = 0x7f080080;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080081;
    /**
     * The values jump from 0x7f080081 to 0x7f0800f2. From here they run by one through 0x7f0800fd
     * for the notification group.
     */
    public static final int notification_action_background = 0x7f0800f2;
    public static final int notification_bg = 0x7f0800f3;
    public static final int notification_bg_low = 0x7f0800f4;
    public static final int notification_bg_low_normal = 0x7f0800f5;
    public static final int notification_bg_low_pressed = 0x7f0800f6;
    public static final int notification_bg_normal = 0x7f0800f7;
    public static final int notification_bg_normal_pressed = 0x7f0800f8;
    public static final int notification_icon_background = 0x7f0800f9;
    public static final int notification_template_icon_bg = 0x7f0800fa;
    public static final int notification_template_icon_low_bg = 0x7f0800fb;
    public static final int notification_tile_bg = 0x7f0800fc;
    public static final int notify_panel_notification_icon_bg = 0x7f0800fd;
    /**
     * Resumes at 0x7f080106 after 0x7f0800fd. Any field added in a gap must pick an unused value,
     * since duplicates could not be told apart by value.
     */
    public static final int tooltip_frame_dark = 0x7f080106;
    public static final int tooltip_frame_light = 0x7f080107;

    // Assigned here rather than inline so these are not compile-time constants.
    static {
        // Runs once, in textual order, at Drawables' first initialization. It assigns each blank
        // final exactly once, as the compiler requires. Deleting a line, or assigning a field
        // twice, stops compilation.
        abc_ab_share_pack_mtrl_alpha = 0x7f080011;
        abc_btn_borderless_material = 0x7f080013;
        abc_btn_check_material = 0x7f080014;
        abc_btn_check_material_anim = 0x7f080015;
        abc_btn_colored_material = 0x7f080018;
        abc_btn_default_mtrl_shape = 0x7f080019;
        abc_btn_radio_material = 0x7f08001a;
        abc_btn_radio_material_anim = 0x7f08001b;
        abc_cab_background_internal_bg = 0x7f080020;
        abc_cab_background_top_material = 0x7f080021;
        abc_cab_background_top_mtrl_alpha = 0x7f080022;
        abc_dialog_material_background = 0x7f080024;
        abc_edit_text_material = 0x7f080025;
        abc_ic_ab_back_material = 0x7f080026;
        abc_ic_commit_search_api_mtrl_alpha = 0x7f080029;
        abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002b;
        abc_ic_menu_cut_mtrl_alpha = 0x7f08002c;
        abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002e;
        abc_ic_menu_selectall_mtrl_alpha = 0x7f08002f;
        abc_ic_menu_share_mtrl_alpha = 0x7f080030;
        abc_list_divider_mtrl_alpha = 0x7f08003c;
        // The two mult values, 0x7f080047 and 0x7f080048, continue directly into the three rating
        // bar values 0x7f080049 to 0x7f08004b.
        abc_menu_hardkey_panel_mtrl_mult = 0x7f080047;
        abc_popup_background_mtrl_mult = 0x7f080048;
        abc_ratingbar_indicator_material = 0x7f080049;
        abc_ratingbar_material = 0x7f08004a;
        abc_ratingbar_small_material = 0x7f08004b;
        abc_seekbar_thumb_material = 0x7f080051;
        abc_seekbar_tick_mark_material = 0x7f080052;
        abc_seekbar_track_material = 0x7f080053;
        abc_spinner_mtrl_am_alpha = 0x7f080054;
        abc_spinner_textfield_background_material = 0x7f080055;
        abc_switch_thumb_material = 0x7f080056;
        abc_switch_track_mtrl_alpha = 0x7f080057;
        abc_tab_indicator_material = 0x7f080058;
        abc_text_cursor_material = 0x7f08005a;
        // The handle values alternate dark then light for left, middle and right. That gives
        // 0x7f08005b to 0x7f080060 in pairs.
        abc_text_select_handle_left_mtrl_dark = 0x7f08005b;
        abc_text_select_handle_left_mtrl_light = 0x7f08005c;
        abc_text_select_handle_middle_mtrl_dark = 0x7f08005d;
        abc_text_select_handle_middle_mtrl_light = 0x7f08005e;
        abc_text_select_handle_right_mtrl_dark = 0x7f08005f;
        abc_text_select_handle_right_mtrl_light = 0x7f080060;
        abc_textfield_activated_mtrl_alpha = 0x7f080061;
        abc_textfield_default_mtrl_alpha = 0x7f080062;
        abc_textfield_search_activated_mtrl_alpha = 0x7f080063;
        abc_textfield_search_default_mtrl_alpha = 0x7f080064;
        // Final assignment, 0x7f080065, which sits one below the inline abc_vector_test value
        // 0x7f080066.
        abc_textfield_search_material = 0x7f080065;
    }
}
