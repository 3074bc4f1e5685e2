/*
 * Shows a grid of event photos fetched from the server for one of four tabs. It lets the user like
 * or unlike a photo, and uploads new photos taken with the camera or picked from the gallery. List
 * requests and upload replies are posted to the handle Handler as message 1, which clears
 * GridAdapter and refills it from a JSON array, so the grid shows whatever the latest such reply
 * contained. The field tab holds the current tab code: onCreate sets it from the "position" extra,
 * the menu clicks change it, and onResume refetches with it. Camera capture writes into a
 * FileProvider Uri kept in mCurrentPhotoPath, which survives recreation through the saved instance
 * state and is read back in onActivityResult.
 */
package com.veltanor.koa.f2021;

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
 * Acts as the click listener for every clickable view it wires up, so onClick dispatches on the
 * view id instead of each view carrying its own listener.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    GridAdapter gridAdapter;
    GridView gridView;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4, pic_layout;
    TextView menu1, menu2, menu3, menu4, cam, album, cancel;
    LinearLayout main_pop;
    TextView home;
    /**
     * Tab code sent with each photo-list request. "306" matches menu1, which is highlighted by
     * default, and menu4 switches it to "-1". onResume reads it, so returning to this screen
     * reloads the last chosen tab.
     */
    String tab = "306";

    LinearLayout add;

    boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_photo);
        // Restores the camera output Uri, because the activity can be destroyed and recreated
        // while the camera app is in front, and the 101 result branch decodes from this Uri.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");

        ((ImageView) findViewById(R.id.menu)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gridview);
        // Zero window animations, together with the override of finish, make this screen appear
        // and leave without a transition.
        getWindow().setWindowAnimations(0);

        main_pop = (LinearLayout)findViewById(R.id.f2021_main_pop);

        menu1 = (TextView)findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu1.setText("Oct. 14(Thu.)");
        menu2 = (TextView)findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText("Oct. 15(Fri.)");
        menu3 = (TextView)findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText("Oct. 16(Sat.)");
        menu4 = (TextView)findViewById(R.id.menu4);
        menu4.setOnClickListener(this);

        menu_line1 = (LinearLayout) findViewById(R.id.menu_line1);
        menu_line1.setOnClickListener(this);
        menu_line2 = (LinearLayout) findViewById(R.id.menu_line2);
        menu_line2.setOnClickListener(this);
        menu_line3 = (LinearLayout) findViewById(R.id.menu_line3);
        menu_line3.setOnClickListener(this);
        menu_line4 = (LinearLayout) findViewById(R.id.menu_line4);
        menu_line4.setOnClickListener(this);

        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);
        add = (LinearLayout) findViewById(R.id.add);
        add.setOnClickListener(this);

        cam = (TextView) findViewById(R.id.cam);
        cam.setOnClickListener(this);
        album = (TextView) findViewById(R.id.album);
        album.setOnClickListener(this);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // A "position" of 1 selects the second tab and 2 the third; 0, a missing extra or any
        // other value keeps the first tab and the default code. The fourth tab cannot be
        // preselected this way.
        Intent intent = new Intent(getIntent());
        if(intent.getIntExtra("position", 0) == 1) {
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "307";
        } else if(intent.getIntExtra("position", 0) == 2) {
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "308";
        } else {
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        // BottomMenu sets up its own footer; only foot2 is routed here, where onClick uses it to
        // toggle the popup main_pop.
        BottomMenu bottom = findViewById(R.id.bottom);
        bottom.setting(this);
        bottom.foot2.setOnClickListener(this);

        // The five popup buttons each post a log entry and then open a page, all handled in
        // onClick.
        findViewById(R.id.f2021_main_popBt1).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt2).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt3).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt4).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt5).setOnClickListener(this);
    }

    /**
     * Created during construction on the main thread, so this no-argument Handler posts to the
     * main looper. Replies are routed through it so that the grid is rebuilt on the main thread,
     * whichever thread calls onResult.
     */
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; the grid is emptied first so the reply replaces the old
            // contents instead of appending to them.
            if(msg.what == 1)
            {
                gridAdapter.reset();
                try {
                    // The reply must be a JSON array of objects with sid, url, cnt, deviceid and
                    // myfav. Non-array text or a missing key throws, keeping only the items added
                    // before the failure.
                    JSONArray arr = new JSONArray((String) msg.obj);
                    for (int i = 0; i < arr.length(); i++) {
                        gridAdapter.add(new Photo(arr.getJSONObject(i).getString("sid"), arr.getJSONObject(i).getString("url"), arr.getJSONObject(i).getInt("cnt"), arr.getJSONObject(i).getString("deviceid"), arr.getJSONObject(i).getInt("myfav")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the view is refreshed even on a parse failure, e.g. an
                // empty grid if the first element is bad.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Clears the grid at once so items from an earlier tab or visit are not shown while the
        // fetch is running.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String msg) {
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 1;
                handle.sendMessage(message);
            }
        });
        // Concatenating with "" turns a null ANDROID_ID into the text "null" rather than passing
        // null. Parameters are named, so their order differs freely from the menu cases.
        task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/photo/get_photo.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("tab", tab), new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable, so the camera Uri is stored directly and read back with getParcelable
        // in onCreate.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 cancels the default closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // A fresh task is built on each click because the switch below runs it at most once;
        // branches that send nothing just drop it. Its reply goes to handle as message 1, like
        // every list request.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String msg) {
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 1;
                Log.d("hgkim", msg);
                handle.sendMessage(message);
            }
        });

        switch(v.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;


            case R.id.back:
                finish();
                break;

            // Each menu case highlights its own label and underline in the selected blue and
            // resets the other three to the plain colours, then stores its tab code and refetches
            // the list.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));

                tab = "306";
                // Hidden here; only the menu4 case makes the add button visible.
                add.setVisibility(View.GONE);

                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)), new HttpParam("code", GlobalF21.CODE));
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

                tab = "307";

                // Same request as menu1, with code "307".
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)), new HttpParam("code", GlobalF21.CODE));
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

                tab = "308";

                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)), new HttpParam("code", GlobalF21.CODE));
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

                // The fourth tab sends code "-1" and is the only one that shows the add button for
                // uploading.
                tab = "-1";

                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab), new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)), new HttpParam("code", GlobalF21.CODE));
                break;

            case R.id.add:
                // Shows the sheet with camera, album and cancel; onActivityResult hides it again
                // when a pick or capture succeeds.
                pic_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.cam: // 직접 촬영
                Intent intent_cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // If the file cannot be created the screen shows a message and closes; photoFile
                // stays null, so no camera is launched.
                File photoFile = null;

                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Toast.makeText(this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                if (photoFile != null) {
                    // The FileProvider authority must match a provider declared for this app. The
                    // camera writes the full image to this Uri, which is kept for the 101 result
                    // and saved across recreation.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", photoFile);
                    intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(intent_cam, 101);
                }
                break;

            case R.id.album: // 앨범선택
                // Request 100 is the gallery pick; its result carries the chosen image Uri in
                // getData.
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent2, 100);
                break;

            case R.id.cancel: // 취소하기
                pic_layout.setVisibility(View.GONE);
                break;

            case R.id.foot2:
                // Each press of the footer button flips the popup between shown and hidden.
                if(main_pop.getVisibility() == View.GONE) {
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    main_pop.setVisibility(View.GONE);
                }

                break;
            case R.id.home:
                // CLEAR_TOP brings an existing MainActivity forward and removes activities above
                // it; this screen also finishes itself.
                Intent intent3 = new Intent(this, MainActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);
                finish();
                break;

            case R.id.f2021_main_popBt1:
                // Each popup button first logs the section name through the shared task, then
                // opens its page with CLEAR_TOP and no animation.
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Program at a Glance"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                Intent intent2_1 = new Intent(this, GlanceActivity.class);
                intent2_1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2_1.putExtra("page", GlobalF21.EZVURL + "php/session/glance.php");
                startActivity(intent2_1);
                overridePendingTransition(0, 0);
                break;
            case R.id.f2021_main_popBt2:
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 14(Thu.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                Intent intent2_2 = new Intent(this, WebActivity.class);
                intent2_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The session-list pages take the same tab codes as the photo tabs: "306", "307"
                // and "308".
                intent2_2.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=306");
                startActivity(intent2_2);
                overridePendingTransition(0, 0);
                break;
            case R.id.f2021_main_popBt3:
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 15(Fri.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                Intent intent2_3 = new Intent(this, WebActivity.class);
                intent2_3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2_3.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=307");
                startActivity(intent2_3);
                overridePendingTransition(0, 0);
                break;
            case R.id.f2021_main_popBt4:
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 16(Sat.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                Intent intent2_4 = new Intent(this, WebActivity.class);
                intent2_4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2_4.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=308");
                startActivity(intent2_4);
                overridePendingTransition(0, 0);
                break;

            case R.id.f2021_main_popBt5:
                task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Program by Category"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
                Intent intent2_5 = new Intent(this, WebActivity.class);
                intent2_5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2_5.putExtra("page", GlobalF21.EZVURL + "php/session/category.php");
                startActivity(intent2_5);
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }
    }

    // 파일명 생성
    String path_url;
    private File createImageFile() throws IOException {
        // Uses only the time of day: 14:05:09 gives the prefix "KOA_140509_". createTempFile
        // appends its own random digits, so two shots in the same second still get different
        // names.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KOA_" + timeStamp + "_";
        // App-specific pictures folder. If it is unavailable and this returns null, createTempFile
        // falls back to the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File img = File.createTempFile(imageFileName, ".jpg", storageDir);

        // The absolute path is kept in path_url; the camera's Uri is built separately from the
        // returned File.
        path_url = img.getAbsolutePath();

        return img;
    }

    /**
     * Holds the camera output Uri, and after cropImage the crop output Uri; saved in
     * onSaveInstanceState and restored in onCreate.
     */
    Uri mCurrentPhotoPath;

    // 비트맵 회전
    public Bitmap rotate(Bitmap bitmap, int rotate){
        // Rotates about the centre; zero degrees or a null bitmap returns the input unchanged.
        // createBitmap sizes the result to the rotated bounds, so a 700 by 525 image turned 90
        // degrees comes back 525 by 700.
        if(rotate!=0 && bitmap!=null){
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.setRotate(rotate, ((float) bitmap.getWidth()) / 2 , ((float) bitmap.getHeight()) / 2);
            try {
                // If memory runs out, the error is swallowed and the unrotated bitmap is returned.
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
                // createBitmap may return the same object; the source is recycled only when a new
                // bitmap was made, so callers must not use the passed bitmap afterwards.
                if(bitmap != converted){
                    bitmap.recycle();
                    bitmap = converted;
                }
            }catch(OutOfMemoryError ex){
            }
        }
        return bitmap;
    }

    // file 저장
    public void saveExifFile(Bitmap bit, String strFilePath) {
        // Writes the bitmap as JPEG at quality 100 to the path, replacing any existing file. A
        // path that cannot be opened is ignored, and the finally block closes the stream either
        // way.
        File file = new File(strFilePath);
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(file);
            bit.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (FileNotFoundException e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bitmap_layer first holds the decoded full-size image and is later reused for the rotated
        // one that gets uploaded; bitmap holds the version at most 700 wide.
        Bitmap bitmap_layer = null;
        Bitmap bitmap = null;
        String encodedImage;

        ByteArrayOutputStream bytes;
        byte[] byteArray;

        // 100 is the gallery pick and 101 the camera; cancelled results and other codes do
        // nothing.
        if(requestCode == 100) {
            if(resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);

                Uri photoUri = data.getData();
                try {
                    bitmap_layer = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    // Images wider than 700 pixels are scaled to width 700, keeping the ratio.
                    // Multiplying before dividing keeps integer precision: 4032 by 3024 gives 700
                    // * 3024 / 4032 = 525.
                    if(bitmap_layer.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap_layer, 700, 700 * bitmap_layer.getHeight() / bitmap_layer.getWidth(), true);
                    } else {
                        bitmap = bitmap_layer;
                    }

                    // A second stream is opened because the EXIF reader needs the raw file bytes,
                    // not the decoded bitmap.
                    InputStream inputStream = getContentResolver().openInputStream(photoUri);

                    // The InputStream constructor of ExifInterface exists only from API 24, so
                    // older devices upload the image without orientation correction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface ei = new ExifInterface(inputStream);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        int exifDegree = exifOrientationToDegrees(orientation);
                        bitmap_layer = rotate(bitmap, exifDegree);

                    } else {
                        bitmap_layer = bitmap;
                    }
                    inputStream.close();

                    bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. NO_WRAP keeps the
                    // Base64 text on one line for the form field.
                    bitmap_layer.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    byteArray = bytes.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                    // The upload reply is fed to handle as message 1, so it is parsed as the photo
                    // JSON array and replaces the grid contents, after a toast is shown.
                    HttpAsyncTask task =  new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String msg) {
                            Message message = Message.obtain();
                            message.obj = msg;
                            message.what = 1;
                            Toast.makeText(PhotoActivity.this, "공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", msg);
                            handle.sendMessage(message);
                        }
                    });
                    task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/photo_upload.php"), new HttpParam("img", encodedImage), new HttpParam("code", GlobalF21.CODE), new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    // A failed decode or stream open only prints the trace; nothing is uploaded,
                    // and the sheet was already hidden above.
                    e.printStackTrace();
                }
            }
        } else if(requestCode == 101) { // 사진촬영
            // Decodes from mCurrentPhotoPath, the Uri the camera wrote to. With EXTRA_OUTPUT set,
            // the result Intent need not carry the image, so data is not read in this branch.
            if(resultCode == RESULT_OK) {
                pic_layout.setVisibility(View.GONE);

                try {
                    bitmap_layer = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
                    if(bitmap_layer.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap_layer, 700, 700 * bitmap_layer.getHeight() / bitmap_layer.getWidth(), true);
                    } else {
                        bitmap = bitmap_layer;
                    }

                    Log.d("hgkim", mCurrentPhotoPath.getPath());
                    InputStream inputStream = getContentResolver().openInputStream(mCurrentPhotoPath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface ei = new ExifInterface(inputStream);
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        int exifDegree = exifOrientationToDegrees(orientation);
                        bitmap_layer = rotate(bitmap, exifDegree);

                    } else {
                        bitmap_layer = bitmap;
                    }
                    inputStream.close();

                    bytes = new ByteArrayOutputStream();
                    bitmap_layer.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                    byteArray = bytes.toByteArray();
                    encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);

                    HttpAsyncTask task =  new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String msg) {
                            Message message = Message.obtain();
                            message.obj = msg;
                            message.what = 1;
                            Toast.makeText(PhotoActivity.this, "성공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", msg);
                            handle.sendMessage(message);
                        }
                    });
                    task.execute(new HttpParam("url", GlobalF21.EZVURL+"php/photo/photo_upload.php"), new HttpParam("img", encodedImage), new HttpParam("code", GlobalF21.CODE), new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the first activity that answers the crop action on the image at mCurrentPhotoPath. It
     * asks for a 4:3 crop written to a new Uri, with request code 102.
     */
    public void cropImage(){

        //  카메라 크롭
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Whether any app handles this action is checked below, before anything is started.
        Intent cropintent = new Intent("com.android.camera.action.CROP");
        // 크롭 이미지 지정(이미지는 이미 캡쳐되어있어야함)
        cropintent.setDataAndType(mCurrentPhotoPath, "image/*");
        List<ResolveInfo>
                cropactivity = getPackageManager().queryIntentActivities(cropintent, 0);

        // 해당 인텐트를 지원하는 앱이 없으면 종료
        if(cropactivity.size()==0){
            // With no handler, the user is told and nothing else changes, including
            // mCurrentPhotoPath.
            Toast.makeText(this,"It's been canceled.",Toast.LENGTH_SHORT).show();
            return;
        }
        // Read and write grants go to the package that will run the crop, because it must read the
        // source Uri and later write the output one.
        this.grantUriPermission(cropactivity.get(0).activityInfo.packageName, mCurrentPhotoPath,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Toast.makeText(this,"Large photos can take a long time.",Toast.LENGTH_SHORT).show();


        cropintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 크롭한 이미지를 리턴한다.
        cropintent.putExtra("crop", "true");
        // 크롭 비율 X:Y
        cropintent.putExtra("aspectX", 4);
        // The crop frame is fixed to 4 wide by 3 high.
        cropintent.putExtra("aspectY", 3);
        cropintent.putExtra("scale", true);

        // A fresh temp file supplies only a unique name. The output Uri points to a file of that
        // name in the KOA folder on external storage, and getUriForFile throws if the provider
        // does not cover that folder.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 크롭한 이미지를 저장할 위치
        File sd = new File(Environment.getExternalStorageDirectory()+"/KOA/" );
        // From here mCurrentPhotoPath names the crop output rather than the captured photo; it is
        // granted to the crop package again below.
        mCurrentPhotoPath = FileProvider.getUriForFile(this,
                "com.veltanor.koa.provider", new File(sd.toString(), photoFile.getName()));
        cropintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropintent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // return-data false asks the crop app to write to the output Uri instead of returning a
        // small bitmap in the result.
        cropintent.putExtra("return-data", false);
        cropintent.putExtra("output", mCurrentPhotoPath); // 해당 위치에 이미지 저장
        cropintent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // The copy is pinned to the first resolved activity with setComponent, so no chooser
        // appears.
        Intent i = new Intent(cropintent);
        ResolveInfo res = cropactivity.get(0);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        this.grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        startActivityForResult(i, 102);
    }

    /**
     * Maps the three pure rotation tags to degrees. Normal, undefined and the flip or transpose
     * tags all give 0, so mirrored images go up without rotation.
     */
    public int exifOrientationToDegrees(int exifOrientation)
    {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }

    /**
     * Keeps one Photo list plus five parallel lists of its fields. add appends to all six and
     * reset clears all six, so index i means the same photo in each. The five lists are passed
     * whole to PhotoViewActivity.
     */
    private class GridAdapter extends BaseAdapter {

        ArrayList<Photo> list = new ArrayList<Photo>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();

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
        @Override
        public int getCount() { return list.size(); }

        @Override
        public Photo getItem(int position) { return list.get(position); }

        /**
         * The row position doubles as its id, since items carry no numeric id.
         */
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row's
            // listeners and heart visibility belong to that row alone.
            View view = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);
            Photo item = getItem(position);

            ImageView photo =  (ImageView) view.findViewById(R.id.photo);

            TextView heart_off = view.findViewById(R.id.heart_off);
            TextView heart_on = view.findViewById(R.id.heart_on);
            TextView fav_cnt = view.findViewById(R.id.fav_cnt);

            // Concatenation turns the int count into display text.
            fav_cnt.setText(getItem(position).cnt + "");
            // Liking sends val 1 with the photo's sid and this device's id; the reply text is
            // treated as the new total.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String msg) {
                            // The reply text is shown as the new count and kept in the Photo
                            // item, and in the lists handed to the viewer while it is still listed.
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(msg);
                            item.myfav = 1;
                            // Only an all-digit reply updates cnt, so error text is displayed but
                            // leaves the stored count; "12" sets cnt to 12.
                            if (msg.matches("\\d+")) item.cnt = Integer.parseInt(msg);
                            // contains compares by identity, since Photo does not override equals.
                            // After a reload the old item is gone and position may point at
                            // another photo, so the lists are left untouched.
                            if (list.contains(item)) { myfavList.set(position, item.myfav); cntList.set(position, item.cnt); }
                        }
                    });
                    task.execute(new HttpParam("url",  GlobalF21.EZVURL + "php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "1"));
                }
            });
            // Unliking mirrors the like handler, sending val 0 and setting myfav to 0.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String msg) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(msg);
                            item.myfav = 0;
                            if (msg.matches("\\d+")) item.cnt = Integer.parseInt(msg);
                            if (list.contains(item)) { myfavList.set(position, item.myfav); cntList.set(position, item.cnt); }
                        }
                    });
                    task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "0"));
                }
            });

            // A myfav above 0 leaves only the filled heart; 0 or less leaves only the empty one.
            if(getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }

            // Loads the image from the server's upload folder. thumbnail(0.1f) first shows a
            // tenth-size version, SOURCE keeps the original download in the disk cache, and
            // centerCrop fills the cell.
            Glide.with(PhotoActivity.this).load(GlobalF21.EZVURL+"upload/photo/"+item.url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(photo);
            // Tapping a row opens the viewer at this position with the parallel lists. The like
            // handlers keep cntList and myfavList in step with the rows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    intent.putExtra("position", position);
                    // ArrayList is Serializable, so each list can be put into the Intent as an
                    // extra.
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
     * One grid entry. cnt and myfav change in place when a like handler gets a reply; sid, url and
     * deviceid come straight from the list JSON.
     */
    public class Photo {
        public String sid, url, deviceid;
        public int cnt, myfav;

        public Photo(String sid, String url, int cnt, String deviceid, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = deviceid;
            this.myfav = myfav;
        }
    }
}
