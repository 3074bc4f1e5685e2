package com.veltanor.koa.f2020;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Returns the text after "Version - " on the page at params[0], up to the next "<" within 100
 * characters, or null when reading fails, the marker is absent or no "<" follows it.
 */
class VersionCheckTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        String data = "";
        try {
            URL url = new URL(params[0]);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

            String read = "";

            while (true) {
                read = in.readLine();
                if(read == null) {
                    break;
                }
                data += read;
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int start = data.indexOf("Version - ");
        // "Version - " is 10 characters, so start 5 gives last 14 and the version begins at 15.
        int last = start + "Version - ".length() - 1;

        if (start != -1) {
            data = data.substring(last + 1, Math.min(last + 1 + 100, data.length()));
            int len = data.indexOf("<");
            if (len == -1) return null;
            data = data.substring(0, len).trim();

            return data;
        }
        return null;
    }
}
