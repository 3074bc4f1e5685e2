/*
 * Login screen: it posts the entered name and license number, with the device's ANDROID_ID, to the
 * login endpoint under Global.URL. On a JSON reply it saves seven profile and session values into
 * the shared "m2comm" preferences that BottomMenu checks, returns to MainActivity and closes. If
 * the reply is not valid JSON or lacks any of the keys, the raw reply is shown in a toast and
 * nothing is saved.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    EditText name, license;
    TextView login;
    InputMethodManager imm;
    LinearLayout bg;
    ImageView close;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2020_login);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        // Zero window animations, so the login window appears and leaves without animating.
        getWindow().setWindowAnimations(0);

        name = (EditText)findViewById(R.id.name);
        license = (EditText)findViewById(R.id.license);
        login = (TextView)findViewById(R.id.login);
        login.setOnClickListener(this);
        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        bg = (LinearLayout)findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the keyboard; the name field's token is used, and
                // both fields share the same window.
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }
        });
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            // Only emptiness is checked, so a name of a single space still gets sent.
            if (name.getText().toString().length() > 0 && license.getText().toString().length() > 0) {
                HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String string) {
                        try {
                            // the response carries the session id and license, so only its size is logged
                            Log.d("login_result!=", "received " + (string == null ? 0 : string.length()) + " chars");
                            JSONObject jObject = new JSONObject(string);
                            // getString throws on the first missing key, so the editor is dropped
                            // before commit and no partial profile is stored.
                            SharedPreferences.Editor editor = prefs.edit();

                            editor.putString("f2020_name", jObject.getString("name"));
                            editor.putString("f2020_office", jObject.getString("office"));
                            editor.putString("f2020_license", jObject.getString("license"));
                            editor.putString("f2020_sid", jObject.getString("sid"));
                            editor.putString("f2020_gubun", jObject.getString("gubun"));
                            editor.putString("f2020_booth", jObject.getString("booth"));
                            editor.putString("f2020_reg_type", jObject.getString("reg_type"));
                            // commit writes synchronously, so the session is saved before
                            // MainActivity starts and reads it.
                            editor.commit();

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            // Finishing after the start keeps the back button from returning to
                            // the login form.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that fails to parse is shown as is.
                            Toast.makeText(LoginActivity.this, string, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                String android_id = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
                task.execute(
                        new HttpParam("url", Global.URL+"new_workshop/202002/app/login.php"),
                        new HttpParam("name", name.getText().toString()),
                        new HttpParam("deviceid", android_id),
                        new HttpParam("license", license.getText().toString())
                );
            } else {
                // Shown when either field is empty; no request is sent.
                Toast.makeText(this, "성함 또는 면허번호를 확인해 주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
