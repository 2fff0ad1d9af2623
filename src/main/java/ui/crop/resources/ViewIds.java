/*
 * Gathers Android view id values under readable names so code can look up views through one class
 * of static int constants. The class holds two kinds of entry. The first block and parent_matrix
 * are fixed int literals. The other fields copy values from R.id, and since R is named without an
 * import, that is the R class in this same package. Nothing is computed or shared at runtime, and
 * no call order applies: each field is simply read.
 */
package ui.crop.resources;

/**
 * Every member is a static final int, so callers read the values through the class name and never
 * need an instance. Because the class is final, no subclass can add ids or shadow these ones.
 */
public final class ViewIds {

    /**
     * The public no-argument constructor does nothing and sets no state, so an instance gives no
     * access beyond what the static fields already offer.
     */
    public ViewIds() {
    }

    /**
     * The entries from here to wrap_content are int literals listed in ASCII name order, where
     * capitals sort before underscores, so a new literal belongs at its sorted place. A static
     * final field set from a literal is a compile-time constant, and javac copies its value into
     * each calling class. A changed value therefore reaches callers only once they are recompiled.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * The thirty-two custom action ids are numbered 0 to 31, but string order places 10 through 19
     * between 1 and 2, and 30 and 31 between 3 and 4. Find a numbered entry by its name, not by
     * its position in the list.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * Each action_bar field is its own constant with its own value, so looking up the bar's title
     * or subtitle needs that exact field, not action_bar itself.
     */
    public static final int action_bar = 2131230760;
    public static final int action_bar_activity_content = 2131230761;
    public static final int action_bar_container = 2131230762;
    public static final int action_bar_root = 2131230763;
    public static final int action_bar_spinner = 2131230764;
    public static final int action_bar_subtitle = 2131230765;
    public static final int action_bar_title = 2131230766;
    public static final int action_container = 2131230767;
    public static final int action_context_bar = 2131230768;
    public static final int action_divider = 2131230769;
    public static final int action_image = 2131230770;
    public static final int action_menu_divider = 2131230771;
    public static final int action_menu_presenter = 2131230772;
    public static final int action_mode_bar = 2131230773;
    public static final int action_mode_bar_stub = 2131230774;
    public static final int action_mode_close_button = 2131230775;
    public static final int action_text = 2131230776;
    public static final int actions = 2131230777;
    public static final int activity_chooser_view_content = 2131230778;
    public static final int add = 2131230779;
    public static final int alertTitle = 2131230783;
    public static final int async = 2131230791;
    public static final int blocking = 2131230800;
    public static final int bottom = 2131230802;
    public static final int buttonPanel = 2131230834;
    public static final int checkbox = 2131230850;
    public static final int checked = 2131230851;
    public static final int chronometer = 2131230852;
    public static final int content = 2131230857;
    public static final int contentPanel = 2131230858;
    public static final int controls_shadow = 2131230860;
    public static final int custom = 2131230863;
    public static final int customPanel = 2131230864;
    public static final int decor_content_parent = 2131230866;
    public static final int default_activity_button = 2131230867;
    public static final int dialog_button = 2131230873;
    public static final int edit_query = 2131230884;
    public static final int end = 2131230891;
    public static final int expand_activities_button = 2131230896;
    public static final int expanded_menu = 2131230897;
    public static final int forever = 2131230906;
    public static final int fragment_container_view_tag = 2131230909;
    public static final int ghost_view = 2131230912;
    public static final int ghost_view_holder = 2131230913;
    public static final int group_divider = 2131230918;
    public static final int home = 2131230925;
    public static final int icon = 2131230930;
    public static final int icon_group = 2131230933;
    public static final int image = 2131230938;
    public static final int info = 2131230947;
    public static final int italic = 2131230950;
    public static final int item_touch_helper_previous_elevation = 2131230951;
    public static final int left = 2131230984;
    public static final int line1 = 2131230987;
    public static final int line3 = 2131230988;
    public static final int listMode = 2131230990;
    public static final int list_item = 2131230991;
    public static final int message = 2131231022;
    public static final int multiply = 2131231031;
    public static final int none = 2131231037;
    public static final int normal = 2131231038;
    public static final int notification_background = 2131231039;
    public static final int notification_main_column = 2131231040;
    public static final int notification_main_column_container = 2131231041;
    public static final int off = 2131231042;
    public static final int on = 2131231043;
    public static final int parentPanel = 2131231048;
    public static final int progress_circular = 2131231072;
    public static final int progress_horizontal = 2131231073;
    public static final int radio = 2131231075;
    public static final int right = 2131231080;
    public static final int right_icon = 2131231081;
    public static final int right_side = 2131231082;
    public static final int save_non_transition_alpha = 2131231091;
    public static final int save_overlay_view = 2131231092;
    public static final int screen = 2131231094;
    public static final int scrollIndicatorDown = 2131231096;
    public static final int scrollIndicatorUp = 2131231097;
    public static final int scrollView = 2131231098;
    public static final int search_badge = 2131231100;
    public static final int search_bar = 2131231101;
    public static final int search_button = 2131231102;
    public static final int search_close_btn = 2131231103;
    public static final int search_edit_frame = 2131231104;
    public static final int search_go_btn = 2131231105;
    public static final int search_mag_icon = 2131231106;
    public static final int search_plate = 2131231107;
    public static final int search_src_text = 2131231108;
    public static final int search_voice_btn = 2131231109;
    public static final int select_dialog_listview = 2131231111;
    public static final int shortcut = 2131231114;
    public static final int spacer = 2131231128;
    public static final int split_action_bar = 2131231130;
    public static final int src_atop = 2131231133;
    public static final int src_in = 2131231134;
    public static final int src_over = 2131231135;
    public static final int start = 2131231137;
    /**
     * These three state ids are literals and are separate fields from the
     * image_view_state_aspect_ratio, image_view_state_rotate and image_view_state_scale fields
     * further down, which read R.id. A lookup must use the constant that matches the id actually
     * set on the view.
     */
    public static final int state_aspect_ratio = 2131231138;
    public static final int state_rotate = 2131231139;
    public static final int state_scale = 2131231140;
    public static final int submenuarrow = 2131231142;
    public static final int submit_area = 2131231143;
    public static final int tabMode = 2131231147;
    /**
     * Each tag_ field is a distinct int, so one name stands for one key; reusing a field for some
     * other purpose would give that key two meanings.
     */
    public static final int tag_accessibility_actions = 2131231149;
    public static final int tag_accessibility_clickable_spans = 2131231150;
    public static final int tag_accessibility_heading = 2131231151;
    public static final int tag_accessibility_pane_title = 2131231152;
    public static final int tag_screen_reader_focusable = 2131231154;
    public static final int tag_transition_group = 2131231155;
    public static final int tag_unhandled_key_event_manager = 2131231156;
    public static final int tag_unhandled_key_listeners = 2131231157;
    public static final int text = 2131231158;
    public static final int text2 = 2131231160;
    public static final int textSpacerNoButtons = 2131231161;
    public static final int textSpacerNoTitle = 2131231162;
    public static final int time = 2131231176;
    public static final int title = 2131231180;
    public static final int titleDividerNoCustom = 2131231181;
    public static final int title_template = 2131231183;
    public static final int top = 2131231187;
    public static final int topPanel = 2131231188;
    public static final int transition_current_scene = 2131231192;
    public static final int transition_layout_save = 2131231193;
    public static final int transition_position = 2131231194;
    public static final int transition_scene_layoutid_cache = 2131231195;
    public static final int transition_transform = 2131231196;
    public static final int unchecked = 2131231250;
    public static final int uniform = 2131231251;
    public static final int up = 2131231253;
    public static final int visible_removing_fragment_view_tag = 2131231265;
    public static final int wrap_content = 2131231271;
    public static final int wrapper_states = 2131231275;

