/*
 * Builds a crash report from the thread name, stack trace, app version code, package name, and a
 * platform label joined to the SDK level. Each of these falls back to "ERR" when its lookup
 * throws. Every step has its own try block, so one failed lookup does not stop the report. The
 * fields are sent as the string HttpSender.getQuery builds from a map, written in UTF-8. When
 * m_core.isPayed() returns true, nothing is collected or sent.
 */
package com.bririmex.engine;

import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Installs itself as the default handler for every thread that has no handler of its own. A crash
 * is sent as an HTTP POST, and then the previous default handler runs.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Activity m_app;
    private Core m_core;
    /**
     * The handler that was the default before this one; every path through uncaughtException ends
     * by calling it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;

    public CrashReporter(Activity activity, Core core) {
        m_app = activity;
        m_core = core;

        // remember the previous handler before replacing it
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * A handler set on the thread itself is used instead of the default, so this covers threads
     * that have their own handler.
     */
    public void addHandlerToThread(Thread t) {
        t.setUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        String errorstack = null;
        String version = null;
        String app = null;
        String system = null;
        String threadName = "ERR";

        try {
            // A true result hands the crash straight to the previous handler. If isPayed throws,
            // the report is built and sent as usual.
            if (m_core.isPayed()==true) {
                defaultUEH.uncaughtException(t, e);
                return;
            }
        } catch (Exception exception) {
        }

        try {
            threadName = t.getName();
        } catch (Exception e2) {
        }
        // get error stack
        try {
            // The full stack trace is printed into a StringWriter, so it can be sent as one
            // string.
            e.printStackTrace(printWriter);
            errorstack = result.toString();
            printWriter.close();
        } catch (Exception e2) {
            errorstack = "error while getting stacktrace";
        }

        version = "ERR";
        try {
            version = String.valueOf(m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).versionCode);
        } catch (Exception e2) {
        }

        app = "ERR";
        try {
            app = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0).packageName;
        } catch (Exception e3) {
        }

        system = "ERR";
        try {
            String systemName="NO";
            // Codes not listed keep "NO". The label is joined with the SDK level, so code 1 on SDK
            // 19 gives "AMZ-19".
            switch (m_core.system()) {
                case 0:
                    systemName= "A";
                    break;
                case 1:
                    systemName= "AMZ";
                    break;
                case 2:
                    systemName= "BB";
                    break;
                case 4:
                    systemName= "W";
                    break;
            }
            system = systemName + "-"+String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e2) {
        }


        try {
            // A crash on the main thread is sent from it too, so its default ban on network use
            // is lifted.
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

            URL url = new URL("https://reports.example/CrashReportEx.php");

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("SYSTEM", system);
            data.put("STACK", errorstack);
            data.put("VERSION", version);
            data.put("APP", app);
            data.put("THREAD", threadName);
            // Opening the output stream sends the request, and the body must be flushed and closed
            // before the response code is read.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String out = HttpSender.getQuery(data);
            writer.write(out);
            writer.flush();
            writer.close();
            os.close();

            // The stack is also written to the verbose log, whether or not the server later
            // accepts it.
            Log.v("AS Bug", errorstack);

            // Whatever the status, or when sending throws, the previous handler runs below.
            if (urlConnection.getResponseCode() == 200) {
                // Reads the response body line by line, joined with newlines. Only a 200 status
                // leads to the "bug reported" log.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (sb.length() > 0)
                        sb.append("\n");
                    sb.append(line);
                }
                urlConnection.getInputStream().close();
                Log.v("AS Bug", "bug reported");

            }

        } catch (Exception ex) {
            Log.e("AS Bug", "error while sending report ");
            if (ex != null && ex.getMessage() != null) {
                Log.e("AS Bug", ex.getMessage());
            }

            // The stack is logged at error level here, so it is still recorded when sending fails.
            Log.e("ERROR STACK", errorstack);
        }

        defaultUEH.uncaughtException(t, e);
    }
}
