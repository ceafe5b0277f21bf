/*
 * Maps a numeric error code to the string resource named "error_<code>" in the app's own package
 * and returns that resource's text.
 */
package com.minovel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ErrorCodeUtil {
    String errorstr="fail";
    int errorcode=100000;
    Context context;
    private String packageName;
    private PackageManager pm;
    private Resources resourcesForApplication;
    private ErrorCodeUtil ErrorCodeUtil;

    public ErrorCodeUtil(int errorcode, Context context) {
        this.context=context;
        this.errorcode =errorcode;
        packageName = context.getPackageName();
        pm = context.getPackageManager();
        try {
            // On failure the resources stay null, and getErrorStringResouce then returns 1000000
            // instead of a looked-up id.
            resourcesForApplication = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int getErrorStringResouce() {
        if (resourcesForApplication != null) {
            // getIdentifier returns 0 when no resource has that name, for example "error_100001",
            // and getString(0) then throws Resources.NotFoundException.
            return resourcesForApplication.getIdentifier("error_" + errorcode, "string", packageName);
        } else {
            return 1000000 ;
        }
    }
    public String getErrorString(){
        return context.getResources().getString(getErrorStringResouce());
    }

}
