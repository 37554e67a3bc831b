/*
 * Maps view names to fixed int values, one public static final field per name, with no methods and
 * no instance state. The fields come in two kinds that reach callers differently. Those with a
 * literal in their declaration are constant variables, so javac copies the number into every class
 * that reads them and reading them never loads ViewIds. Blank finals such as add_item get their
 * number only when the static block runs, so the first read of one from another class triggers
 * initialization of ViewIds. Declarations are kept in ASCII name order, with uppercase letters and
 * digits sorting before the underscore, as in buttonPanel before button_add_one_day.
 */
package org.dmfs.tasks;

/**
 * View IDs.
 */
public final class ViewIds
{
	/**
	 * Because action0 has its literal here, a class that reads ViewIds.action0 gets 2131296306
	 * compiled into its own bytecode; if this literal changes, those callers keep the old number
	 * until they are recompiled.
	 */
	public static final int action0 = 2131296306;
	/**
	 * action_add_local_list is a blank final: it has no value here and must be assigned exactly
	 * once in the static block, or javac rejects the class. Callers fetch its 2131296307 from this
	 * class at run time, so changing that assignment reaches them without recompiling them.
	 */
	public static final int action_add_local_list;
	public static final int action_bar = 2131296308;
	public static final int action_bar_activity_content = 2131296309;
	public static final int action_bar_container = 2131296310;
	public static final int action_bar_root = 2131296311;
	public static final int action_bar_spinner = 2131296312;
	public static final int action_bar_subtitle = 2131296313;
	public static final int action_bar_title = 2131296314;
	public static final int action_container = 2131296315;
	public static final int action_context_bar = 2131296316;
	public static final int action_divider = 2131296317;
	public static final int action_image = 2131296318;
	public static final int action_menu_divider = 2131296319;
	public static final int action_menu_presenter = 2131296320;
	public static final int action_mode_bar = 2131296321;
	public static final int action_mode_bar_stub = 2131296322;
	public static final int action_mode_close_button = 2131296323;
	public static final int action_settings = 2131296326;
	public static final int action_text = 2131296328;
	public static final int actions = 2131296330;
	public static final int activity_chooser_view_content = 2131296331;
	/**
	 * add is a constant and may be used as a case label in a switch or as an annotation value;
	 * add_item and add_task_container just below are not constant expressions, so a switch on an
	 * id can match them only through explicit == comparisons outside the case labels.
	 */
	public static final int add = 2131296332;
	public static final int add_item;
	public static final int add_task_container;
	public static final int alertTitle = 2131296338;
	public static final int always = 2131296340;
	public static final int appbar;
	public static final int async = 2131296342;
	public static final int auto = 2131296345;
	public static final int beginning = 2131296347;
	public static final int blocking = 2131296348;
	public static final int body = 2131296349;
	public static final int bottom = 2131296350;
	public static final int btn_settings;
	public static final int buttonArea = 2131296364;
	public static final int buttonPanel = 2131296365;
	public static final int button_add_one_day;
	public static final int button_add_one_hour;
	public static final int button_bar = 2131296368;
	public static final int buttons;
	public static final int cancel_action = 2131296375;
	public static final int center = 2131296378;
	public static final int checkbox;
	public static final int checklist;
	public static final int checklist_element;
	public static final int chronometer = 2131296391;
	public static final int collapseActionView = 2131296396;
	public static final int color_background;
	public static final int color_setting;
	public static final int colorbar;
	public static final int colorbar1;
	public static final int colorbar2;
	public static final int complete_task;
	/**
	 * container (inline, 2131296408) and content (blank, 2131296409 in the static block) sit in
	 * one run of numbers; which kind a field is changes only when and where its value is resolved,
	 * not the value itself.
	 */
	public static final int container = 2131296408;
	public static final int content;
	public static final int contentPanel = 2131296410;
	public static final int coordinator = 2131296411;
	public static final int created_confirmation;
	public static final int custom = 2131296413;
	public static final int customPanel = 2131296414;
	public static final int decor_content_parent = 2131296418;
	public static final int default_activity_button = 2131296419;
	public static final int delete_task;
	public static final int description_text;
	public static final int design_bottom_sheet = 2131296422;
	public static final int design_menu_item_action_area = 2131296423;
	public static final int design_menu_item_action_area_stub = 2131296424;
	public static final int design_menu_item_text = 2131296425;
	public static final int design_navigation_view = 2131296426;
	public static final int disableHome = 2131296428;
	/**
	 * divider and drag_handle are blank finals between inline neighbours; turning one into an
	 * inline constant would require deleting its assignment in the static block, since a final
	 * field cannot be given a value twice.
	 */
	public static final int divider;
	public static final int drag_handle;
	public static final int edit_name = 2131296434;
	public static final int edit_query = 2131296435;
	public static final int edit_task;
	public static final int editor_action_cancel = 2131296437;
	public static final int editor_action_save;
	public static final int empty_task_fragment_appbar;
	public static final int end = 2131296440;
	public static final int end_padder = 2131296441;
	public static final int error;
	public static final int expand_activities_button = 2131296447;
	public static final int expanded_menu = 2131296448;
	public static final int fill = 2131296450;
	public static final int filled = 2131296453;
	public static final int fixed = 2131296455;
	public static final int flingContentView;
	public static final int fling_reveal_left;
	public static final int fling_reveal_right;
	public static final int floating_action_button;
	public static final int forever = 2131296461;
	public static final int ghost_view = 2131296463;
	public static final int group_divider = 2131296466;
	public static final int header;
	public static final int header_container;
	public static final int headercolorbar;
	public static final int home = 2131296472;
	public static final int homeAsUp = 2131296473;
	public static final int icon = 2131296474;
	public static final int icon_group = 2131296475;
	public static final int ifRoom = 2131296477;
	public static final int image = 2131296478;
	public static final int info = 2131296479;
	public static final int integer_choice_item_image;
	public static final int integer_choice_item_text;
	public static final int integer_choices_spinner;
	public static final int italic = 2131296483;
	public static final int item_touch_helper_previous_elevation = 2131296484;
	public static final int labeled = 2131296485;
	public static final int largeLabel = 2131296486;
	public static final int left = 2131296487;
	public static final int line1 = 2131296489;
	public static final int line3 = 2131296490;
	public static final int listMode = 2131296492;
	public static final int list_color;
	public static final int list_color_layout = 2131296494;
	public static final int list_item = 2131296495;
	public static final int list_name;
	public static final int main_collapsing = 2131296498;
	public static final int masked = 2131296501;
	public static final int media_actions = 2131296502;
	public static final int menu_add_task;
	public static final int menu_show_completed;
	public static final int menu_sync_now;
	public static final int menu_visible_list;
	public static final int message = 2131296507;
	public static final int middle = 2131296510;
	public static final int mini = 2131296511;
	public static final int mtrl_child_content_container = 2131296528;
	public static final int mtrl_internal_children_alpha_tag = 2131296529;
	public static final int multiply = 2131296540;
	public static final int name_setting;
	public static final int navigation_header_container = 2131296545;
	public static final int never = 2131296546;
	public static final int none = 2131296549;
	public static final int normal = 2131296550;
	public static final int notification_background = 2131296551;
	public static final int notification_main_column = 2131296552;
	public static final int notification_main_column_container = 2131296553;
	public static final int opentasks_menu_app_settings;
	public static final int opentasks_send_task;
	public static final int outline = 2131296563;
	public static final int overlay_bottom;
	public static final int overlay_top;
	public static final int pager;
	public static final int pager_title_strip = 2131296567;
	public static final int parallax = 2131296568;
	public static final int parentPanel = 2131296569;
	public static final int parent_matrix = 2131296570;
	public static final int percentage_background_view;
	public static final int percentage_progress_bar;
	public static final int percentage_seek_bar;
	public static final int pin = 2131296582;
	public static final int pin_task;
	public static final int progress_circular = 2131296585;
	public static final int progress_horizontal = 2131296587;
	public static final int quick_add_task;
	public static final int radio = 2131296589;
	public static final int remove_item;
	public static final int right = 2131296595;
	public static final int right_icon = 2131296596;
	public static final int right_side = 2131296597;
	public static final int save_non_transition_alpha = 2131296600;
	public static final int screen = 2131296603;
	public static final int scrollIndicatorDown = 2131296605;
	public static final int scrollIndicatorUp = 2131296606;
	public static final int scrollView = 2131296607;
	public static final int scrollable = 2131296609;
	/**
	 * search is a blank final, while every search_* field after it carries its literal inline, so
	 * among these names only search makes a reading class trigger initialization of ViewIds.
	 */
	public static final int search;
	public static final int search_badge = 2131296611;
	public static final int search_bar = 2131296612;
	public static final int search_button = 2131296613;
	public static final int search_close_btn = 2131296614;
	public static final int search_edit_frame = 2131296615;
	public static final int search_go_btn = 2131296616;
	public static final int search_mag_icon = 2131296617;
	public static final int search_plate = 2131296618;
	public static final int search_src_text = 2131296619;
	public static final int search_voice_btn = 2131296620;
	public static final int select_dialog_listview = 2131296625;
	public static final int selected = 2131296626;
	public static final int shortcut = 2131296633;
	public static final int showCustom = 2131296634;
	public static final int showHome = 2131296635;
	public static final int showTitle = 2131296636;
	public static final int smallLabel = 2131296639;
	public static final int snackbar_action = 2131296643;
	public static final int snackbar_text = 2131296644;
	public static final int spacer = 2131296647;
	public static final int split_action_bar = 2131296648;
	public static final int src_atop = 2131296649;
	public static final int src_in = 2131296650;
	public static final int src_over = 2131296651;
	public static final int start = 2131296654;
	/**
	 * status_bar_latest_event_content is the only blank final between start and stretch; its
	 * 2131296655 lies between their inline 2131296654 and 2131296656.
	 */
	public static final int status_bar_latest_event_content;
	public static final int stretch = 2131296656;
	public static final int submenuarrow = 2131296657;
	public static final int submit_area = 2131296658;
	public static final int synced_task_list_button = 2131296660;
	public static final int tabMode = 2131296661;
	public static final int tabs;
	public static final int tag_transition_group = 2131296668;
	public static final int tag_unhandled_key_event_manager = 2131296669;
	public static final int tag_unhandled_key_listeners = 2131296670;
	/**
	 * Most task_* names are blank finals; the inline exceptions are task_dates,
	 * task_field_account_type, task_field_created, task_list_account, task_priority_view_high,
	 * task_priority_view_low and task_title.
	 */
	public static final int task_date_picker;
	public static final int task_dates = 2131296672;
	public static final int task_detail_container;
	public static final int task_due_date;
	public static final int task_due_image;
	/**
	 * Of the task_field_* names, only task_field_account_type (2131296677) and task_field_created
	 * (2131296682) are constants; a switch over task_field_* ids can use just those two as case
	 * labels, and every other task_field_* id has to be compared outside the switch.
	 */
	public static final int task_field_account_name;
	public static final int task_field_account_type = 2131296677;
	public static final int task_field_all_day;
	public static final int task_field_checklist;
	public static final int task_field_classification;
	public static final int task_field_completed;
	public static final int task_field_created = 2131296682;
	public static final int task_field_description;
	public static final int task_field_dtstart;
	public static final int task_field_due;
	public static final int task_field_list_and_account_name;
	public static final int task_field_list_color;
	public static final int task_field_list_name;
	public static final int task_field_location;
	public static final int task_field_percent_complete;
	public static final int task_field_priority;
	public static final int task_field_status;
	public static final int task_field_timezone;
	public static final int task_field_title;
	public static final int task_field_url;
	public static final int task_group_by_due;
	public static final int task_group_by_list;
	public static final int task_group_by_priority;
	public static final int task_group_by_progress;
	public static final int task_group_by_start;
	public static final int task_group_search;
	public static final int task_list_account = 2131296702;
	public static final int task_list_account_name;
	public static final int task_list_color;
	public static final int task_list_name;
	public static final int task_list_selection_container;
	public static final int task_list_spinner;
	public static final int task_list_widget_lv;
	/**
	 * task_priority_view_high and task_priority_view_low are constants but
	 * task_priority_view_medium is a blank final, so a switch over the three can name only high
	 * and low in case labels; medium can be matched only by an explicit comparison.
	 */
	public static final int task_priority_view_high = 2131296709;
	public static final int task_priority_view_low = 2131296710;
	public static final int task_priority_view_medium;
	public static final int task_start_date;
	public static final int task_start_image;
	public static final int task_time_picker;
	public static final int task_time_picker_remove;
	public static final int task_title = 2131296716;
	public static final int text;
	public static final int text2 = 2131296723;
	public static final int textSpacerNoButtons = 2131296726;
	public static final int textSpacerNoTitle = 2131296727;
	public static final int textinput_counter = 2131296735;
	public static final int textinput_error = 2131296736;
	public static final int textinput_helper_text = 2131296737;
	public static final int time = 2131296741;
	public static final int title = 2131296742;
	public static final int titleDividerNoCustom = 2131296743;
	public static final int title_template = 2131296744;
	/**
	 * toolbar, toolbar_content and toolbar_title are blank finals, assigned 2131296746 to
	 * 2131296748 in the static block, just below title_template's inline 2131296744 and above
	 * top's inline 2131296749.
	 */
	public static final int toolbar;
	public static final int toolbar_content;
	public static final int toolbar_title;
	public static final int top = 2131296749;
	public static final int topPanel = 2131296750;
	public static final int touch_outside = 2131296751;
	public static final int transition_current_scene = 2131296752;
	public static final int transition_layout_save = 2131296753;
	public static final int transition_position = 2131296754;
	public static final int transition_scene_layoutid_cache = 2131296755;
	public static final int transition_transform = 2131296756;
	public static final int uniform = 2131296760;
	public static final int unlabeled = 2131296761;
	public static final int up = 2131296762;
	public static final int useLogo = 2131296765;
	public static final int view_offset_helper = 2131296770;
	public static final int visible = 2131296771;
	/**
	 * visible_task_list_checked and visible_task_list_fragment are blank finals even though
	 * visible just above is inline; an import of visible alone never loads this class, but a read
	 * of either of these does.
	 */
	public static final int visible_task_list_checked;
	public static final int visible_task_list_fragment;
	public static final int widget_list_item;
	public static final int withText = 2131296778;
	public static final int wrap_content = 2131296780;

