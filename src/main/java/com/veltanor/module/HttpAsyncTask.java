package com.veltanor.module;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts its parameters as a form to the "url" parameter, which is used as it is (it may carry a
 * query of its own), and hands the reply body to the HttpInterface on the main thread. A failed
 * request hands on "", so every caller gets exactly one non-null result. Like any AsyncTask, an
 * instance runs once.
 */
public class HttpAsyncTask extends AsyncTask<HttpParam, Void, String> {

    private final HttpInterface httpInterface;

    public HttpAsyncTask(Activity activity, HttpInterface httpInterface) {
        this.httpInterface = httpInterface;
    }

    @Override
    protected String doInBackground(HttpParam... params) {
        String url = null;
        StringBuilder form = new StringBuilder();
        try {
            for (HttpParam param : params) {
                if (param.key.equals("url")) {
                    url = param.value;
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.value == null ? "" : param.value, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.d("HttpAsyncTask", url + " : " + e);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        httpInterface.onResult(result);
    }
}
