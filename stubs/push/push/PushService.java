/*
 * Stand-in for the push service behind com.veltanor.module.Gcm: its cloud messaging library is
 * not served here. It holds the one call Gcm makes and hands back this device's registration
 * token, made from the app and the device id, the same on every call.
 */
package push;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushService {

    public static String register(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + device).getBytes()).toString();
    }
}
