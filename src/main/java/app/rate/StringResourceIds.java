/*
 * Integer ids for string resources: the abc_ entries from AppCompat plus the rta_dialog_ strings
 * used by the rating dialog. The values are fixed literals, not references to the generated R
 * class, so they stay correct only while the build gives those strings the same ids. Any added
 * resource that shifts the numbering makes these constants point at different strings.
 */
package app.rate;

public final class StringResourceIds {
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_search_hint = 2131623954;
    public static final int abc_searchview_description_clear = 2131623955;
    public static final int abc_searchview_description_query = 2131623956;
    public static final int abc_searchview_description_search = 2131623957;
    public static final int abc_searchview_description_submit = 2131623958;
    public static final int abc_searchview_description_voice = 2131623959;
    public static final int abc_shareactionprovider_share_with = 2131623960;
    public static final int abc_shareactionprovider_share_with_application = 2131623961;
    public static final int abc_toolbar_collapse_description = 2131623962;
    public static final int search_menu_title = 2131624097;
    public static final int status_bar_notification_info_overflow = 2131624101;
    /**
     * Ids for the rating dialog strings, named for its title and message and for its ok, no and
     * cancel labels.
     */
    public static final int rta_dialog_cancel = 2131624085;
    public static final int rta_dialog_message = 2131624086;
    public static final int rta_dialog_no = 2131624087;
    public static final int rta_dialog_ok = 2131624088;
    public static final int rta_dialog_title = 2131624089;
}
