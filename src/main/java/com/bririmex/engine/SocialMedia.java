/*
 * Prompts users to rate the app and opens store, share, profile and more-games links. init must
 * run first: it stores Core in a static field and reads the package name used in every link. poll
 * counts app starts and days in settings and, for unpaid users, shows a rate dialog once either
 * limit is passed. The dialog buttons can open the rating page and stop further prompts. Link
 * targets depend on Core.system(), with Android trying a store intent first and falling back to a
 * web page named by platform.
 */
package com.bririmex.engine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

public class SocialMedia {
	/**
	 * Static so the static openRate can reach Core; null until init, and the link methods that
	 * check it return early.
	 */
	static Core m_core = null;
	
	/**
	 * Prompt after more than 7 days or after 15 counted starts, whichever comes first.
	 */
	private static final int DAYS_UNTIL_RATE = 7;
	private static final int STARTS_UNTIL_RATE = 15;
	
	public void init(Core core){
		m_core = core;
		
		// Package name placed into the store, share and rate URLs below.
		APP_PNAME = core.context().getApplicationContext().getPackageName();
		
		PackageManager pm = core.context().getPackageManager();
	    try {
	        ApplicationInfo ai = pm.getApplicationInfo(APP_PNAME, 0);
	        // Falls back to "this app" when no info is returned; if the lookup throws, the
	        // previous value is kept.
	        APP_TITLE = (String) (ai != null ? pm.getApplicationLabel(ai) : "this app");
	    } catch (final PackageManager.NameNotFoundException e) {
	    }
	}
	
	/**
	 * Whole days since a fixed date in 2000 (Calendar months start at 0, so month 1 is February).
	 * The clone keeps the current time of day, and only differences of this value are used.
	 */
	int getDays(){
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = (Calendar) calendar1.clone();
		calendar2.set(2000, 1, 1);
		
		long milliseconds1 = calendar1.getTimeInMillis();
		long milliseconds2 = calendar2.getTimeInMillis();
		long diff = milliseconds1 - milliseconds2;
		long diffDays = diff / (24 * 60 * 60 * 1000);
		
		return (int) diffDays;
	}
	
	static String APP_TITLE = "this app";
	static String APP_PNAME = "com.example.core";
	static String TAG = "AS SocialMedia";
	
