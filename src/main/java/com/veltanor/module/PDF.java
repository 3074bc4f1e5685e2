package com.veltanor.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens a .pdf link in the device's PDF viewer, since a WebView cannot show it. */
public class PDF {

    public PDF(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "PDF viewer not found", Toast.LENGTH_SHORT).show();
        }
    }
}
