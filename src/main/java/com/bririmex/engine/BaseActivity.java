/*
 * Abstract launch activity that owns one Core and forwards lifecycle callbacks to it. It holds
 * back start-up behind a cookie notice for users it places in the listed European countries.
 * Subclasses supply the game through register(), which onCreate passes to the Core constructor.
 * onCreate then installs a CrashReporter as the default uncaught exception handler and calls init.
 * The "isCookieMSGDone" flag in "localPreferences" drives the notice flow. While the flag is unset
 * or true and a region check matches, onCreate returns without creating Core, and onStart shows a
 * non-cancelable dialog whose OK button clears the flag and relaunches the app.
 */
package com.bririmex.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public abstract class BaseActivity extends Activity 
{
	static final String TAG="ASActivity" ;
	
	/**
	 * Stays null when onCreate returns early for the cookie notice, which is why every lifecycle
	 * forward checks it.
	 */
	Core m_core=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		Core.log(TAG,"onCreate()");
		super.onCreate(savedInstanceState);
		
	  try
	  {
		  // Class.forName initializes AsyncTask's static state here, on the thread running
		  // onCreate; any failure is only logged.
		  Class.forName("android.os.AsyncTask");
	  }
	  catch(Throwable ignore)
	  {
	     // ignore the error
  		Core.log(TAG,"catch android.os.AsyncTask");

	  }

		// When the notice is still due, Core is never created for this instance; the OK button
		// later relaunches the app for a fresh start.
		if (showCookieHint()) return ;
		// Reached only when no notice is due; storing false makes later launches stop at the
		// preference test without running the region checks.
		getSharedPreferences("localPreferences", MODE_PRIVATE).edit().putBoolean("isCookieMSGDone", false).commit();
	    
		m_core=new Core(this,register() );	
		// create bugreport engine
		try 
		{
			// If the crash reporter cannot be built, the exception is dropped and Core still
			// initializes without one.
			CrashReporter bugreport= new CrashReporter(this,m_core);
			m_core.setBugSender(bugreport);
			Thread.setDefaultUncaughtExceptionHandler(bugreport) ;
		}
		catch (Exception e) {}
		m_core.init();
	}
	
	/**
	 * Called once per onCreate that gets past the cookie check; the result goes straight to the
	 * Core constructor.
	 */
	public abstract GameApp register();

	@Override
	protected void onResume()
	{
		super.onResume();
		if (m_core!=null) m_core.resume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if (m_core!=null) m_core.stop();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if (m_core!=null) m_core.start();
		showCookieDialog( ) ;
	}
	
	@Override
	public void onDestroy()
	{
		if (m_core!=null) m_core.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		if (m_core!=null) m_core.pause();
	}
	
	@Override
	protected void onActivityResult(int request, int response, Intent data) 
	{
		if (m_core==null) 
			super.onActivityResult( request, response, data);
		else
		{
			// Core sees the result first; only when it returns false does the default Activity
			// handling run.
			if (!m_core.onActivityResult(request, response, data))
				super.onActivityResult( request, response, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		if (m_core!=null) m_core.resetBanner();
	}

	// 
	// cookie hint
	//

	boolean showCookieHint()
	{
		// Core.IgnoreCookie turns the notice off entirely, before any preference is read.
		if (Core.IgnoreCookie) return false ;
		SharedPreferences settings=getSharedPreferences("localPreferences", MODE_PRIVATE);
		// The default true treats a fresh install as not done yet; once the flag is false, all
		// checks are skipped.
		if (!settings.getBoolean("isCookieMSGDone", true)) return false ;

		// Two-letter ISO country codes, rebuilt on each call; matching is case-insensitive.
		List<String> europa = new ArrayList<String>();
        europa.add("AT"); // Austria
        europa.add("BE"); // Belgium
        europa.add("BG"); // Bulgaria
        europa.add("HR"); // Croatia 
        europa.add("CY"); // Cyprus 
        europa.add("CZ"); // Czech Republic 
        europa.add("DK"); // Denmark 
        europa.add("EE"); // Estonia
        europa.add("FI"); // Finland
        europa.add("FR"); // France
        europa.add("GF"); // French Guiana 
        europa.add("PF"); // French Polynesia 
        europa.add("TF"); // French Southern Territories
        europa.add("DE"); // Germany
        europa.add("GR"); // Greece
        europa.add("HU"); // Hungary 
        europa.add("IE"); // Ireland
        europa.add("IT"); // Italy
        europa.add("LV"); // Latvia
        europa.add("LT"); // Lithuania 
        europa.add("LU"); // Luxembourg 
        europa.add("MT"); // Malta
        europa.add("NL"); // Netherlands
        europa.add("PL"); // Poland 
        europa.add("PT"); // Portugal
        europa.add("RO"); // Romania 
        europa.add("SK"); // Slovakia
        europa.add("SI"); // Slovenia
        europa.add("ES"); // Spain 
        europa.add("SE"); // Sweden 
        europa.add("GB"); // United Kingdom 
        
        // error only decides the final log line; it never changes the result.
        boolean error=false;

        //
        // check sim country
        //
        try
        {
      	  TelephonyManager my_tel_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      	  String sim = my_tel_manager.getSimCountryIso();
      	  // The SIM country must be exactly two letters; for example "fr" becomes "FR" and
      	  // matches.
      	  if ((sim != null) && (sim.length()==2)) 
      	  {
      		  sim = sim.toUpperCase();
                for (int i=0;i<europa.size();i++)
                {
                    if (europa.get(i).equalsIgnoreCase(sim))
                    {
                  	    Core.log(TAG,"is EU User (sim)") ;
                    return true;
                    }
                }
          }
        }
        catch (Exception e2)
        {
      	  error=true ;
        }  
      
      	
        //
        // check network country
        //
        try
        {
        	TelephonyManager my_tel_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
          // The network country is not read on CDMA phones.
          if ( my_tel_manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA )
          {
      	  String country = my_tel_manager.getNetworkCountryIso();
      	  if ((country != null) && (country.length()==2)) 
      	  {
      		  country = country.toUpperCase();
                for (int i=0;i<europa.size();i++)
                {
                    if (europa.get(i).equalsIgnoreCase(country))
                    {
                  	    Core.log(TAG,"is EU User (net)") ;
                    return true;
                    }
                }  
      	  }
          }
        }
        catch (Exception e)
        {
      	  error=true ;
        }

        //
        // test time zone
        //
        try
        {
        	String sTimeZone= TimeZone.getDefault().getID().toLowerCase();
      	  // Time zone ids under 10 characters, such as "UTC", count as an error. Longer ids match
      	  // when they contain "euro" but not "minsk": "Europe/Paris" lower-cased to "europe/paris"
      	  // passes, while "Europe/Minsk" does not.
      	  if (sTimeZone.length()>=10)
      	  {
                if (sTimeZone.contains("euro"))  
                {
                	if (!sTimeZone.contains("minsk"))
                	{
                  		Core.log(TAG,"is EU User (time)") ;
                   	  return true;
                	}
                }  
            }
            else
            {
            	error=true;
            }
        }
          catch (Exception e)
        {
        	error=true ;
        }
        
      if (error) Core.log(TAG,"is EU User (err)") ;

    	return false ;
	}

	
	void showCookieDialog( ) 
	{
		// The region check runs again here, so the dialog appears on every onStart until OK clears
		// the flag.
		if (!showCookieHint()) return ;

		ContextThemeWrapper themeWrapper=null;
		final SharedPreferences settings=getSharedPreferences("localPreferences", MODE_PRIVATE);
		// Holo dialog theme from API 11 on, the older light theme below.
		if ( Build.VERSION.SDK_INT >= 11 ) 
			themeWrapper= new ContextThemeWrapper( BaseActivity.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		else
			themeWrapper= new ContextThemeWrapper( BaseActivity.this,android.R.style.Theme_Light_NoTitleBar);
		
        AlertDialog.Builder builder=
             new  AlertDialog.Builder(themeWrapper)	.setTitle(com.bririmex.engine.R.string.cookie_msg_title)
				.setMessage(com.bririmex.engine.R.string.cookie_msg)
				.setPositiveButton(com.bririmex.engine.R.string.cookie_msg_ok, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						// Clearing isCookieMSGDone lets the relaunched activity pass the check and
						// create Core.
						settings.edit().putBoolean("isCookieMSGDone", false).commit();	
						settings.edit().putBoolean("isCookieDone", false).commit();	
						Intent i = getBaseContext().getPackageManager()
				                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
						// CLEAR_TOP with the app's own launch intent restarts the launch activity
						// instead of stacking a second copy on top.
						i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				})
				.setNeutralButton( com.bririmex.engine.R.string.cookie_msg_details, new DialogInterface.OnClickListener() 
				{
				 @Override
				 	public void onClick(DialogInterface dialog, int which) 
				 	{
				 			try
				 			{
				 			// Opens the privacy page, and a failure to start a viewer is only
				 			// logged. The flag stays set, so when the user returns, onStart shows
				 			// the notice again.
				 			Intent i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse("https://studio.example/PrivacyPolicy.html"));
						    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						    startActivity(i);
				 			}
				 			catch (Exception ex)
				 			{
				 				Log.e(TAG,"show cookie error", ex);
				 			}
					    showCookieHint();
				 	}
				});
        try
        {
      	  builder.setIcon( getPackageManager().getApplicationIcon(getApplicationContext().getPackageName())  ); 
        } catch (Exception ex) {}
        // Not cancelable, so back or an outside touch cannot dismiss it; only its two buttons
        // close it.
        builder.setCancelable(false);
        builder.show();
	}
	
}
