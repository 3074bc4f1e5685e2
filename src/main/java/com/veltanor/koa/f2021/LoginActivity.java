/*
 * Collects a name and license number and posts them, with the device's ANDROID_ID, to the
 * association site's login script. On a complete JSON reply it saves the user's profile into the
 * shared "m2comm" preferences, including the sid that BottomMenu checks, and then returns to
 * MainActivity. Any other reply is shown to the user as a toast. Tapping the background hides the
 * keyboard, and the close button ends the screen.
 */
package com.veltanor.koa.f2021;

import android.app.Activity;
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
    SharedPreferences prefs;
    EditText name, license;
    TextView login;
    ImageView btn_close;
    LinearLayout bg;
    InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_login);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        // Passing 0 removes the window's animation style, which matches the zero transition in
        // finish().
        getWindow().setWindowAnimations(0);

        name = (EditText) findViewById(R.id.name);
        license = (EditText) findViewById(R.id.license);
        btn_close = (ImageView) findViewById(R.id.close);

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        bg = (LinearLayout) findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the name field's window token, which belongs to the same window as the
                // license field, so the keyboard hides whichever field has focus.
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }
        });

        btn_close.setOnClickListener(this);

    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                this.finish();

                break;
            case R.id.login:
                        // Both fields must be non-empty. The length is checked without trimming,
                        // so text made only of spaces counts as filled in.
                        if(name.getText().toString().length() > 0 && license.getText().toString().length() > 0){
                            HttpAsyncTask task2 = new HttpAsyncTask(LoginActivity.this, new HttpInterface() {
                                @Override
                                public void onResult(String result) {
                                    try {
                                        // Each getString throws JSONException if its key is
                                        // missing, and the constructor throws if the reply is not
                                        // a JSON object. commit runs only after all seven reads
                                        // succeed, so a partial reply saves nothing and the raw
                                        // reply is shown instead.
                                        JSONObject data = new JSONObject(result);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("f2021_name", data.getString("name"));
                                        editor.putString("f2021_office", data.getString("office"));
                                        editor.putString("f2021_license", data.getString("license"));
                                        editor.putString("f2021_sid", data.getString("sid"));
                                        editor.putString("f2021_gubun", data.getString("gubun"));
                                        editor.putString("f2021_booth", data.getString("booth"));
                                        editor.putString("f2021_reg_type", data.getString("reg_type"));
                                        // commit stores the values before MainActivity starts, so
                                        // BottomMenu's login check sees the new sid.
                                        editor.commit();
                                        Log.d("yjh", "login sid saved");
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        // Calls the override, so this screen closes without a
                                        // transition.
                                        finish();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            // Read on each login tap and sent as deviceid. The name and license
                            // are sent exactly as typed.
                            String android_id = Settings.Secure.getString(LoginActivity.this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                            task2.execute(
                                    new HttpParam("url", GlobalF21.URL + "new_workshop/202102/app/login.php"),
                                    new HttpParam("name", name.getText().toString()),
                                    new HttpParam("deviceid", android_id),
                                    new HttpParam("license", license.getText().toString())
                            );
                        }
                        else{
                            // Shown when either field is empty. No request is sent.
                            Toast.makeText(this, "성함 또는 면허번호를 확인해 주세요.",  Toast.LENGTH_SHORT).show();
                        }
                break;
        }
    }
}
