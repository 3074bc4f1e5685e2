/*
 * Login screen that sends the entered name and license number, with the device's Android ID, to
 * the main site's login endpoint. It stores the returned profile in the m2comm preferences and
 * returns to MainActivity. BottomMenu later reads the stored s2021_sid and s2021_license from the
 * same file to decide whether barcode access is allowed. Any reply that is not a JSON object
 * holding all seven expected fields is shown raw in a toast, and the screen stays open.
 */
package com.veltanor.koa.s2021;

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

public class LoginActivity extends Activity implements View.OnClickListener{
    SharedPreferences prefs;
    InputMethodManager imm;
    EditText name;
    EditText license;
    ImageView btn_close;
    TextView login;
    LinearLayout bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2021_login);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        // Window animations are turned off so the screen appears and disappears without a
        // transition.
        getWindow().setWindowAnimations(0);

        name = findViewById(R.id.name);
        license = findViewById(R.id.license);

        btn_close = findViewById(R.id.close);

        login = findViewById(R.id.login);
        login.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);

        bg = findViewById(R.id.bg);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // name's window token belongs to the whole screen, so tapping the background hides
                // the keyboard whichever field has focus.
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
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.close: {
                finish();
            } break;
            case R.id.login: {
                // This only checks that both fields are non-empty; input made only of spaces still
                // passes and is sent as typed.
                if(name.getText().toString().length() > 0 && license.getText().toString().length() > 0){
                    final HttpInterface callback = new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            try {
                                Log.d("login_result", "response received");
                                // getString throws JSONException for any missing key. A reply
                                // lacking even one of the seven keys therefore jumps to the catch
                                // before commit, and nothing is saved.
                                JSONObject o = new JSONObject(result);

                                SharedPreferences.Editor ed = prefs.edit();

                                ed.putString("s2021_name", o.getString("name"));
                                ed.putString("s2021_office", o.getString("office"));
                                ed.putString("s2021_license", o.getString("license"));
                                ed.putString("s2021_sid", o.getString("sid"));
                                ed.putString("s2021_gubun", o.getString("gubun"));
                                ed.putString("s2021_booth", o.getString("booth"));
                                ed.putString("s2021_reg_type", o.getString("reg_type"));
                                // commit writes synchronously, so all seven values are stored
                                // before the next screen starts.
                                ed.commit();

                                Log.d("devlog", "login sid saved");

                                // CLEAR_TOP returns to an existing MainActivity instead of
                                // stacking another, and finish removes this login screen from the
                                // back stack.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();

                                // The toast shows the server's raw text, so a plain-text error
                                // message from the server reaches the user as sent.
                                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();

                            }
                        }
                    };

                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    HttpAsyncTask task = new HttpAsyncTask(this, callback);
                    // Login goes to the main site base URL, not to the event host that
                    // BottomMenu's log requests use.
                    task.execute(
                            new HttpParam("url", GlobalS21.URL + "new_workshop/202101/app/login.php"),
                            new HttpParam("name", name.getText().toString()),
                            new HttpParam("deviceid", deviceId),
                            new HttpParam("license", license.getText().toString())
                    );
                }else{
                    Toast.makeText(this, "성함 또는 면허번호를 확인해 주세요.", Toast.LENGTH_SHORT).show();
                }

            } break;
        }
    }
}
