/*
 * Callers take the shared instance from getInstance() and must call init with a Context first:
 * init keeps the application context that reportDir() needs and makes this object the default
 * handler. On a crash, uncaughtException writes the version, device and thread lines, a blank line
 * and the stack trace to a new file in crash/, then forwards the crash.
 * sendPreviousReportsToServer() posts each saved file's text as the "report" parameter of
 * Service/CrashReport, and each POST is answered on its own callback.
 */
package com.selvabex.app.dinner.util;

import android.content.Context;
import android.os.Build;

import com.koushikdutta.async.future.FutureCallback;
import com.selvabex.app.dinner.App;
import com.selvabex.app.dinner.api.KV;
import com.selvabex.app.dinner.api.Net;
import com.selvabex.app.dinner.api.Ret;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's uncaught-exception handler: a crash is written to a report file under the app's
 * files (crash/) and passed on to the handler that was there before. At the next start the saved
 * reports are sent to the server, and each one it accepts is deleted.
 */
public class UnCeHandler implements Thread.UncaughtExceptionHandler {
    private static UnCeHandler instance;
    /**
     * The default handler found by init, or null if there was none; it gets every crash after the
     * report is written.
     */
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static synchronized UnCeHandler getInstance() {
        if (instance == null) {
            instance = new UnCeHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check a second init would store this object as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            File file = new File(reportDir(), "crash-" + System.currentTimeMillis() + ".txt");
            FileWriter writer = new FileWriter(file);
            writer.write("version: " + App.getVerCode() + "\n");
            writer.write("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n");
            writer.write("thread: " + thread.getName() + "\n\n");
            writer.write(trace.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Forwarding comes after the write because the handler that was there before may end the
        // process.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }

    public void sendPreviousReportsToServer() {
        File[] reports = reportDir().listFiles();
        if (reports == null) {
            return;
        }
        for (final File report : reports) {
            KV params = KV.create(1).set("report", read(report));
            Net.api(context, "POST", "Service/CrashReport", params, Ret.RET_TypeToken, new FutureCallback<Ret>() {
                @Override
                public void onCompleted(Exception e, Ret ret) {
                    // Ion passes a null ret when the request failed, so only a reply that reports
                    // success removes the file; any other report stays and is sent again on the
                    // next call.
                    if (ret != null && ret.isSuccess()) {
                        report.delete();
                    }
                }
            });
        }
    }

    private File reportDir() {
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        return dir;
    }

    private static String read(File file) {
        StringBuilder sb = new StringBuilder();
        try {
            FileReader reader = new FileReader(file);
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                sb.append(buffer, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
