/*
 * Maps string entry names to fixed int identifiers: crop image actions such as rotate, flip and
 * crop, a title and a missing-permission message for the crop activity, a chooser title for
 * picking an image, and generic labels for menus, search views, toolbars and sharing. Other code
 * reads these static final fields, and none of them changes once the class is initialized.
 */
package com.theartofdev.edmodo.cropper;

public final class R$string {
    /**
     * The six crop menu entries take 2131886206 through 2131886211 in ascending order: crop, flip,
     * flip horizontally, flip vertically, rotate left, then rotate right.
     */
    public static final int crop_image_menu_flip = 2131886207;
    public static final int crop_image_menu_rotate_left = 2131886210;
    public static final int crop_image_menu_rotate_right = 2131886211;
    /**
     * The abc_menu_*_shortcut_label values run from 2131886155 (alt) to 2131886163 (sym),
     * following the alphabetical order of their key names.
     */
    public static final int abc_menu_ctrl_shortcut_label = 2131886156;
    public static final int abc_menu_alt_shortcut_label = 2131886155;
    public static final int abc_menu_enter_shortcut_label = 2131886158;
    public static final int status_bar_notification_info_overflow = 2131886314;
    public static final int search_menu_title = 2131886302;
    public static final int abc_activity_chooser_view_see_all = 2131886151;
    public static final int abc_searchview_description_search = 2131886168;
    public static final int abc_searchview_description_clear = 2131886166;
    public static final int abc_search_hint = 2131886165;
    public static final int abc_action_bar_up_description = 2131886148;
    public static final int abc_action_menu_overflow_description = 2131886149;
    public static final int abc_toolbar_collapse_description = 2131886173;
    public static final int abc_searchview_description_query = 2131886167;
    public static final int abc_searchview_description_submit = 2131886169;
    public static final int abc_searchview_description_voice = 2131886170;
    public static final int crop_image_menu_flip_horizontally = 2131886208;
    public static final int crop_image_menu_flip_vertically = 2131886209;
    public static final int abc_shareactionprovider_share_with_application = 2131886172;
    public static final int abc_shareactionprovider_share_with = 2131886171;
    public static final int abc_capital_off = 2131886153;
    public static final int abc_capital_on = 2131886154;
    public static final int abc_prepend_shortcut_label = 2131886164;
    public static final int abc_menu_meta_shortcut_label = 2131886160;
    public static final int abc_menu_delete_shortcut_label = 2131886157;
    public static final int abc_menu_shift_shortcut_label = 2131886161;
    public static final int abc_menu_sym_shortcut_label = 2131886163;
    public static final int abc_menu_function_shortcut_label = 2131886159;
    public static final int abc_menu_space_shortcut_label = 2131886162;
    public static final int abc_action_bar_home_description = 2131886147;
    public static final int abc_action_mode_done = 2131886150;
    public static final int abc_activitychooserview_choose_application = 2131886152;
    /**
     * These three have no initializer here and are set in the static block, so they are not
     * compile-time constants: other classes read them at run time instead of inlining the value,
     * and that read triggers this class's initialization.
     */
    public static final int crop_image_activity_no_permissions;
    public static final int crop_image_activity_title;
    public static final int crop_image_menu_crop = 2131886206;
    public static final int pick_image_intent_chooser_title;

    static {
        // Each blank final must be assigned exactly once in this block, or the class does not
        // compile.
        crop_image_activity_no_permissions = 2131886204;
        crop_image_activity_title = 2131886205;
        pick_image_intent_chooser_title = 2131886297;
    }
}
