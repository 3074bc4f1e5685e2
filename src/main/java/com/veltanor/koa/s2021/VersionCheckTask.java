/*
 * Fetches a page in the background from the URL in the first argument and pulls out the text that
 * follows the marker "Version - ". It returns null when reading fails or when the marker or a
 * following tag is missing.
 */
package com.veltanor.koa.s2021;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

class VersionCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                URL url = new URL(strings[0]);
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;
                // Lines are joined with no separator, so the marker search runs over one long
                // string.
                while ((line = reader.readLine()) != null) {
                    if (line != null){
                        result += line;
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            int lastindex = result.indexOf("Version - ");
            String lastversion = null;
            if (lastindex != -1) {
                // Skips the 10 characters of the marker and keeps at most 100 characters after it.
                // For example, a marker at index 40 in a 60-character page keeps characters 50 to
                // 59.
                lastindex += 10;
                result = result.substring(lastindex,Math.min(lastindex+100, result.length()));
                // The version runs up to the next tag. For example, "Version - 2.1.0 </span>"
                // gives "2.1.0". Without a tag it stays null.
                lastindex = result.indexOf("<");
                if (lastindex != -1) {
                    lastversion = result.substring(0,lastindex);
                    lastversion = lastversion.trim();
                }
            }
            return lastversion;
        }

}
