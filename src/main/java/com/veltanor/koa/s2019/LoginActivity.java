/*
 * Collects a name and a license and posts them to the app/login.php endpoint. When the reply is a
 * JSON object, it stores six of its fields in the private "m2comm" preferences and closes.
 * MainActivity reads the stored "sid" and "booth" values from the same file to decide what the
 * user may open. A reply that cannot be read that way is shown as a toast.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
    SharedPreferences prefs;
    InputMethodManager imm;
    LinearLayout bg;
    TextView login;
    EditText name;
    EditText license;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_login);
        prefs = getSharedPreferences("m2comm",MODE_PRIVATE);

        // Together with the finish override, this turns off window transition animations, so the
        // screen opens and closes without animation.
        getWindow().setWindowAnimations(0);

        name = (EditText) findViewById(R.id.name);
        license = (EditText) findViewById(R.id.license);

        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        bg = (LinearLayout) findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the background hides the keyboard. The name field's window token works
                // for either field because both share one window.
                imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void finish () {
        super.finish();
        overridePendingTransition (0, 0);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {
            // Both fields must be non-empty. Lengths are not trimmed, so a single space passes
            // this check.
            if(name.getText().toString().length()>0 && license.getText().toString().length()>0) {
                new HttpAsyncTask(LoginActivity.this, new HttpInterface() {
                    public void onResult(String s) {
                        try {
                            JSONObject obj = new JSONObject(s);

                            // Each getString below throws JSONException when its key is absent. A
                            // reply missing any of the six keys therefore commits nothing and
                            // reaches the catch.
                            SharedPreferences.Editor ed = prefs.edit();
                            ed.putString("name",obj.getString("name"));
                            ed.putString("office",obj.getString("office"));
                            ed.putString("license",obj.getString("license"));
                            ed.putString("sid",obj.getString("sid"));
                            ed.putString("gubun",obj.getString("gubun"));
                            ed.putString("booth",obj.getString("booth"));
                            // commit writes synchronously, so the values are stored before finish
                            // closes the screen.
                            ed.commit();

                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The raw response text is shown, so a non-JSON server message reaches
                            // the user unchanged.
                            Toast.makeText(LoginActivity.this, s, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute(new HttpParam("url", Global.URL + "app/login.php")
                        , new HttpParam("name",name.getText().toString())
                        , new HttpParam("license",license.getText().toString()));
            }
            else {
                Toast.makeText(this, "아이디, 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
