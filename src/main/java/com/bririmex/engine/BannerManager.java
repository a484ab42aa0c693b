/*
 * Maintains a self-promotion banner cached on disk. The constructor loads any saved image into a
 * Texture and calls update, which asks the promo server for a new banner once the saved number of
 * days has passed. A reply starting with APP goes from VersionRequest to BannerImageLoader, which
 * parses the app id and day count, downloads and rescales the image, saves it, records its
 * settings and reloads it. drawBanner and click use the loaded texture. Both tasks are single
 * instances, and an AsyncTask can be executed only once.
 */
package com.bririmex.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerManager {
	final static String TAG = "ASBanner";

	VersionRequest m_verReq = new VersionRequest();
	
	
	BannerImageLoader m_imgReq = new BannerImageLoader();
	
	Texture m_myAd = null;

	/**
	 * Posts to the given URL and returns the body with lines joined by \n. On failure it returns a
	 * fixed error message, which onPostExecute ignores because it does not start with APP.
	 */
	public class VersionRequest extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				URL url = new URL(params[0]);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),
						"UTF-8"), 8);
				StringBuilder sb = new StringBuilder();

				String line = null;
				while ((line = reader.readLine()) != null) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append(line);
				}

				urlConnection.getInputStream().close();

				result = sb.toString();
			} catch (Exception e) {
				Core.logE(TAG, "Something went wrong while retrieving text from " + params[0] + "  " + e.toString());
				result = "An error was encountered. Please check your internet connection or try again later.";
			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				
				Core.log(TAG, "receive " + result);
				// process received data
				if (result.startsWith("APP")) {
					// The image task starts on the UI thread with the raw reply; it strips the
					// APP: prefix itself.
					Core.core.context().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_imgReq.execute(new String[] { result });
						}
					});
				}
			} catch (Exception e) {
				// empty catch to avoid crash
			}
		}
	}

	private class BannerImageLoader extends AsyncTask<String, Void, Bitmap> {
		/** The system calls this to perform work in a worker thread and
		  * delivers it the parameters given to AsyncTask.execute() */
		 String m_app = "";
		 int m_time = 1;
		 @Override
		 protected Bitmap doInBackground(String... urls) {
			 // A reply of "APP:game:7" becomes app "game" and 7 days. Any other number of
			 // colon-separated parts, or an empty app id, yields no download.
			 String[] split = urls[0].replace("APP:","").split(":");
			 if(split.length == 2){
				 m_app = split[0].trim();
				 try {
					 m_time = Integer.parseInt(split[1].trim());
				 } catch (NumberFormatException e) {
				 }
				 // An unparsable count keeps 1, negatives become 1 and values above 14 become 10,
				 // e.g. 20 is stored as 10, while 0 through 14 pass unchanged.
				 if(m_time < 0){
					 m_time = 1;
				 } else if(m_time > 14){
					 m_time = 10;
				 }
				 if(m_app.length() > 0){
					 return downloadBitmap("http://promo.example?get="+m_app);
				 }
			 }
			 return null;
		 }
		
		/**
		 * Smallest power of two not below in, starting at 1: 320 gives 512, 64 stays 64, and 0 or
		 * negatives give 1.
		 */
		int nextN(int in) {
			int last = 1;
			for (; last < in; last *= 2) {

			}
			return last;
		}

		/** The system calls this to perform work in the UI thread and delivers
		  * the result from doInBackground() */
		 @Override
		 protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Each side is scaled up to the next power of two, so a 320x50 image becomes
				// 512x64.
				result = Bitmap.createScaledBitmap(result, nextN(result.getWidth()), nextN(result.getHeight()), true);
				String path = saveToInternalStorage(result);
				// Settings are written only after a successful save, so a failed write keeps the
				// previous banner and schedule. banner_time records today so that update waits
				// banner_days before the next request.
				if (path.length() > 0) {
					Core.core.saveSetting("banner_time", Core.core.day());
					Core.core.saveSetting("banner_days", m_time);
					Core.core.saveSetting("banner_id", m_app);
					Core.core.saveSetting("banner_name", path);
					Core.log(TAG, "new banner: " + m_app);
					// Reloads under the app object's lock, replacing m_myAd with the new image.
					if (Core.core.m_app != null) {
						synchronized (Core.core.m_app) {
							loadBanner();
						}
					}
				}
			}
		 }
		 
		 /**
		  * Returns null when the connection fails or the stream cannot be decoded, which
		  * onPostExecute treats as no banner.
		  */
		 private Bitmap downloadBitmap(String url) {
		        // Initialize a new http client and a new http post.
		        Bitmap bitmap = null;
		        try { 
		            // Initialize a new http client, and the http post with the received [String url]
		        	URL urlCon = new URL(url);
		            HttpURLConnection urlConnection = (HttpURLConnection) urlCon.openConnection();
					urlConnection.setRequestMethod("POST");
					InputStream is = new BufferedInputStream(urlConnection.getInputStream());
		       
		            // Create an instance of BitmapFactory to decode the InputStream
		            bitmap = BitmapFactory.decodeStream(is);
		            is.close();
		            urlConnection.disconnect();
		        } catch (Exception e) {
		        	Core.logE(TAG, "Something went wrong while retrieving bitmap from " + url + "  " + e.toString());
		        }
		        return bitmap;
		    }
		}
	
	
	    

	/**
	 * Shows any previously saved banner right away, then checks whether a newer one is due.
	 */
	BannerManager() {
		loadBanner();
		update();
	}

	public void update() {
		int time = Core.core.day();
		// The stored day is taken mod 360 and compared by absolute difference: saved day 100 with
		// delay 3 requests on day 104 but not on day 103. Without a saved time the default -100 is
		// used as is, e.g. against day 10 the gap is 110.
		int last = Core.core.loadSetting("banner_time", -100) % 360;
		int delay = Core.core.loadSetting("banner_days", 1);
		if(delay < 1){
			delay = 1;
		}
		if (Core.abs(last - time) > delay) {
			Core.log(TAG, "request banner");
			try {
				final String urlid = "http://promo.example?id="
						+ Core.core.context().getApplicationContext().getPackageName();
				Core.core.context().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_verReq.execute(new String[] { urlid });
					}
				});
			} catch (Exception e) {
			}
		} else {
			Core.log(TAG, "banner is up to date wait " + String.valueOf(delay - Core.abs(last - time)) + " day/s");
		}
	}

	public void loadBanner() {
		// banner_name holds the directory, and loadImageFromStorage appends banner.png. A missing
		// or unreadable file leaves m_myAd unchanged.
		String banner = Core.core.loadSetting("banner_name", "");
		if (banner.length() > 0) {
			Bitmap b = loadImageFromStorage(banner);
			if (b != null) {
				m_myAd = new Texture(b);
				Core.log(TAG, "banner loaded");
			}
		}
	}

	/**
	 * Writes PNG data to banner.png in the app's private imageDir, overwriting the previous
	 * banner. Returns the directory path, or an empty string on failure.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage) {
		ContextWrapper cw = new ContextWrapper(Core.core.context().getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File path = new File(directory, "banner.png");
		FileOutputStream fos = null;
		String dir = "";
		try {
			fos = new FileOutputStream(path);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

			dir = directory.getAbsolutePath();
		} catch (Exception e) {
		}

		return dir;

	}

	private Bitmap loadImageFromStorage(String path) {
		Bitmap b = null;
		try {
			File f = new File(path, "banner.png");
			FileInputStream in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {

		}
		return b;
	}

	/**
	 * Forces a 320x50 draw size whatever the bitmap's scaled size, and reports whether anything
	 * was drawn.
	 */
	boolean drawBanner(Graphics g) {
		if (m_myAd != null && m_myAd.m_isLoaded) {
			m_myAd.m_height = 50;
			m_myAd.m_width = 320;
			Core.core.drawCenterImage(m_myAd, g);
			return true;
		}
		return false;
	}

	/**
	 * Only a loaded banner reacts; an exception while opening an activity becomes false.
	 */
	boolean click(){
		if (m_myAd != null && m_myAd.m_isLoaded) {
			try{
				return internalClick();
			}catch(Exception e){
				
			}
		}
		return false;
	}
	
	/**
	 * Returns false only when no banner_id is saved; once an id exists it returns true even if
	 * both launches fail. System 0 first tries a market URI with a utm referrer built from this
	 * package name, where "com.a.b" becomes "com_a_b". If that throws, or on other systems, it
	 * opens a promo web URL tagged with the platform name, which defaults to android for unlisted
	 * codes.
	 */
	boolean internalClick(){
		boolean loaded = true;
		String app = Core.core.loadSetting("banner_id", "");
		if (app.length() == 0) {
			loaded = false;
		} else {
			final String referrer = "&referrer=utm_source%3D"
					+ Core.core.context().getApplicationContext().getPackageName().replace('.', '_');
			final String param = referrer + "%26utm_medium%3DBanner";

			try {
				String str = "android";
				if (Core.core.system() == 0) {
					try {
						Core.core
								.context()
								.startActivity(
										new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app + param)));
						return loaded;
					} catch (Exception e) {
					}
				} else if (Core.core.system() == 2) {
					str = "blackberry";
				} else if (Core.core.system() == 4) {
					str = "windows";
				} else if (Core.core.system() == 1) {
					str = "amazon";
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://promo.example?show=" + app + "&sys=" + str));

				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				Core.core.context().startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "error while rating", e);
			}
		}
		return loaded;
	}
}
