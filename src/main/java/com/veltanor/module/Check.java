package com.veltanor.module;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.veltanor.koa.BuildConfig;
import com.veltanor.koa.s2020.VersionCheckTask;

import java.util.ArrayList;

/** Start-up checks of the main screens: runtime permissions, and whether this is the latest version. */
public class Check {

    /** True once the store page reports the installed version; false until then. */
    public static boolean isLastest;

    static final String STORE_URL = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    private final Activity activity;

    public Check(Activity activity) {
        this.activity = activity;
    }

    /** Asks for the permissions that photo saving, uploads and notifications need and that are not granted yet. */
    public void PermissionCheck() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        for (String permission : wanted) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    /** Reads the version on the store page in the background and sets isLastest from it. */
    public void VerCheck() {
        new VersionCheckTask() {
            @Override
            protected void onPostExecute(String version) {
                isLastest = BuildConfig.VERSION_NAME.equals(version);
            }
        }.execute(STORE_URL);
    }
}