	/**
	 * Runs once, when the JVM initializes ViewIds. The inline constants need no code here, and the
	 * JVM's class-initialization lock makes every thread that reads a blank final see its assigned
	 * number rather than the default 0, without extra synchronization. Every blank final declared
	 * above must be assigned here exactly once, and none of the inline fields may appear here.
	 */
	static
	{
		// Assignments follow the same ASCII name order as the declarations, so a new blank final's
		// assignment can be placed by name.
		action_add_local_list = 2131296307;
		add_item = 2131296333;
		add_task_container = 2131296334;
		appbar = 2131296341;
		btn_settings = 2131296360;
		button_add_one_day = 2131296366;
		button_add_one_hour = 2131296367;
		buttons = 2131296374;
		checkbox = 2131296382;
		checklist = 2131296384;
		checklist_element = 2131296385;
		color_background = 2131296399;
		color_setting = 2131296401;
		colorbar = 2131296402;
		colorbar1 = 2131296403;
		colorbar2 = 2131296404;
		complete_task = 2131296405;
		// content gets 2131296409, the number between container's inline 2131296408 and
		// contentPanel's inline 2131296410.
		content = 2131296409;
		created_confirmation = 2131296412;
		delete_task = 2131296420;
		description_text = 2131296421;
		divider = 2131296429;
		drag_handle = 2131296431;
		edit_task = 2131296436;
		editor_action_save = 2131296438;
		empty_task_fragment_appbar = 2131296439;
		error = 2131296445;
		flingContentView = 2131296456;
		fling_reveal_left = 2131296457;
		fling_reveal_right = 2131296458;
		floating_action_button = 2131296460;
		header = 2131296467;
		header_container = 2131296468;
		headercolorbar = 2131296469;
		integer_choice_item_image = 2131296480;
		integer_choice_item_text = 2131296481;
		integer_choices_spinner = 2131296482;
		list_color = 2131296493;
		list_name = 2131296496;
		// The four menu_* fields take consecutive numbers 2131296503 to 2131296506, right after
		// media_actions' inline 2131296502 and before message's inline 2131296507.
		menu_add_task = 2131296503;
		menu_show_completed = 2131296504;
		menu_sync_now = 2131296505;
		menu_visible_list = 2131296506;
		name_setting = 2131296544;
		opentasks_menu_app_settings = 2131296558;
		opentasks_send_task = 2131296559;
		overlay_bottom = 2131296564;
		overlay_top = 2131296565;
		pager = 2131296566;
		percentage_background_view = 2131296579;
		percentage_progress_bar = 2131296580;
		percentage_seek_bar = 2131296581;
		pin_task = 2131296583;
		quick_add_task = 2131296588;
		remove_item = 2131296594;
		// search gets 2131296610, one below search_badge's inline 2131296611.
		search = 2131296610;
		status_bar_latest_event_content = 2131296655;
		tabs = 2131296662;
		task_date_picker = 2131296671;
		task_detail_container = 2131296673;
		task_due_date = 2131296674;
		task_due_image = 2131296675;
		// task_field_account_name gets 2131296676, one below the inline task_field_account_type at
		// 2131296677, so blank and inline fields interleave within one numeric run.
		task_field_account_name = 2131296676;
		task_field_all_day = 2131296678;
		task_field_checklist = 2131296679;
		task_field_classification = 2131296680;
		task_field_completed = 2131296681;
		task_field_description = 2131296683;
		task_field_dtstart = 2131296684;
		task_field_due = 2131296685;
		task_field_list_and_account_name = 2131296686;
		task_field_list_color = 2131296687;
		task_field_list_name = 2131296688;
		task_field_location = 2131296689;
		task_field_percent_complete = 2131296690;
		task_field_priority = 2131296691;
		task_field_status = 2131296692;
		task_field_timezone = 2131296693;
		task_field_title = 2131296694;
		task_field_url = 2131296695;
		task_group_by_due = 2131296696;
		task_group_by_list = 2131296697;
		task_group_by_priority = 2131296698;
		task_group_by_progress = 2131296699;
		task_group_by_start = 2131296700;
		task_group_search = 2131296701;
		task_list_account_name = 2131296703;
		task_list_color = 2131296704;
		task_list_name = 2131296705;
		task_list_selection_container = 2131296706;
		task_list_spinner = 2131296707;
		task_list_widget_lv = 2131296708;
		// task_priority_view_medium gets 2131296711, directly after the inline
		// task_priority_view_low at 2131296710.
		task_priority_view_medium = 2131296711;
		task_start_date = 2131296712;
		task_start_image = 2131296713;
		task_time_picker = 2131296714;
		task_time_picker_remove = 2131296715;
		text = 2131296721;
		toolbar = 2131296746;
		toolbar_content = 2131296747;
		toolbar_title = 2131296748;
		visible_task_list_checked = 2131296774;
		visible_task_list_fragment = 2131296775;
		// widget_list_item is the last assignment; a blank final added above without a matching
		// assignment in this block makes javac reject the class.
		widget_list_item = 2131296777;
	}
}