    /**
     * From here on, the fields copy values from R.id, which resolves to the R class in this
     * package because no import names another. Each field takes whatever that class holds when
     * this file is compiled. Whether these fields also count as compile-time constants depends on
     * how R declares its own fields.
     */
    public static final int ucrop = R.id.ucrop;
    public static final int ucrop_photobox = R.id.ucrop_photobox;
    public static final int ucrop_frame = R.id.ucrop_frame;
    public static final int controls_wrapper = R.id.controls_wrapper;
    public static final int wrapper_rotate_by_angle = R.id.wrapper_rotate_by_angle;
    public static final int wrapper_controls = R.id.wrapper_controls;
    public static final int wrapper_reset_rotate = R.id.wrapper_reset_rotate;
    public static final int layout_aspect_ratio = R.id.layout_aspect_ratio;
    public static final int rotate_scroll_wheel = R.id.rotate_scroll_wheel;
    public static final int layout_rotate_wheel = R.id.layout_rotate_wheel;
    public static final int layout_scale_wheel = R.id.layout_scale_wheel;
    public static final int scale_scroll_wheel = R.id.scale_scroll_wheel;
    public static final int image_view_state_aspect_ratio = R.id.image_view_state_aspect_ratio;
    public static final int image_view_state_rotate = R.id.image_view_state_rotate;
    public static final int image_view_state_scale = R.id.image_view_state_scale;
    public static final int text_view_crop = R.id.text_view_crop;
    public static final int text_view_rotate = R.id.text_view_rotate;
    public static final int text_view_scale = R.id.text_view_scale;
    public static final int view_overlay = R.id.view_overlay;
    public static final int image_view_crop = R.id.image_view_crop;
    public static final int image_view_logo = R.id.image_view_logo;
    public static final int id_recycler = R.id.id_recycler;
    /**
     * mimage_view_state_rotate reads its own R.id entry, apart from image_view_state_rotate above,
     * so the two names are not interchangeable.
     */
    public static final int mimage_view_state_rotate = R.id.mimage_view_state_rotate;
    /**
     * parent_matrix is the only field in this block set from an int literal instead of R.id. It is
     * therefore a compile-time constant inlined into callers, and it keeps this value whatever the
     * R class defines.
     */
    public static final int parent_matrix = 2131231049;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbar_title = R.id.toolbar_title;
    /**
     * menu_crop and menu_loader are read from R.id like the views above, not from a menu resource
     * class. The layout id sits in LayoutIds instead.
     */
    public static final int menu_crop = R.id.menu_crop;
    public static final int menu_loader = R.id.menu_loader;

    /**
     * The last four fields also read R.id entries. Like every field here they are plain ints, so
     * nothing in this class checks that a view with such an id exists in the layout being
     * searched.
     */
    public static final int tv_gif = R.id.tv_gif;
    public static final int iv_photo = R.id.iv_photo;
    public static final int iv_dot = R.id.iv_dot;
    public static final int iv_video = R.id.iv_video;
}