	public void poll(){
		if (m_core != null && !m_core.isPayed()) {
			// The counter defaults to 1 and the day defaults to 0, which marks that no day is
			// recorded yet.
			int counter = m_core.loadSetting("social_media_start_counts", 1);
			int lastDay = m_core.loadSetting("social_media_start_day", 0);
			// First run: today becomes the start day so the day difference begins at 0.
			if (lastDay == 0){
				m_core.saveSetting("social_media_start_day", getDays());
				lastDay = getDays();
			}
			
			// A negative counter means the user already answered; it is never incremented again,
			// so the prompt never returns.
			if (counter >= 0) {
				counter += 1;
				m_core.saveSetting("social_media_start_counts", counter);
				
				int diff = getDays() - lastDay;
				
				// Example: a stored counter of 14 becomes 15 and meets the start limit; a gap of 8
				// days also passes the day limit.
				if (counter >= STARTS_UNTIL_RATE || diff > DAYS_UNTIL_RATE) {
					// Resets both counters before showing, so the next cycle counts from 0 and
					// today.
					m_core.saveSetting("social_media_start_counts", 0);
					m_core.saveSetting("social_media_start_day", getDays());
					
					if (!m_core.isPayed())
						showRateDialog();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	void showRateDialog() {
		if (m_core != null) {
			try {
				ContextThemeWrapper themeWrapper;
				
				// Holo dialog theme from API 11; older systems use the light no-title theme.
				if (Build.VERSION.SDK_INT >= 11) {
					themeWrapper = 
						new ContextThemeWrapper(m_core.context(), android.R.style.Theme_Holo_Light_Dialog);
				} else {
					themeWrapper = 
					new ContextThemeWrapper(m_core.context(), android.R.style.Theme_Light_NoTitleBar);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
				builder.setTitle(AppResources.StringIds.rta_dialog_title);

				builder.setMessage(AppResources.StringIds.rta_dialog_message);

				// If the icon can't be loaded, the dialog is shown without one.
				try {
					Drawable icon = m_core
							.context()
							.getPackageManager()
							.getApplicationIcon(
									m_core.context().getApplicationContext().getPackageName());
					builder.setIcon(icon);
				} catch (Exception ex) {
				}

				builder.setPositiveButton(AppResources.StringIds.rta_dialog_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								try {
									// -10000 makes poll skip all future prompts.
									m_core.saveSetting("social_media_start_counts", -10000);
									openRate();
									dialog.cancel();
								} catch (Exception ex) {
								}
							}
						});

				// Only closes the dialog; the reset counters bring the prompt back after the next
				// cycle.
				builder.setNeutralButton(AppResources.StringIds.rta_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									dialog.cancel();
								} catch (Exception ex) {
								}
							}
						});

				builder.setNegativeButton(AppResources.StringIds.rta_dialog_no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								try {
									// Declining also stops future prompts, the same way as rating.
									m_core.saveSetting("social_media_start_counts", -10000);
									dialog.cancel();
								} catch (Exception ex) {
								}
							}
						});

				builder.show();
			}
			catch (Exception ex) {
				Log.e(TAG, "error while showing the rate dialog", ex);
			}
		}
	}
	
	/**
	 * Records a tracking event, then opens the store page on Android. For other systems, or if the
	 * store intent fails, it opens the web rating page with the platform name, which stays
	 * "android" in that fallback.
	 */
	static void openRate(){
		if (m_core == null)
			return;

		try {
			m_core.setTrackEvent(2, 5);
		} catch (Exception e) {}
		
		try {
			String sys = "android";
			// system ids: 0 android, 1 amazon, 2 blackberry, 4 windows
			if(m_core.system() == 0){
				try {
					m_core.context().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
					return;
				}
				catch (Exception ex){
				}
			}
			
			if(m_core.system() == 2){
				sys = "blackberry";
			}
			else if(m_core.system() == 4){
				sys = "windows";
			}
			else if(m_core.system() == 1){
				sys = "amazon";
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://publisher.example/rate.php?id=" + APP_PNAME + "&sys=" + sys));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_core.context().startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, "error while rating", ex);
		}
	}

	/**
	 * easterEgg adds ee=1 to the profile page URL.
	 */
	public void showProfile(boolean easterEgg) {
		try {
			String egg = "";
			if (easterEgg)
				egg = "&ee=1";

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://publisher.example/index.php?page=profile" + egg));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_core.context().startActivity(intent);
		} catch (Exception ex) {
			Log.e(TAG, "show profile error", ex);
		}
	}
	
	/**
	 * Amazon shares its store link and other systems except BlackBerry share the publisher page.
	 * BlackBerry goes straight to the web share page, as does any system whose chooser fails to
	 * start.
	 */
	@SuppressWarnings("deprecation")
	public void shareGame() {
		if (m_core == null)
			return;

		if(m_core.system() == 1){
			try {
				String shareBody = "http://www.amazon.com/gp/mas/dl/android?p=" + APP_PNAME;
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				m_core.context().startActivity(Intent.createChooser(sharingIntent, "Share"));
				return;
			} catch (Exception ex) {
				Log.e(TAG, "share amazon error", ex);
			}
		}
		else if(m_core.system() == 2){
			// blackberry: only the share page below
		}
		else{
			try {
				String shareBody = "https://publisher.example/index.php?id=" + APP_PNAME;
	
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
	
				m_core.context().startActivity(Intent.createChooser(sharingIntent, "Share"));
				return;
			} catch (Exception ex) {
				Log.e(TAG, "share blackberry error", ex);
			}
		}
		
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://publisher.example/share.php?id=" + APP_PNAME));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_core.context().startActivity(intent);
		}
		catch (Exception ex) {
			Log.e(TAG, "share default android error", ex);
		}
	}

	/**
	 * Amazon, BlackBerry and Windows each open a fixed page and return. Android tries a store
	 * search with a referrer, then the web page with the same referrer.
	 */
	public void showMoreGames(boolean smartBanner) {
		if (m_core == null)
			return;

		if(m_core.system() == 1){
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://publisher.example/GetPage.php?page=amazon"));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				m_core.context().startActivity(intent);
			}
			catch (Exception ex) {
				Log.e(TAG, "show more games on amazon error", ex);
			}
			return;
		}
		else if(m_core.system() == 2){
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://publisher.example/GetPage.php?page=blackberry"));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				m_core.context().startActivity(intent);
			}
			catch (Exception ex) {
				Log.e(TAG, "show more games on blackberry error", ex);
			}
			return;
		}
		else if(m_core.system() == 4){
			Intent intent = null;
			try {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://publisher.example/GetPage.php?page=windows"));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				m_core.context().startActivity(intent);
			}
			catch (Exception ex) {
				Log.e(TAG, "show more games on blackberry error", ex);
			}
			return;
		}
		
		// Builds a percent-encoded referrer: %3D is '=' and %26 is '&', and %2520 stays "%20"
		// after one decode. Dots become underscores, so "com.example.core" gives
		// "com_example_core".
		String medium = "&referrer=utm_source%3D" + APP_PNAME.replace('.', '_');
		if(smartBanner) {
			medium += "%26utm_medium%3DBanner";
		}
		else {
			medium += "%26utm_medium%3DMore%2520Games";
		}
		
		Intent intent = null;
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:Example%20Publisher" + medium));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_core.context().startActivity(intent);
			return;
		}
		catch (Exception ex) {
		}
		
		try {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://publisher.example/GetPage.php?page=android" + medium));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			m_core.context().startActivity(intent);
		}
		catch (Exception ex) {
			Log.e(TAG, "show more games an android error", ex);
		}
	}
}
