/*
 * Holds integer resource ids for the abc_* layouts and support_simple_spinner_dropdown_item. The
 * abc_* ids run in order from 2130903040 to 2130903062.
 */
package android.support.v7.b;

public final class h {
   public static final int abc_action_bar_decor;
   /**
    * Fields given a value in their declaration are compile-time constants, so javac copies their
    * numbers into the classes that use them.
    */
   public static final int abc_action_bar_decor_include = 2130903041;
   public static final int abc_action_bar_decor_overlay;
   public static final int abc_action_bar_home;
   public static final int abc_action_bar_tab;
   public static final int abc_action_bar_tabbar;
   public static final int abc_action_bar_title_item;
   public static final int abc_action_bar_view_list_nav_layout;
   public static final int abc_action_menu_item_layout;
   public static final int abc_action_menu_layout;
   public static final int abc_action_mode_bar = 2130903050;
   public static final int abc_action_mode_close_item = 2130903051;
   public static final int abc_activity_chooser_view = 2130903052;
   public static final int abc_activity_chooser_view_include = 2130903053;
   public static final int abc_activity_chooser_view_list_item = 2130903054;
   public static final int abc_expanded_menu_layout;
   public static final int abc_list_menu_item_checkbox;
   public static final int abc_list_menu_item_icon;
   public static final int abc_list_menu_item_layout;
   public static final int abc_list_menu_item_radio;
   public static final int abc_popup_menu_item_layout;
   public static final int abc_search_dropdown_item_icons_2line;
   public static final int abc_search_view = 2130903062;
   public static final int support_simple_spinner_dropdown_item = 2130903106;

   static {
      // Fields assigned here are not constant variables, so every read goes through this class at
      // runtime after the static initializer has run.
      abc_action_bar_decor = 2130903040;
      abc_action_bar_decor_overlay = 2130903042;
      abc_action_bar_home = 2130903043;
      abc_action_bar_tab = 2130903044;
      abc_action_bar_tabbar = 2130903045;
      abc_action_bar_title_item = 2130903046;
      abc_action_bar_view_list_nav_layout = 2130903047;
      abc_action_menu_item_layout = 2130903048;
      abc_action_menu_layout = 2130903049;
      abc_expanded_menu_layout = 2130903055;
      abc_list_menu_item_checkbox = 2130903056;
      abc_list_menu_item_icon = 2130903057;
      abc_list_menu_item_layout = 2130903058;
      abc_list_menu_item_radio = 2130903059;
      abc_popup_menu_item_layout = 2130903060;
      abc_search_dropdown_item_icons_2line = 2130903061;
   }
}
