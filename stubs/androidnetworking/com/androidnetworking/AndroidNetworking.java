/*
 * Stand-in for the networking library's AndroidNetworking entry point, which no registry here
 * serves. It holds only the calls this app makes: a GET with query parameters whose body is handed
 * to a StringRequestListener on the main thread.
 */
package com.androidnetworking;

import android.os.AsyncTask;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class AndroidNetworking {

    public static Request get(String url) {
        return new Request(url);
    }

    public static class Request {
        private final StringBuilder url;
        private boolean hasQuery;

        Request(String url) {
            this.url = new StringBuilder(url);
            hasQuery = url.contains("?");
        }

        public Request addQueryParameter(String key, String value) {
            try {
                url.append(hasQuery ? '&' : '?').append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            hasQuery = true;
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas the library uses it to order queued
         * requests.
         */
        public Request setPriority(Priority priority) {
            return this;
        }

        /**
         * Returns this same builder in this stub, unlike the library, whose build() makes a
         * separate request object, so parameters added afterwards still reach the URL.
         */
        public Request build() {
            return this;
        }

        public void getAsString(final StringRequestListener listener) {
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... voids) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(30000);
                        int code = connection.getResponseCode();
                        if (code >= 300) {
                            return new ANError("HTTP " + code + " " + url);
                        }
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                        connection.disconnect();
                        return body.toString("UTF-8");
                    } catch (Exception e) {
                        return new ANError(e + " " + url);
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (result instanceof ANError) {
                        listener.onError((ANError) result);
                    } else {
                        listener.onResponse((String) result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
