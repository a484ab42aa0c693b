/*
 * Shows a full-screen about dialog for the running app. showAbout posts its construction onto the
 * main looper. onCreate then fills the as_about layout with the app label, icon, version and an
 * optional build stamp, and wires buttons to close, open the privacy page and show more games.
 * While the dialog is open it forces screen orientation 0 through Core, and it restores the saved
 * orientation when dismissed. The build stamp comes from a string resource named
 * AS_BUILD_TIMESTAMP that holds epoch milliseconds. The static mContext is shared by showAbout,
 * the constructor, openURL and onCreate.
 */
package com.bririmex.engine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AboutDialog extends Dialog 
{
	/**
	 * Static, so every instance shares it; the most recent showAbout call or constructor
	 * overwrites it.
	 */
	private static Context mContext=null;

	public static void showAbout( )
	{	
		mContext= Core.core.context();
	  // Building and showing the dialog is posted to the main looper, so it happens on the UI
	  // thread whichever thread calls showAbout.
	  Handler mainHandler= new Handler(mContext.getMainLooper()) ;
	  Runnable myRunnable= new Runnable() 
	  {
	     public void run() 
	     {	
	  		 AboutDialog dialog= new AboutDialog(Core.core.context());
			 dialog.setTitle("About") ;
			 // Must run before show(), because show() triggers onCreate and its setContentView,
			 // after which a window feature can no longer be requested.
			 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 dialog.show();	 
	     }
	  };
	  mainHandler.post(myRunnable);
		// Runs at once on the calling thread, possibly before the posted runnable has shown the
		// dialog.
		Core.core.setTrackEvent(3,12);
	}
	
	public AboutDialog(Context context) 
	{
		    super(context ,android.R.style.Theme_Black) ;
			mContext= context;
	}

	void openURL(String Id)
	{
	     // Id becomes the URL fragment, so openURL("PrivacyPolicy") opens the page at that anchor.
	     String url = "https://studio.example/index.php?page=impressum#"+Id;
	        Intent i=new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        mContext.startActivity(i);
	    // matching Anchor 
	}
		
  static class	BuildInfo
  {	
  	public static String getDate(String Format,long date)
  	{
  		return new SimpleDateFormat(Format,Locale.getDefault()).format(date);
  	}

  	/**
  	 * Resolves the resource by name at run time, so builds without it still work; a missing
  	 * resource or non-numeric text lands in the empty catch and yields 0.
  	 */
  	public static long getBuildDate(Context ctx) 
  	{
  		long buildTimeMillis=0;
  		try
  		{
  			int id=ctx.getResources().getIdentifier("AS_BUILD_TIMESTAMP", "string", ctx.getPackageName());
  			buildTimeMillis = Long.parseLong(ctx.getResources().getString(id).trim());
  		} 
  		catch (Exception ex) 
  		{
  		};
  		return buildTimeMillis;
  	}
  }

	@Override
  public void onCreate(Bundle savedInstanceState) 
  {
		m_orientation=Core.core.m_screenOrientation;
		 // The current orientation is saved first; the flag is set only when it was changed, so
		 // dismissing leaves an orientation of 0 alone.
		 if (m_orientation!=0) 
		{
			Core.core.setScreenOrientation(0);
			Core.core.resetOrientation();
			m_resetOrientation=true;
		}
			
	  	setOnDismissListener(new OnDismissListener()     
		  	{
        @Override
        public void onDismiss(DialogInterface dialog)
        {
        	if (m_resetOrientation)
      		{
      			Core.core.setScreenOrientation(m_orientation);
      			Core.core.resetOrientation();
      		}
        }
    });

    
    String textWithBreaks="";
    PackageManager pm = mContext.getPackageManager();
    PackageInfo info;
    String Year="2016";

		try
		{
			info = pm.getPackageInfo(mContext.getApplicationInfo().packageName, 0);
			// If the package lookup throws, both the version and build lines are skipped.
			textWithBreaks="Version: " + info.versionName +"<br>";
		  	long date=BuildInfo.getBuildDate(mContext);
			// Filters out the 0 that getBuildDate returns on failure, which also leaves the
			// default year in place.
			if (date>1)
		  	{
			  // Timestamp formatted as yyyy_MM_dd_HH_mm_ss_ followed by versionCode in upper-case
			  // hex; versionCode 255 adds FF.
			  String build=BuildInfo.getDate("yyyy_MM_dd_HH_mm_ss_",date)+ Integer.toHexString(info.versionCode).toUpperCase();
			  textWithBreaks+="Build: " + build +"<br><br>";
			  Year=BuildInfo.getDate("yyyy",date);
		  	}
		}
		catch (Exception ex)
		{}

		textWithBreaks +="Copyright \u00a9 " + Year + ", Example Studio. All rights reserved. <br><br>" ;
		textWithBreaks +="<b>https://www.studio.example</b><br><br><br><br>";
	    
	    
	    // The layout is set only now; every findViewById below depends on it.
	    this.setContentView(AppResources.LayoutIds.as_about);

	    // retrieve some of the elements in the layout
	    Button button = (Button)findViewById(com.bririmex.engine.R.id.ok);
			button.setOnClickListener(new Button.OnClickListener() 
			{
				public void onClick(View v) 
				{
					AboutDialog.this.dismiss();
				}
			});
			
	    button = (Button)findViewById(com.bririmex.engine.R.id.policy );
			button.setOnClickListener(new Button.OnClickListener() 
			{
				public void onClick(View v) 
				{
					openURL("PrivacyPolicy");
					Core.core.setTrackEvent(3,13);
				}
			});
			
		    button = (Button)findViewById(com.bririmex.engine.R.id.more_games);
				button.setOnClickListener(new Button.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Core.core.showMoreGamesInternal();
					}
				});
				
		TextView tv = (TextView)this.findViewById(com.bririmex.engine.R.id.about_title);
		   String appname="About this App";
		   try
		   {
		   ApplicationInfo ai = pm.getApplicationInfo(mContext.getApplicationInfo().packageName, 0);
			 if (ai != null) appname = pm.getApplicationLabel(ai).toString();
			 // An empty label or a failed lookup keeps the generic title.
			 if (appname.length()<=0) appname="About this App";
			}
			catch (Exception e) {}
		 tv.setText(appname);

		 try
		 {
			  ImageView imageView = ((ImageView) findViewById(com.bririmex.engine.R.id.about_icon));
			  Drawable icon = mContext.getPackageManager().getApplicationIcon(mContext
				  .getApplicationContext().getPackageName());
			  imageView.setImageDrawable(icon);
		  }
		  catch (Exception e){}
    
	    // and some text
	    tv = (TextView)this.findViewById(com.bririmex.engine.R.id.about_text);
	    tv.setText( Html.fromHtml(textWithBreaks));
 	   // Runs after setText so plain web addresses in the rendered HTML text become tappable
 	   // links.
 	   Linkify.addLinks(tv, Linkify.WEB_URLS);
  }

	boolean m_resetOrientation= false;
	int m_orientation;
}
