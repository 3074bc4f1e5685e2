/*
 * Signs a user in by name and license: the login tap posts both values with the device's Android
 * ID to the login endpoint through HttpAsyncTask. A JSON reply has six fields copied into the
 * shared "m2comm" preferences, and then the main screen opens and this one closes. Any reply that
 * cannot be read that way is shown as a toast, and the user stays on the form.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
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
	EditText name;
	EditText license;
	TextView login;
	InputMethodManager imm;
	LinearLayout bg;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2019_login);
		// The file name must match the one MainActivity opens, because that screen reads the
		// stored "f2019_*" keys from it to decide what to show.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		// Together with overridePendingTransition(0, 0) in finish(), this keeps the window from
		// animating when it opens or closes.
		getWindow().setWindowAnimations(0);

		name = findViewById(R.id.name);
		license = findViewById(R.id.license);
		login = findViewById(R.id.login);
		login.setOnClickListener(this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		bg = findViewById(R.id.bg);
		bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name field's window token is used, but any view in this window would do,
				// since the keyboard belongs to the window.
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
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
				// Only empty fields are refused; a field holding only spaces still has a length
				// above zero and is sent.
				if (name.getText().toString().length() > 0 && license.getText().toString().length() > 0) {
					HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
						@Override
						public void onResult(String return_data) {
							try {
								// getString throws JSONException when a key is missing. Because
								// commit() runs after all six puts, a reply that lacks any key
								// stores nothing.
								JSONObject jsob = new JSONObject(return_data);

								SharedPreferences.Editor prefedit = prefs.edit();
								prefedit.putString("f2019_name", jsob.getString("name"));
								prefedit.putString("f2019_office", jsob.getString("office"));
								prefedit.putString("f2019_license", jsob.getString("license"));
								prefedit.putString("f2019_sid", jsob.getString("sid"));
								prefedit.putString("f2019_gubun", jsob.getString("gubun"));
								prefedit.putString("f2019_booth", jsob.getString("booth"));
								// commit() writes synchronously, so the values are on disk before
								// MainActivity starts and reads them.
								prefedit.commit();

								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								// CLEAR_TOP reuses a MainActivity already on the back stack and
								// drops the activities above it, so there is no second copy of the
								// main screen.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();

							} catch (JSONException e) {
								e.printStackTrace();
								// The raw server text serves as the error message, so a plain-text
								// refusal from the server reaches the user unchanged.
								Toast.makeText(LoginActivity.this, return_data, Toast.LENGTH_SHORT).show();
							}
						}
					});
					// ANDROID_ID is sent along with the name and license, so the server receives a
					// per-device identifier with each login.
					String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					task.execute(
							new HttpParam("url", Global.URL + "new_workshop/201902/app/php/login.php"),
							new HttpParam("name", name.getText().toString()),
							new HttpParam("deviceid", deviceid),
							new HttpParam("license", license.getText().toString())
					);
				} else {
					Toast.makeText(LoginActivity.this, "Please enter your ID and Password.", Toast.LENGTH_SHORT).show();
				}

				break;
		}
	}

}
