/*
 * Application class that, on start, keeps a static reference to itself, opens a private
 * preferences file, starts ConnectService and initialises the SDK; onTerminate stops the service.
 * Static putString and getString read and write that file. An activity list lets exit finish every
 * tracked screen.
 */
package com.minovel.ecovolt;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.util.Log;

import com.minovel.interfaces.CommValue;
import com.minovel.library.application.SdkApplication;
import com.minovel.library.service.ConnectService;

import java.util.LinkedList;
import java.util.List;

public class Etopapplication extends Application implements CommValue {
    /**
     * Holds activities added through addActivity; callers take them out through removeActivity.
     */
    private List<Activity> mactivitylist = new LinkedList<>();


    private static Etopapplication instace;

    @Override
    public void onCreate() {
        super.onCreate();
        instace = this;
        // Must run before putString or getString, which use this static field.
        mSharedPreferences = getSharedPreferences(FILE_PREFERENCE, MODE_PRIVATE);
        this.startService(new Intent(this, ConnectService.class));
        SdkApplication.getInstance(getApplicationContext()).initSmartApp();
        // 还没有添加用户
        SdkApplication.SDK_NO_USERS = true;
        Log.e("etopapplication", "Application");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    private static SharedPreferences mSharedPreferences;

    private static final String FILE_PREFERENCE = "demo.data";


    public static void putString(String name, String value) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(name, value);
        // commit writes synchronously on the calling thread.
        edit.commit();
    }

    public static String getString(String name) {
        // Returns an empty string when the key is absent.
        return mSharedPreferences.getString(name, "");
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns the instance stored in onCreate; only before onCreate has run does it construct one.
     */
    public static Etopapplication getinstance() {
        if (instace == null) {
            instace = new Etopapplication();
        }
        return instace;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        mactivitylist.add(activity);
    }

    public void removeActivity(Activity activity) {
        mactivitylist.remove(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        try {
            // Finishes each non-null activity; the list itself is left unchanged.
            for (Activity activity : mactivitylist) {
                if (activity != null) {
                    activity.finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        this.stopService(new Intent(this, ConnectService.class));
    }
}
