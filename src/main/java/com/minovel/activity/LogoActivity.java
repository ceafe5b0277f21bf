/*
 * Splash screen that shows the app version, copies the app's "estop_device" database to
 * files/cp.db, and after DELAY_TIME milliseconds opens HomeActivity and finishes. The layout is
 * set before super.onCreate, so it is already in place when the base class's onCreate runs.
 */
package com.minovel.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.minovel.ecovolt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogoActivity extends BaseActionBarActivity {
    private TextView tv_version;
    private PackageManager packageManager;
    /**
     * Delay in milliseconds before the jump to HomeActivity; 5000 is five seconds.
     */
    public long DELAY_TIME = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.actvity_logo);
        super.onCreate(savedInstanceState);
        initDriverInfo();
    }

    @Override
    protected void initView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        copydb();
    }

    @Override
    protected void initData() {
        // If the version name cannot be read, getAppVersionName returns null and the label reads
        // "Vnull".
        tv_version.setText("V" + getAppVersionName(context));
        // The runnable is posted once; after the delay it starts HomeActivity and finishes this
        // screen, so Back does not return to the splash.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }, DELAY_TIME);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Creates an empty file in the external storage root if it is not already there; any failure
     * is only printed.
     */
    private void createLog() {
        try {
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "etoplogs.txt");
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copydb() {
        // Copies the app's database file byte for byte into files/cp.db, overwriting any earlier
        // copy, and does nothing if the source is absent.
        File srcdb = new File("/data/data/" + getPackageName() + "/databases/estop_device");
        File cop = new File(getFilesDir(), "cp.db");
        if (srcdb.exists()) {
            Log.e("i", "exists");
        }else {
            return;
        }
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(cop);
            FileInputStream fis = new FileInputStream(srcdb);
            byte[] buffer = new byte[4096];
            int len;
            try {

                if (srcdb != null) {
                    Log.e("i", "!=null");
                    // Reads in 4096-byte chunks and writes only the count actually read, so the
                    // last, partial chunk is not padded.
                    while ((len = fis.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
                fis.close();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到应用程序的版本名称
     */
    public String getAppVersionName(Context context) {
        // Fetches the PackageManager on the first call and reuses it afterwards.
        if (packageManager == null) packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    private void initDriverInfo() {
    }

}
