package com.cydario.tabletsearch;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  public static final class attr {
  }
  public static final class color {
    public static final int black=0x7f060000;
    public static final int light_grayed=0x7f060002;
    public static final int textview_dark=0x7f060013;
    public static final int theme_actionbar_dark_background=0x7f06000f;
    public static final int theme_actionbar_light_background=0x7f06000e;
    public static final int theme_black_background=0x7f06000d;
    public static final int theme_gray_action_bar=0x7f060009;
    public static final int theme_gray_background=0x7f06000a;
    public static final int theme_green_action_bar_hc=0x7f060008;
    public static final int theme_info_toast_background=0x7f060011;
    public static final int theme_light_blue_action_bar_hc=0x7f060007;
    public static final int theme_light_blue_action_bar_icsjb=0x7f060005;
    public static final int theme_light_gray_action_bar=0x7f060003;
    public static final int theme_light_gray_background=0x7f06000b;
    public static final int theme_systemui_background=0x7f060012;
    public static final int theme_textview_disabled_dark=0x7f060010;
    public static final int theme_very_light_blue_action_bar_icsjb=0x7f060006;
    public static final int theme_very_light_gray_action_bar=0x7f060004;
    public static final int theme_white_background=0x7f06000c;
    public static final int white=0x7f060001;
  }
  public static final class dimen {
    public static final int app_defaultsize_height=0x7f070001;
    public static final int app_defaultsize_width=0x7f070000;
    public static final int app_minimumsize_height=0x7f070003;
    public static final int app_minimumsize_width=0x7f070002;
  }
  public static final class drawable {
    public static final int actionbar_hcview=0x7f020000;
    public static final int actionbar_icsjbview=0x7f020001;
    public static final int actionbar_view=0x7f020002;
    public static final int ic_dialog_info=0x7f020003;
    public static final int ic_dialog_info_dark=0x7f020004;
    public static final int ic_menu_backward_dark=0x7f020005;
    public static final int ic_menu_error_active=0x7f020006;
    public static final int ic_menu_forward_dark=0x7f020007;
    public static final int ic_menu_fullscreen=0x7f020008;
    public static final int ic_menu_fullscreen_dark=0x7f020009;
    public static final int ic_menu_search_backward=0x7f02000a;
    public static final int ic_menu_search_backward_dark=0x7f02000b;
    public static final int ic_menu_search_forward=0x7f02000c;
    public static final int ic_menu_search_forward_dark=0x7f02000d;
    public static final int ic_menu_search_tagger=0x7f02000e;
    public static final int ic_menu_search_tagger_dark=0x7f02000f;
    public static final int ic_menu_tagger_dark=0x7f020010;
    public static final int logo=0x7f020011;
    public static final int logo_dark=0x7f020012;
    public static final int theme_background=0x7f020013;
    public static final int theme_systemui_background=0x7f020014;
  }
  public static final class id {
    public static final int about_find_on_page=0x7f0b0014;
    public static final int about_general_settings=0x7f0b0015;
    public static final int about_progress=0x7f0b0001;
    public static final int about_webview=0x7f0b0000;
    public static final int tabletsearch_about=0x7f0b0017;
    public static final int tabletsearch_listview=0x7f0b0002;
    public static final int tabletsearch_settings=0x7f0b0016;
    public static final int tabletsearch_text=0x7f0b000e;
    public static final int tabletsearchadapter_app_icon=0x7f0b0003;
    public static final int tabletsearchadapter_app_name=0x7f0b0004;
    public static final int tabletsearchadapter_class_name=0x7f0b000b;
    public static final int tabletsearchadapter_intent_base_action=0x7f0b000c;
    public static final int tabletsearchadapter_intent_base_data=0x7f0b000d;
    public static final int tabletsearchadapter_intent_data=0x7f0b0007;
    public static final int tabletsearchadapter_intent_data_id=0x7f0b0008;
    public static final int tabletsearchadapter_package_name=0x7f0b000a;
    public static final int tabletsearchadapter_query=0x7f0b0009;
    public static final int tabletsearchadapter_text1=0x7f0b0005;
    public static final int tabletsearchadapter_text2=0x7f0b0006;
    public static final int webviewsearch_backward=0x7f0b0012;
    public static final int webviewsearch_done=0x7f0b000f;
    public static final int webviewsearch_forward=0x7f0b0013;
    public static final int webviewsearch_result=0x7f0b0011;
    public static final int webviewsearch_text=0x7f0b0010;
  }
  public static final class layout {
    public static final int about_layout=0x7f040000;
    public static final int tabletsearch_layout=0x7f040001;
    public static final int tabletsearchadapter_layout=0x7f040002;
    public static final int tabletsearchmenu_layout=0x7f040003;
    public static final int webviewsearchmenu_hclayout=0x7f040004;
    public static final int webviewsearchmenu_hcscrolllayout=0x7f040005;
    public static final int webviewsearchmenu_icsjblayout=0x7f040006;
    public static final int webviewsearchmenu_icsjbscrolllayout=0x7f040007;
    public static final int webviewsearchmenu_layout=0x7f040008;
    public static final int webviewsearchmenu_scrolllayout=0x7f040009;
  }
  public static final class menu {
    public static final int about_menu=0x7f0a0000;
    public static final int tabletsearch_menu=0x7f0a0001;
  }
  public static final class mipmap {
    public static final int ic_launcher=0x7f030000;
  }
  public static final class string {
    public static final int about_title=0x7f080024;
    public static final int general_OK=0x7f080001;
    public static final int general_about_label=0x7f08000e;
    public static final int general_cancel=0x7f080002;
    public static final int general_cannot_inflate_menu_toast=0x7f080006;
    public static final int general_cannot_inflate_view_toast=0x7f080005;
    public static final int general_cannot_start_activity_toast=0x7f080007;
    public static final int general_find_on_page_label=0x7f08000c;
    public static final int general_general_settings_label=0x7f08000d;
    public static final int general_icon=0x7f08000f;
    public static final int general_no=0x7f080004;
    public static final int general_search_backward_label=0x7f080013;
    public static final int general_search_done_allcaps_label=0x7f080010;
    public static final int general_search_done_label=0x7f080011;
    public static final int general_search_forward_label=0x7f080014;
    public static final int general_search_result_label=0x7f080012;
    public static final int general_send_email_abort_toast=0x7f080009;
    public static final int general_send_email_title=0x7f08000b;
    public static final int general_view_link_abort_toast=0x7f080008;
    public static final int general_view_link_title=0x7f08000a;
    public static final int general_yes=0x7f080003;
    public static final int tabletsearch_market_later=0x7f08001c;
    public static final int tabletsearch_market_message=0x7f08001b;
    public static final int tabletsearch_market_title=0x7f08001a;
    public static final int tabletsearch_name=0x7f080000;
    public static final int tabletsearch_rating_hate_it=0x7f080019;
    public static final int tabletsearch_rating_like_it=0x7f080017;
    public static final int tabletsearch_rating_love_it=0x7f080016;
    public static final int tabletsearch_rating_not_crazy_about_it=0x7f080018;
    public static final int tabletsearch_rating_title=0x7f080015;
    public static final int tabletsearchprefs_apps_title=0x7f080023;
    public static final int tabletsearchprefs_general_title=0x7f08001e;
    public static final int tabletsearchprefs_title=0x7f08001d;
    public static final int tabletsearchprefs_use_dark_theme_message=0x7f080022;
    public static final int tabletsearchprefs_use_dark_theme_summary=0x7f080020;
    public static final int tabletsearchprefs_use_dark_theme_title=0x7f08001f;
    public static final int tabletsearchprefs_use_dark_theme_title2=0x7f080021;
  }
  public static final class style {
    public static final int Dialog_Alert_FullScreen=0x7f09000b;
    public static final int Dialog_Alert_Light_FullScreen=0x7f09000c;
    public static final int Dialog_Alert_Transparent=0x7f09000a;
    public static final int Dialog_Alert_Transparent_Style=0x7f090009;
    public static final int Theme_Dark_Logo=0x7f090001;
    public static final int Theme_Holo_Dark_Black=0x7f090007;
    public static final int Theme_Holo_Dark_Black_Tabs=0x7f090008;
    public static final int Theme_Holo_Light_Gray=0x7f090005;
    public static final int Theme_Holo_Light_Gray_Tabs=0x7f090002;
    public static final int Theme_Holo_Light_White=0x7f090006;
    public static final int Theme_Holo_Light_White_Tabs=0x7f090003;
    public static final int Theme_Light_Logo=0x7f090000;
    public static final int Theme_Material_Dialog_Alert_Blue=0x7f090013;
    public static final int Theme_Material_Dialog_Alert_Blue_ButtonBarStyle=0x7f090012;
    public static final int Theme_Material_Light_Dialog_Alert_Blue=0x7f090014;
    public static final int Widget_Holo_Dark_ActionBar=0x7f090011;
    public static final int Widget_Holo_Light_ActionBar=0x7f090004;
    public static final int Widget_Light_ProgressBar=0x7f09000d;
    public static final int Widget_Light_ProgressBar_Gray=0x7f09000f;
    public static final int Widget_Light_ProgressBar_Gray_Small=0x7f090010;
    public static final int Widget_Light_ProgressBar_Small=0x7f09000e;
  }
  public static final class xml {
    public static final int searchable=0x7f050000;
    public static final int settings_apps=0x7f050001;
    public static final int settings_general=0x7f050002;
    public static final int settings_headers=0x7f050003;
  }
}
