/*
 * Sends one HTTP POST in the background and hands the reply to the app. Callers add form fields
 * with addValue, set a reply id with setId, then call send. send starts the single HttpPostTask on
 * the UI thread, and AsyncTask lets each task run only once. The task posts the fields as a
 * URL-encoded UTF-8 body and returns the response text on HTTP 200, or a fixed error message
 * otherwise. On the UI thread it passes that text and the id to processReply, locked on the app.
 * CORE and APP are shared statics and must be set before use.
 */
package com.bririmex.engine;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpSender
{
	int m_id=0;
	public static Core CORE=null;
	public static GameApp APP=null;
	
	HttpPostTask m_req = new HttpPostTask();
	
	public void setId(int id)
	{
		// Reads the static APP at call time, so APP must be set first; the id is handed back with
		// the reply so the app can tell replies apart.
		m_req.setApp(APP, id);
	}
	
	public void addValue(String name, String value)
	{
		m_req.addValue(name, value);
	}
 
	public void send(String url)
	{
		 try {
			 // execute must run on the UI thread, so it is posted there; any exception from
			 // posting, such as a null CORE, is dropped and nothing is sent.
			 CORE.context().runOnUiThread(new Runnable() { public void run() {m_req.execute(url);}} );
		 }
		 catch(Exception e) {		
		 }
	}

	public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    // Pairs come out in HashMap order, not the order they were added; {"a": "x y"} gives
	    // "a=x+y", and an empty map gives "".
	    for (Map.Entry<String, String> entry : params.entrySet())
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
	
	public class HttpPostTask extends AsyncTask<String, Void, String>
	{
		/**
		 * A repeated name replaces the earlier value, so each name is sent once.
		 */
		HashMap<String, String> m_nameValuePairs = new HashMap<String, String>();
		int m_id=0;
		GameApp m_app=null;
		
		public void setApp(GameApp app, int id)
		{
			m_id=id;
			m_app = app;
		}
		
		public void addValue(String name, String value)
		{			
			try {
				m_nameValuePairs.put(name, value);
			} catch(Exception e) {
				
			}			
		}
		
		@Override
	    protected String doInBackground(String... urls) 
		{	
			HttpURLConnection js_conn = null;
			try
			{
	            URL js_url = new URL(urls[0]);
	            js_conn = (HttpURLConnection)js_url.openConnection();
	            js_conn.setRequestMethod("POST");
	            js_conn.setDoInput(true);
	            js_conn.setDoOutput(true);
	
	            OutputStream os = js_conn.getOutputStream();
	            BufferedWriter writer = new BufferedWriter(
	                    new OutputStreamWriter(os, "UTF-8"));
	
	            String str = getQuery(m_nameValuePairs);
	            writer.write(str);
	            writer.flush();
	            // The body is closed before getResponseCode so the request is complete before the
	            // reply is read.
	            writer.close();
	            os.close();

	            int HttpResult =js_conn.getResponseCode(); 
	            if(HttpResult ==HttpURLConnection.HTTP_OK)
	            {
	            	BufferedReader br = new BufferedReader(
	                        new InputStreamReader(js_conn.getInputStream(),"UTF-8"),8);
	            	StringBuilder sb = new StringBuilder();
	            	String line=null;
	            	while ((line = br.readLine()) != null) {
	                    // Lines are joined with "\n" and no trailing newline.
	                    sb.append(sb.length() > 0 ? "\n" : "").append(line);
	                }
	                js_conn.getInputStream().close();
	                str = sb.toString();
	                return str;
		        }
	        }
			catch(Exception e)
			{
			    Core.logE("HTTP", "Something went wrong while retrieving data from "+urls[0]+"  "+e.toString());
			}
			finally
			{
				if(js_conn != null)
					js_conn.disconnect();
			}
			 
		    // Reached on any status other than 200 and on any exception, so processReply gets this
		    // text in place of a body.
		    return "An error was encountered. Please check your internet connection or try again later.";
	    }

	    protected void onProgressUpdate(Void... progress) 
	    {
	    }

	    protected void onPostExecute(String str)
	    {
	    	// With no app set, the reply is discarded.
	    	if (m_app==null)
	    		return;
	    	synchronized (m_app)
			{
	    		m_app.processReply(str, m_id);
			}
	    }
	}
}
