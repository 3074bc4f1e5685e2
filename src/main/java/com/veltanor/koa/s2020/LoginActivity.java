/*
 * Login screen that collects a name and a license number and posts them, with the device id, to
 * the association login endpoint. A JSON reply has its profile fields saved to the "m2comm"
 * preferences, and the screen then returns to MainActivity. BottomMenu later reads s2020_sid and
 * s2020_license from those preferences to gate the barcode tab. Any other reply text is shown as a
 * toast.
 */
package com.veltanor.koa.s2020;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
    LinearLayout bg;
    EditText name;
    EditText license;
    TextView login;
    SharedPreferences prefs;
    InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_login);

        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);

        // Together with the finish override, this keeps the screen from animating in or out.
        getWindow().setWindowAnimations(0);

        name = (EditText) findViewById(R.id.name);
        license = (EditText) findViewById(R.id.license);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        bg = (LinearLayout) findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name field's window token also belongs to this window, so the keyboard hides
                // even when the license field has focus.
                imm.hideSoftInputFromWindow(name.getWindowToken(),0);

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
        switch (v.getId()) {
            case R.id.login:
                // Both fields only need to be non-empty. Input made only of spaces passes this
                // check and reaches the server.
                if (name.getText().toString().length() > 0 && license.getText().toString().length() > 0) {
                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            try {
                                // Each getString throws if its key is missing. Nothing is written
                                // until commit, so a reply missing any key saves nothing and shows
                                // the raw reply as a toast.
                                JSONObject res = new JSONObject(result);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("s2020_name", res.getString("name"));
                                editor.putString("s2020_office", res.getString("office"));
                                editor.putString("s2020_license", res.getString("license"));
                                editor.putString("s2020_sid", res.getString("sid"));
                                editor.putString("s2020_gubun", res.getString("gubun"));
                                editor.putString("s2020_booth", res.getString("booth"));
                                editor.putString("s2020_reg_type", res.getString("reg_type"));
                                // commit writes synchronously, so MainActivity and BottomMenu see
                                // the new session as soon as they start.
                                editor.commit();
                                // Clear-top followed by finish leaves no login screen on the back
                                // stack after a successful login.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    task.execute(new HttpParam("url", Global.URL+"new_workshop/202001/app/login.php"),
                            new HttpParam("name", name.getText().toString()),
                            new HttpParam("deviceid", deviceid),
                            new HttpParam("license", license.getText().toString()));
                } else {
                    Toast.makeText(this, "성함 또는 면허번호를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
