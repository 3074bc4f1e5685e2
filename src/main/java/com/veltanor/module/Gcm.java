/*
 * Gets a push token on a background thread and stores it. A failure is only logged and leaves any
 * token stored earlier in place. Each call to ConnectGCM starts a new thread.
 */
package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import push.PushService;

/** Registers this device with the push service and keeps its token as "registration_id" in prefs "m2comm". */
public class Gcm {

    private final Context context;

    public Gcm(Activity activity) {
        // Uses the application context because the thread may outlive the activity.
        context = activity.getApplicationContext();
    }

    public void ConnectGCM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = PushService.register(context);
                    // commit() writes to storage synchronously, which is acceptable here because
                    // this runs off the main thread.
                    context.getSharedPreferences("m2comm", Context.MODE_PRIVATE).edit().putString("registration_id", token).commit();
                } catch (Exception e) {
                    Log.d("Gcm", "registration failed : " + e);
                }
            }
        }).start();
    }
}
