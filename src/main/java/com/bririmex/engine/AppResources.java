/*
 * Mirrors the generated R resource ids of this package as constants grouped by resource type: one
 * bool, the strings, the view ids and one layout. Each constant simply copies the R field of the
 * same name, so its value is whatever the resource build assigned and may change between builds.
 * Treat these values as lookup keys, never as stored data. AboutDialog takes its layout from
 * LayoutIds.as_about, while its views and the cookie dialog in BaseActivity read the matching R
 * fields directly, so both routes resolve to the same ids.
 */
package com.bririmex.engine;

public final class AppResources 
{
	/**
	 * Holds the single bool id IS_DEBUG; reading the actual value needs Resources.getBoolean with
	 * this id.
	 */
	public static final class BoolIds
	{
		public static final int IS_DEBUG=
				 com.bririmex.engine.R.bool.IS_DEBUG;
	}
	/**
	 * String ids, grouped by name prefix: common_google_play_services_* and common_*, cookie_msg*,
	 * create_calendar_*, debug_menu_*, gamehelper_*, store_picture_*, rta_dialog_*, and the match,
	 * network and status error strings.
	 */
	public static final class StringIds
	{
		public static final int about_legal_text=
				 com.bririmex.engine.R.string.about_legal_text;
		public static final int accept=
				 com.bririmex.engine.R.string.accept;
		public static final int common_google_play_services_enable_button=
				 com.bririmex.engine.R.string.common_google_play_services_enable_button;
		public static final int common_google_play_services_enable_text=
				 com.bririmex.engine.R.string.common_google_play_services_enable_text;
		public static final int common_google_play_services_enable_title=
				 com.bririmex.engine.R.string.common_google_play_services_enable_title;
		public static final int common_google_play_services_install_button=
				 com.bririmex.engine.R.string.common_google_play_services_install_button;
		public static final int common_google_play_services_install_text=
				 com.bririmex.engine.R.string.common_google_play_services_install_text;
		public static final int common_google_play_services_install_title=
				 com.bririmex.engine.R.string.common_google_play_services_install_title;
		public static final int common_google_play_services_notification_ticker=
				 com.bririmex.engine.R.string.common_google_play_services_notification_ticker;
		public static final int common_google_play_services_unknown_issue=
				 com.bririmex.engine.R.string.common_google_play_services_unknown_issue;
		public static final int common_google_play_services_unsupported_text=
				 com.bririmex.engine.R.string.common_google_play_services_unsupported_text;
		public static final int common_google_play_services_update_button=
				 com.bririmex.engine.R.string.common_google_play_services_update_button;
		public static final int common_google_play_services_update_text=
				 com.bririmex.engine.R.string.common_google_play_services_update_text;
		public static final int common_google_play_services_update_title=
				 com.bririmex.engine.R.string.common_google_play_services_update_title;
		public static final int common_google_play_services_updating_text=
				 com.bririmex.engine.R.string.common_google_play_services_updating_text;
		public static final int common_google_play_services_wear_update_text=
				 com.bririmex.engine.R.string.common_google_play_services_wear_update_text;
		public static final int common_open_on_phone=
				 com.bririmex.engine.R.string.common_open_on_phone;
		public static final int common_signin_button_text=
				 com.bririmex.engine.R.string.common_signin_button_text;
		public static final int common_signin_button_text_long=
				 com.bririmex.engine.R.string.common_signin_button_text_long;
		/**
		 * The four cookie_msg ids are the title, message, OK button and details button text that
		 * BaseActivity.showCookieDialog passes to its AlertDialog.
		 */
		public static final int cookie_msg=
				 com.bririmex.engine.R.string.cookie_msg;
		public static final int cookie_msg_details=
				 com.bririmex.engine.R.string.cookie_msg_details;
		public static final int cookie_msg_ok=
				 com.bririmex.engine.R.string.cookie_msg_ok;
		public static final int cookie_msg_title=
				 com.bririmex.engine.R.string.cookie_msg_title;
		public static final int create_calendar_message=
				 com.bririmex.engine.R.string.create_calendar_message;
		public static final int create_calendar_title=
				 com.bririmex.engine.R.string.create_calendar_title;
		public static final int debug_menu_ad_information=
				 com.bririmex.engine.R.string.debug_menu_ad_information;
		public static final int debug_menu_creative_preview=
				 com.bririmex.engine.R.string.debug_menu_creative_preview;
		public static final int debug_menu_title=
				 com.bririmex.engine.R.string.debug_menu_title;
		public static final int debug_menu_troubleshooting=
				 com.bririmex.engine.R.string.debug_menu_troubleshooting;
		public static final int decline=
				 com.bririmex.engine.R.string.decline;
		public static final int engine_name=
				 com.bririmex.engine.R.string.engine_name;
		public static final int engine_name_short=
				 com.bririmex.engine.R.string.engine_name_short;
		public static final int gamehelper_app_misconfigured=
				 com.bririmex.engine.R.string.gamehelper_app_misconfigured;
		public static final int gamehelper_license_failed=
				 com.bririmex.engine.R.string.gamehelper_license_failed;
		public static final int gamehelper_sign_in_failed=
				 com.bririmex.engine.R.string.gamehelper_sign_in_failed;
		public static final int gamehelper_unknown_error=
				 com.bririmex.engine.R.string.gamehelper_unknown_error;
		public static final int client_reconnect_required=
				com.bririmex.engine.R.string.client_reconnect_required;
		public static final int store_picture_message=
				 com.bririmex.engine.R.string.store_picture_message;
		public static final int store_picture_title=
				 com.bririmex.engine.R.string.store_picture_title;
		/**
		 * The rta_dialog_* ids cover a title, a message and ok, no and cancel texts.
		 */
		public static final int rta_dialog_cancel=
				 com.bririmex.engine.R.string.rta_dialog_cancel;
		public static final int rta_dialog_message=
				 com.bririmex.engine.R.string.rta_dialog_message;
		public static final int rta_dialog_no=
				 com.bririmex.engine.R.string.rta_dialog_no;
		public static final int rta_dialog_ok=
				 com.bririmex.engine.R.string.rta_dialog_ok;
		public static final int rta_dialog_title=
				 com.bririmex.engine.R.string.rta_dialog_title;
		public static final int internal_error=
				 com.bririmex.engine.R.string.internal_error;
		public static final int match_error_already_rematched=
				 com.bririmex.engine.R.string.match_error_already_rematched;
		public static final int match_error_inactive_match=
				 com.bririmex.engine.R.string.match_error_inactive_match;
		public static final int match_error_locally_modified=
				 com.bririmex.engine.R.string.match_error_locally_modified;
		public static final int network_error_operation_failed=
				 com.bririmex.engine.R.string.network_error_operation_failed;
		public static final int status_multiplayer_error_not_trusted_tester=
				 com.bririmex.engine.R.string.status_multiplayer_error_not_trusted_tester;
		public static final int unexpected_status=
				 com.bririmex.engine.R.string.unexpected_status;
	}
	/**
	 * View ids declared in layouts; the last six name the controls of the about layout.
	 */
	public static final class ViewIds
	{
		public static final int adjust_height=
				 com.bririmex.engine.R.id.adjust_height;
		public static final int adjust_width=
				 com.bririmex.engine.R.id.adjust_width;
		public static final int auto=
				 com.bririmex.engine.R.id.auto;
		public static final int dark=
				 com.bririmex.engine.R.id.dark;
		public static final int icon_only=
				 com.bririmex.engine.R.id.icon_only;
		public static final int light=
				 com.bririmex.engine.R.id.light;
		public static final int none=
				 com.bririmex.engine.R.id.none;
		public static final int standard=
				 com.bririmex.engine.R.id.standard;
		public static final int wide=
				 com.bririmex.engine.R.id.wide;
		/**
		 * ok, policy and more_games are the buttons that AboutDialog.onCreate wires to dismiss,
		 * openURL("PrivacyPolicy") and Core.showMoreGamesInternal.
		 */
		public static final int ok=
				 com.bririmex.engine.R.id.ok ;
		/**
		 * about_title receives the app label, about_text the HTML version text and about_icon the
		 * app icon.
		 */
		public static final int about_title=
				 com.bririmex.engine.R.id.about_title;
		public static final int about_text=
				 com.bririmex.engine.R.id.about_text;
		public static final int about_icon=
				 com.bririmex.engine.R.id.about_icon;
		public static final int policy=
				 com.bririmex.engine.R.id.policy ;
		public static final int more_games=
				 com.bririmex.engine.R.id.more_games;
	}
	public static final class LayoutIds
	{
		/**
		 * The only layout exposed here; AboutDialog sets it with setContentView before looking up
		 * any view.
		 */
		public static final int as_about =
				com.bririmex.engine.R.layout.as_about;
	}
}
