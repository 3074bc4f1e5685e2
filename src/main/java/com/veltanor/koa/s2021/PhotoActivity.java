/*
 * Shows a grid of photos fetched from the server for the selected tab, lets the user like or
 * unlike each photo, and uploads new photos taken with the camera or picked from the gallery.
 * Every list fetch and every upload posts its reply string to the shared handler. The handler
 * clears the GridAdapter, rebuilds it from the reply's JSON array and redraws the grid. The tab
 * field carries the current selection between tab clicks, onResume and each list request. For the
 * camera path, mCurrentPhotoPath holds the content URI the camera writes to, and it is saved with
 * the instance state so onActivityResult can still read it after the screen is recreated.
 */
package com.veltanor.koa.s2021;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every click on its own views, including the bottom menu's foot2 and the pop-up buttons, goes
 * through the single onClick switch, keyed by view id.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

    GridView gridView;
    GridAdapter gridAdapter;
    /**
     * Server tab code for the shown list: 260, 261 or 262 for the first three tabs and -1 for the
     * fourth. onCreate may change it from the position extra, and every list request sends it.
     */
    String tab = "260";
    TextView menu1;
    TextView menu2;
    TextView menu3;
    TextView menu4;

    LinearLayout menu_line1;
    LinearLayout menu_line2;
    LinearLayout menu_line3;
    LinearLayout menu_line4;
    /**
     * Opens the camera/album chooser; only the fourth tab makes it visible, and the other three
     * hide it.
     */
    LinearLayout add;
    /**
     * Pop-up shown and hidden by the bottom menu's foot2 button.
     */
    LinearLayout main_pop;

    TextView cam;
    TextView album;
    TextView cancel;
    TextView home;

    /**
     * Chooser holding the cam, album and cancel buttons; cancel hides it, and so does a picked or
     * taken photo that returns OK.
     */
    LinearLayout pic_layout;
    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_photo);
        // Restores the camera output URI before any click or result can need it; the key matches
        // the one written in onSaveInstanceState.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        ((ImageView) findViewById(R.id.menu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);

        gridView = findViewById(R.id.gridview);

        // Turns off window animations so this screen appears without a transition, matching the
        // zero animations used in finish.
        getWindow().setWindowAnimations(0);

        main_pop = findViewById(R.id.s2020_main_pop);
        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu1.setText("07.08(목)");
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText("07.09(금)");
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText("07.10(토)");
        menu4 = findViewById(R.id.menu4);
        // Only the first three tabs get labels here; menu4 keeps the text from its layout.
        menu4.setOnClickListener(this);


        menu_line1 = findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        menu_line4 = findViewById(R.id.menu_line4);
        menu_line4.setOnClickListener(this);

        pic_layout = findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);

        cam = findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        home = findViewById(R.id.home);
        home.setOnClickListener(this);

        // The adapter starts empty; onResume fills it after onCreate returns.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // A position of 1 selects the second tab and code 261, and 2 selects the third tab and
        // 262. A value of 0, a missing extra or any other value highlights the first tab and keeps
        // the default 260. Only the highlight and the code are set here; the fetch itself happens
        // in onResume.
        Intent intent = new Intent(getIntent());
        if (intent.getIntExtra("position", 0) == 1) {
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "261";
        }
        else if (intent.getIntExtra("position", 0) == 2) {
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "262";
        }
        else {
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        // BottomMenu is set up with this activity, then its foot2 button is pointed back at
        // onClick so the pop-up toggle case there handles it.
        BottomMenu bottomMenu = findViewById(R.id.bottom);
        bottomMenu.setting(this);
        bottomMenu.foot2.setOnClickListener(this);

        // Each of the five pop-up buttons logs a visit and opens a page; see their cases in
        // onClick.
        findViewById(R.id.s2021_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt5).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and redraws the grid first so stale photos are not shown while the request is in
        // flight. The reply arrives on handle as message 1 and refills the grid for the current
        // tab.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                // Message.obtain takes a pooled message; what = 1 is the only code handle acts on.
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/get_photo.php"),
                new HttpParam("code", GlobalS21.CODE),
                new HttpParam("tab", tab),
                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the adapter and views.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                gridAdapter.reset();
                try {
                    // Expects a JSON array of objects, each with string sid, url and deviceid and
                    // integer cnt and myfav. A malformed element ends the loop: photos added
                    // before it stay, later ones are dropped, and the grid is still redrawn below.
                    // A reply that is not an array leaves the grid empty.
                    JSONArray jsonArray = new JSONArray((String) msg.obj);
                    for(int i=0; i<jsonArray.length(); i++)
                        gridAdapter.add(new Photo(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("url"),
                                jsonArray.getJSONObject(i).getInt("cnt"), jsonArray.getJSONObject(i).getString("deviceid"), jsonArray.getJSONObject(i).getInt("myfav")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void finish() {
        // Suppresses the closing animation on every path that finishes this screen.
        super.finish();
        overridePendingTransition(0,0);
    }

    /** Keeps the camera or crop file's URI while the camera app is in front and this screen is recreated. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onClick(View view) {
        // One task is built per click, and its reply is routed to handle as message 1. Only the
        // tab cases and the pop-up cases run it, and the other cases leave it untouched. Because
        // every reply goes through handle, the log.php replies from the pop-up buttons reach the
        // same handler as photo lists.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("devlog", result);
                handle.sendMessage(msg);
            }
        });

        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Each tab case paints its own tab blue and the other three grey. It stores its code
            // in tab so onResume later refetches the same tab, then requests that tab's list.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "260";
                add.setVisibility(View.GONE);
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", GlobalS21.CODE));

                break;
            case R.id.menu2:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#0748bf"));
                menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                tab = "261";
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", GlobalS21.CODE));

                break;
            case R.id.menu3:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#0748bf"));
                menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));
                add.setVisibility(View.GONE);
                tab = "262";
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", GlobalS21.CODE));

                break;
            case R.id.menu4:
                menu1.setTextColor(Color.parseColor("#282828"));
                menu_line1.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#0748bf"));
                menu_line4.setBackgroundColor(Color.parseColor("#0748bf"));
                add.setVisibility(View.VISIBLE);
                // The fourth tab sends code -1 the same way the others send theirs, and it is the
                // only tab that shows the add button.
                tab = "-1";
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/get_photo.php"), new HttpParam("tab", tab),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", GlobalS21.CODE));
                break;
            case R.id.menu:
            {
                // CLEAR_TOP reuses an existing SideMenuActivity in the task and closes whatever
                // sits above it; the slide-in animation applies to this start.
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            }
            case R.id.home:
                // Returns to MainActivity, clearing the activities above it, and finishes this
                // screen as well.
                Intent homeintent = new Intent(this, MainActivity.class);
                homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeintent);
                finish();
                break;
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.cam:
                // The camera writes the full-size picture to the file given as EXTRA_OUTPUT
                // instead of returning it. So the file is created first, and its FileProvider
                // content URI is kept in mCurrentPhotoPath for onActivityResult.
                final Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = null;
                try {
                    file = createImageFile();
                } catch (IOException e) {
                    // If no file can be created, a toast is shown and the whole screen closes.
                    // file stays null, so no camera is started.
                    Toast.makeText(PhotoActivity.this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if(file != null) {
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", file);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(cameraIntent, REQUEST_CAMERA);
                }
                break;
            case R.id.album:
                // ACTION_PICK returns the chosen image's URI in the result intent's data, which
                // the REQUEST_ALBUM case reads.
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent2, REQUEST_ALBUM);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.foot2:
                // Toggles the pop-up: GONE becomes VISIBLE, and VISIBLE or INVISIBLE becomes GONE.
                if(main_pop.getVisibility() == View.GONE)
                    main_pop.setVisibility(View.VISIBLE);
                else
                    main_pop.setVisibility(View.GONE);
                break;
            case R.id.s2021_main_popBt1:
            {
                // Each pop-up button first posts a visit record to log.php with an info label and
                // the device ID, then opens its page without animation. Unlike the list requests,
                // these pass the device ID without the empty-string prefix.
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent = new Intent(this, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL+"php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            }
            case R.id.s2021_main_popBt2:
            {
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Buttons 2 to 4 open the session list with tab 260, 261 and 262, the same codes
                // the photo tabs send.
                intent.putExtra("page", GlobalS21.EZVURL+"php/session/list.php?tab=260");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            }
            case R.id.s2021_main_popBt3:
            {
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL+"php/session/list.php?tab=261");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            }
            case R.id.s2021_main_popBt4:
            {
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL+"php/session/list.php?tab=262");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            }
            case R.id.s2021_main_popBt5:
            {
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Button 5 opens the category page in WebActivity rather than a tab-filtered list.
                intent.putExtra("page", GlobalS21.EZVURL+"php/session/category.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            }
            default:
                break;

        }

    }

    /**
     * Request codes that route results in onActivityResult; cropImage starts its activity with
     * REQUEST_CROP.
     */
    static final int REQUEST_CAMERA = 101;
    static final int REQUEST_ALBUM = 100;
    static final int REQUEST_CROP = 102;
    /**
     * Content URI of the file the camera or crop writes to. The cam click and cropImage set it,
     * and it is saved and restored across recreation.
     */
    Uri mCurrentPhotoPath;
    /**
     * Absolute path of the file most recently created by createImageFile.
     */
    String path_url;

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KOA_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Recorded on every call, so it tracks the latest file; the cam click and cropImage both
        // overwrite it.
        path_url = image.getAbsolutePath();
        return image;
    }

    public Bitmap rotate(Bitmap bitmap, int degrees) {
        // Returns the input unchanged when no rotation is asked for or the bitmap is null.
        if(degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the centre, and createBitmap sizes the result to fit: a 700x525 bitmap
            // turned 90 degrees comes back as 525x700.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back the same object, so the original is recycled only
                // when a new bitmap was made. Callers must keep using the returned bitmap, never
                // the one they passed in.
                if(bitmap != converted) {
                    bitmap.recycle();
                    return converted;
                } else return bitmap;
            } catch(OutOfMemoryError ex) {
            }
        }
        // On OutOfMemoryError the original is returned unrotated and not recycled.
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to path, replacing any file there. A path that
     * cannot be opened is passed over without a message, and the stream is closed whenever it was
     * opened.
     */
    public void saveExifFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;

        try {
            File fileCacheItem = new File(path);
            out = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {

        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQUEST_ALBUM:
                // A cancelled pick changes nothing and leaves the chooser visible.
                if (resultCode == RESULT_OK) {
                    pic_layout.setVisibility(View.GONE);
                    // Stays UNDEFINED when the EXIF step below is skipped, and the bitmap then
                    // stays unrotated.
                    int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    Uri uri = intent.getData();
                    String bitmapString = "";

                    try {
                        // Decodes the whole image, then scales anything wider than 700 pixels down
                        // to a width of 700 with the same aspect ratio. For example, 4000x3000
                        // becomes 700x525, because 3000*700/4000 = 525 in integer division.
                        // Narrower images keep their size.
                        Bitmap bit = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        if (bit.getWidth() > 700)
                            bit = Bitmap.createScaledBitmap(bit, 700, bit.getHeight() * 700 / bit.getWidth(), true);

                        // A second stream is opened on the same URI because the orientation tag is
                        // read from the file, not from the decoded bitmap.
                        InputStream in = getContentResolver().openInputStream(uri);
                        // ExifInterface's InputStream constructor exists only from API 24, so on
                        // API 23 and below the photo is uploaded as decoded, with no orientation
                        // correction.
                        if (Build.VERSION.SDK_INT > 23) {
                            ExifInterface exif = new ExifInterface(in);
                            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // Rotation happens after scaling, so a 700x525 image tagged ROTATE_90
                            // is sent as 525x700.
                            bit = rotate(bit, exifOrientationToDegrees(orientation));
                        }
                        in.close();
                        // The image is sent as lossless PNG bytes, Base64-encoded without line
                        // breaks, in the img form field.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byte_arr = stream.toByteArray();
                        bitmapString = Base64.encodeToString(byte_arr, Base64.NO_WRAP);

                        // The upload reply goes to handle like a list reply, so the grid is
                        // rebuilt from it.
                        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                            @Override
                            public void onResult(String result) {
                                Message msg = Message.obtain();
                                msg.obj = result;
                                msg.what = 1;
                                Toast.makeText(PhotoActivity.this, "공.", Toast.LENGTH_SHORT).show();
                                Log.d("devlog", result);
                                handle.sendMessage(msg);
                            }
                        });
                        task.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/photo_upload.php"),
                                new HttpParam("img", bitmapString),
                                new HttpParam("code", GlobalS21.CODE),
                                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                    } catch (IOException e) {
                        // A read or decode failure only prints the stack trace; nothing is
                        // uploaded and the user sees no message.
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CAMERA:
                // Reads the photo back from mCurrentPhotoPath, the URI handed to the camera,
                // because the result intent carries no image when EXTRA_OUTPUT is used. Scaling,
                // rotation and upload then mirror the album case.
                if (resultCode == RESULT_OK) {
                    pic_layout.setVisibility(View.GONE);
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mCurrentPhotoPath);
                            if (bitmap.getWidth() > 700)
                                bitmap = Bitmap.createScaledBitmap(bitmap, 700, bitmap.getHeight() * 700 / bitmap.getWidth(), true);
                            InputStream in = null;
                            Log.d("devlog", mCurrentPhotoPath.getPath());
                            in = getContentResolver().openInputStream(mCurrentPhotoPath);

                            if (Build.VERSION.SDK_INT > 23) {
                                ExifInterface exif = new ExifInterface(in);
                                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                                bitmap = rotate(bitmap, exifOrientationToDegrees(orientation));
                            }
                            in.close();

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            byte[] byte_arr = stream.toByteArray();
                            String bitmapString = Base64.encodeToString(byte_arr, Base64.NO_WRAP);
                            HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                                @Override
                                public void onResult(String result) {
                                    Message msg = Message.obtain();
                                    msg.obj = result;
                                    msg.what = 1;
                                    Toast.makeText(PhotoActivity.this, "성공.", Toast.LENGTH_SHORT).show();
                                    Log.d("devlog", result);
                                    handle.sendMessage(msg);
                                }
                            });
                            task.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/photo_upload.php"),
                                    new HttpParam("img", bitmapString),
                                    new HttpParam("code", GlobalS21.CODE),
                                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
                break;
        }
    }

    /**
     * Starts a 4:3 crop of the image at mCurrentPhotoPath in the first activity that handles the
     * camera crop action. That activity is granted read and write access to both the source URI
     * and the output URI.
     */
    public void cropImage() {
        this.grantUriPermission("com.android.camera",  mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mCurrentPhotoPath, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(cropIntent, 0);
        int size = list.size();
        // With no activity able to crop, a toast is shown and nothing is started.
        if (size == 0) {
            Toast.makeText(this, "It's been canceled.", Toast.LENGTH_SHORT).show();
            return;
        } else {
            this.grantUriPermission(list.get(0).activityInfo.packageName,  mCurrentPhotoPath,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this, "Large photos can take a long time.", Toast.LENGTH_SHORT).show();
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            cropIntent.putExtra("crop", "true");

            cropIntent.putExtra("aspectX", 4);
            cropIntent.putExtra("aspectY", 3);

            cropIntent.putExtra("scale", true);
            File croppedFileName = null;
            try {
                // Only the name of the file createImageFile makes in the pictures folder is
                // reused. The crop output is a file of that name in a KOA folder at the root of
                // external storage.
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File folder = new File( Environment.getExternalStorageDirectory() + "/KOA/");
            File tempFile = new File(folder.toString(), croppedFileName.getName());
            // From here mCurrentPhotoPath points at the crop output, so the source URI is no
            // longer held.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", tempFile);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // The copy is pinned to the first matching activity, the same one granted access
            // above, so no chooser appears.
            Intent i = new Intent(cropIntent);
            ResolveInfo res = list.get(0);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission(res.activityInfo.packageName,  mCurrentPhotoPath, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, REQUEST_CROP);
        }
    }
    /**
     * method  exifOrientationToDegrees
     * 설    명  EXIF 방향 값을 회전 각도로 변환
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        // ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180 and 270. Every other value, including
        // NORMAL, UNDEFINED and the flip or transpose values, gives 0, so rotate leaves the bitmap
        // alone.
        int degrees = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }

    /**
     * Holds the photos plus five side lists built from them in the same order, so index i in any
     * list refers to list.get(i). add and reset change all six together, and the side lists are
     * what PhotoViewActivity receives.
     */
    private class GridAdapter extends BaseAdapter {
        ArrayList<Photo> list = new ArrayList<>();
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> deviceList = new ArrayList<>();
        ArrayList<String> sidList = new ArrayList<>();
        ArrayList<Integer> cntList = new ArrayList<>();
        ArrayList<Integer> myfavList = new ArrayList<>();

        private final LayoutInflater inflater;

        public GridAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(Photo item) {
            list.add(item);
            imageList.add(item.url);
            deviceList.add(item.deviceid);
            sidList.add(item.sid);
            cntList.add(item.cnt);
            myfavList.add(item.myfav);
        }

        public void reset() {
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        /** A like reply: the photo and its entries in the side lists take the new state and count. */
        void liked(Photo item, int myfav, String count) {
            item.myfav = myfav;
            // The reply text is taken as the new count. If it is not an integer, cnt keeps its old
            // value while myfav still changes.
            try { item.cnt = Integer.parseInt(count); } catch (NumberFormatException e) { }
            // indexOf finds this exact Photo object, since Photo does not override equals. After a
            // reset the item is gone, i is -1, and only the Photo itself is updated.
            int i = list.indexOf(item);
            if (i >= 0) {
                myfavList.set(i, myfav);
                cntList.set(i, item.cnt);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Photo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is rebuilt.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Inflates a fresh row on every call instead of reusing the recycled view, so no heart
            // state from another photo carries over.
            view = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);

            // item is captured for the like callbacks, so they update this same Photo even when
            // the reply arrives later.
            final Photo item = getItem(position);

            final ImageView photo = view.findViewById(R.id.photo);
            final TextView heart_off = view.findViewById(R.id.heart_off);
            final TextView heart_on = view.findViewById(R.id.heart_on);
            final TextView fav_cnt = view.findViewById(R.id.fav_cnt);

            fav_cnt.setText("" + getItem(position).cnt);
            // Liking sends val 1 and unliking sends val 0 to set_favor.php, with the photo's sid
            // and the device ID. The hearts swap only once the reply arrives; the reply is then
            // shown as the new count and passed to liked.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                            liked(item, 1, result);
                        }
                    });
                    task.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                }
            });
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                            liked(item, 0, result);
                        }
                    });
                    task.execute(new HttpParam("url", GlobalS21.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                }
            });

            // A myfav above zero shows the filled heart and hides the empty one; zero or below
            // does the reverse.
            if(getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            }
            else
                heart_on.setVisibility(View.GONE);

            // Photo urls are file names under upload/photo/ on the server. A 10% size thumbnail
            // shows first, the original download is kept in Glide's disk cache, and the image is
            // centre-cropped into the cell.
            Glide.with(PhotoActivity.this).load(GlobalS21.EZVURL+"upload/photo/" + item.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(photo);

            // Tapping a cell opens PhotoViewActivity at this position with the side lists, so it
            // can page through the same photos in the same order.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    intent.putExtra("array", imageList);
                    intent.putExtra("device", deviceList);
                    intent.putExtra("sidList", sidList);
                    intent.putExtra("cntList", cntList);
                    intent.putExtra("myfavList", myfavList);
                    startActivity(intent);
                }
            });

            return view;
        }
    }

    /**
     * One grid entry as parsed from the server reply; cnt and myfav change in place when a like
     * reply arrives.
     */
    public class Photo {
        public String sid;
        public String url;
        public int cnt;
        public String deviceid;
        public int myfav;

        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }
}
