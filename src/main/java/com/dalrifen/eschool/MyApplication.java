/*
 * Keeps process-wide state for the app: the application instance, a context, and a Volley request
 * queue created on first use. onCreate, myOnCreate and initApplication each set the static
 * instance and context; the two static methods store a newly constructed MyApplication instead of
 * the running one. getRequestQueue builds its queue from the static context, so one of those three
 * must run first. Uncaught exceptions are logged and then end the process.
 */
package com.dalrifen.eschool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dalrifen.eschool.util.L;
import com.mob.MobApplication;

public class MyApplication extends MobApplication {

    private RequestQueue mRequestQueue;
    
    private static volatile MyApplication mInstance;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Becomes the handler for every thread that has none of its own; see ExeptionHandler
        // below.
        Thread.setDefaultUncaughtExceptionHandler(new ExeptionHandler(getApplicationContext()));
        mInstance = this;
        mContext = this;
    }


    public static void myOnCreate(Context c) {
        mInstance = new MyApplication();
        mContext = c;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static synchronized Context getContext() {
        return mContext;
    }

    public static void initApplication(Context context) {
        mInstance = new MyApplication();
        mContext = context;
        try {
            PackageInfo info = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            String version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isTeacher() {
        // The role comes only from the package id: true for that exact id, false for any other.
        if ("com.dalrifen.eschoolteacher".equals(mContext.getPackageName())) {
            return true;
        } else {
            return false;
        }
    }


    public RequestQueue getRequestQueue() {
        // Created once on the first call and reused after that; it is built from the static
        // context, not from this instance.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
            mRequestQueue.start();
        }
        return mRequestQueue;
    }


    public void cancelPendingRequests(Object tag) {
        // Does nothing if getRequestQueue has never been called, because there is no queue to
        // cancel yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }


    public void exit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static class ExeptionHandler implements Thread.UncaughtExceptionHandler {

        public ExeptionHandler(Context context) {
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Logs the stack trace and message, then kills the process without passing the
            // exception on to any earlier handler.
            ex.printStackTrace();
            L.d(" uncaughtException " + ex.getMessage());
            L.d(" uncaughtException " + ex.toString());
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
}
