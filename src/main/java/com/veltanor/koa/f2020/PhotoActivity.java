/*
 * Shows a grid of server-hosted photos for one of four tabs, lets the user like or unlike each
 * photo, and uploads new photos taken with the camera or picked from the gallery. Photo fetches,
 * uploads and the click logging all pass their reply text from an HttpAsyncTask callback to the
 * handler as a what-1 message, and the handler rebuilds GridAdapter from it. The tab field is the
 * state those fetches share: onCreate picks it from the position extra, the menu1 to menu4 clicks
 * change it, and onResume and the tab clicks send it. Before the camera starts, its target URI is
 * stored in mProviderURI; onActivityResult reads it back, then scales, rotates and Base64-encodes
 * the image before uploading.
 */
package com.veltanor.koa.f2020;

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

public class PhotoActivity extends Activity implements View.OnClickListener  {
    GridAdapter gridAdapter;
    GridView gridView;
    TextView menu1, menu2, menu3, menu4;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4;
    LinearLayout add, pic_layout;
    TextView cam, album, cancel;
    LinearLayout main_pop;
    BottomMenu bottommenu;
    TextView home;
    /**
     * Tab value sent with every photo fetch; it starts as "235" to match menu1, which is
     * highlighted by default, and keeps the last chosen tab so onResume reloads the same one.
     */
    String tab = "235";
    boolean check = false;

    /**
     * Created as a field during construction on the main thread, so the no-argument Handler uses
     * the main looper and handleMessage can touch the grid even when the HTTP callbacks post from
     * elsewhere.
     */
    public final Handler handle = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The adapter is cleared before parsing, so each reply replaces the whole grid
                // rather than adding to it.
                gridAdapter.reset();
                try {
                    Log.d("msgg=",msg.toString());
                    JSONArray jsonArray = new JSONArray((String) msg.obj);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element must carry sid, url, cnt, deviceid and myfav;
                        // getString and getInt throw JSONException when a key is missing or an int
                        // cannot be read.
                        gridAdapter.add(new Photo(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("url"), jsonArray.getJSONObject(i).getInt("cnt"), jsonArray.getJSONObject(i).getString("deviceid"), jsonArray.getJSONObject(i).getInt("myfav")));
                    }
                } catch (JSONException e) {
                    // When an element fails, the photos added before it stay in the adapter and
                    // the rest are dropped; a reply that is not a JSON array at all leaves the
                    // grid empty after the reset.
                    Log.d("error=",e.toString());
                    e.printStackTrace();
                }
                // Runs on success and on failure, so the grid always redraws to match what the
                // adapter now holds.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, because after a recreation while the camera is open, onActivityResult
        // runs after onCreate and needs this URI to find the captured file.
        if (savedInstanceState != null) mProviderURI = savedInstanceState.getParcelable("mProviderURI");

        setContentView(R.layout.f2020_photo);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);

        ImageView menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        gridView  = findViewById(R.id.gridview);

        // Turns off the window's own animations; together with the zero transitions in finish and
        // the click handlers, screens change without animation.
        getWindow().setWindowAnimations(0);

        main_pop = findViewById(R.id.s2020_main_pop);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu1.setText("Oct. 15(Thu.)");
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText("Oct. 16(Fri.)");
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText("Oct. 17(Sat.)");
        menu4 = findViewById(R.id.menu4);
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

        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // The position extra picks the starting tab: 1 selects menu2 with tab 236, 2 selects menu3
        // with tab 237, and 0, a missing extra or any other value keeps menu1 with tab 235. Tab -1
        // and menu4 can only be reached by tapping menu4.
        Intent intent = new Intent(getIntent());

        if(intent.getIntExtra("position",0)==1){
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "236";
        }else if(intent.getIntExtra("position",0)==2){
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "237";
        }else{
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        bottommenu = findViewById(R.id.bottom);
        bottommenu.setting(this);

        // The footer's second button is routed into this activity's onClick, where case foot2
        // toggles the main_pop popup.
        bottommenu.foot2.setOnClickListener(this);

        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing and redrawing at once removes the previous rows while the new fetch is in
        // flight, so a return from another screen never shows stale likes or counts.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();

        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message message = Message.obtain();
                message.obj = result;
                message.what = 1;
                handle.sendMessage(message);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"), new HttpParam("code", Global.CODE), new HttpParam("tab", tab), new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing screen has no exit animation; back and home
        // both go through this override.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {

        // Built on every click but only executed by the cases that log or fetch; the others simply
        // drop it. Whatever it returns, even a log reply, goes to the handler and rebuilds the
        // grid.
        final HttpAsyncTask http = new HttpAsyncTask(this, new HttpInterface() {
                @Override
                public void onResult(String result) {
                    Message message = Message.obtain();
                    message.obj = result;
                    message.what = 1;
                    Log.d("hgkim",result);
                    handle.sendMessage(message);
                }
            });

        switch (v.getId()){
            case R.id.s2020_main_popBt1 :
                // Logs the tap with its label before opening the next screen; CLEAR_TOP brings
                // back an existing instance of the target and removes the activities above it
                // rather than stacking a new one.
                http.execute(new HttpParam("url",  Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info","프로그램"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent1 = new Intent(this, GlanceActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent1);
                overridePendingTransition(0,0);
                break;
            case R.id.s2020_main_popBt2 :
                http.execute(new HttpParam("url",  Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info","세션"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Popup buttons 2 to 4 open the same list page with a tab query of 235, 236 or
                // 237, the same values the photo tabs use; button 5 opens the category page.
                intent2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=235");
                startActivity(intent2);
                overridePendingTransition(0,0);
                break;
            case R.id.s2020_main_popBt3 :
                http.execute(new HttpParam("url",  Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info","세션"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent3 = new Intent(this, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", Global.EZVURL + "php/session/list.php?tab=236");
                startActivity(intent3);
                overridePendingTransition(0,0);
                break;
            case R.id.s2020_main_popBt4 :
                http.execute(new HttpParam("url",  Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info","세션"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent4 = new Intent(this, WebActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("page", Global.EZVURL + "php/session/list.php?tab=237");
                startActivity(intent4);
                overridePendingTransition(0,0);
                break;
            case R.id.s2020_main_popBt5 :
                http.execute(new HttpParam("url",  Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info","세션"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent intent5 = new Intent(this, WebActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent5.putExtra("page", Global.EZVURL + "php/session/category.php");
                startActivity(intent5);
                overridePendingTransition(0,0);
                break;
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Unlike the other navigation, the side menu slides in from the left while this
                // screen stays put.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                Intent home = new Intent(this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                // Finishing after starting MainActivity removes this screen from the back stack.
                finish();
                break;
            case R.id.foot2:
                // Only GONE counts as hidden; any other visibility takes the hide branch, which
                // also restores the footer image.
                if (main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.menu1:
                // Each tab click highlights its own label and underline in the selected blue,
                // greys the other three, stores the new tab value and refetches. The fetch does
                // not clear the grid first, so the old photos stay visible until the handler
                // replaces them.
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));

                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));

                tab = "235";

                // The add button is shown only on the menu4 tab, so uploads can only start from
                // there.
                add.setVisibility(View.GONE);

                http.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));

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

                tab = "236";

                http.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));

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

                tab = "237";

                http.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));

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

                // Tab -1 is the one paired with the upload button; its fetch uses the same
                // endpoint and parameters as the other tabs.
                tab = "-1";

                http.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"), new HttpParam("tab", tab),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("code", Global.CODE));

                break;
            case R.id.add:
                // The add button only opens the camera or album chooser; cam and album start the
                // actual capture or pick, and cancel closes it.
                pic_layout.setVisibility(View.VISIBLE);


                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);

                break;
            case R.id.cam:
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    // On IOException the toast is shown and the activity finishes, and photoFile
                    // stays null, so the camera is never started.
                    photoFile = createImageFile();
                } catch(IOException ex) {
                    Toast.makeText(PhotoActivity.this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (photoFile != null) {
                    // FileProvider 를 이용하여 촬영 파일의 경로를 불러오기
                    mProviderURI = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", photoFile);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, mProviderURI);
                    startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
                }
                break;

            case R.id.album:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                // Request code 100 is the literal that the album branch of onActivityResult checks
                // for.
                startActivityForResult(pickIntent,100);
                break;
        }
    }

    /**
     * Camera requests use 101; album picks use the literal 100 and cropImage uses 102.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 101;
    /**
     * Absolute path of the last file made by createImageFile, overwritten on every call.
     */
    String path_url;

    private File createImageFile() throws IOException {

        // The stamp holds only the time of day, so two files from the same second share a prefix;
        // createTempFile still keeps names distinct by inserting generated characters between
        // prefix and suffix.
        String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KOA_" + timeStamp + "_";
        // App-specific pictures directory on external storage, which is why the file can be shared
        // through FileProvider rather than as a raw path.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        path_url = image.getAbsolutePath();

        return image;
    }

    /**
     * Shared between the cam click, onActivityResult's camera branch, cropImage and the saved
     * instance state; cropImage replaces it with the URI of its own output file.
     */
    Uri mProviderURI;

    /** Keeps the camera's output file across a recreation while the camera is open. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mProviderURI", mProviderURI);
    }

    /**
     * Returns src untouched when degree is 0 or src is null. Otherwise rotates about the centre,
     * and createBitmap sizes the result to the rotated bounds: a 700x525 bitmap turned by 90 comes
     * back as 525x700. When a new bitmap is made the original is recycled, so callers must use the
     * return value and not src. If createBitmap runs out of memory, src is returned unrotated.
     */
    public Bitmap rotate(Bitmap src, int degree) {
        // Matrix 객체 생성
        if(degree != 0 && src != null){
            Matrix matrix = new Matrix();
            // 회전 각도 셋팅
            matrix.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);
            // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
            Bitmap bmp = null;

            try {
                bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                // createBitmap can hand back src itself when nothing changes, and recycling it
                // then would destroy the result.
                if(src != bmp) {
                    try {
                        src.recycle();
                    } catch (OutOfMemoryError e) {}
                    src = bmp;
                }
            } catch (OutOfMemoryError e) {
            }

        }
        return src;
    }

    /**
     * Writes the bitmap to filePath as JPEG at quality 100, replacing any file already there. A
     * missing or unwritable path is swallowed, and the stream is closed in finally whether or not
     * compress succeeded.
     */
    public void saveExifFile(Bitmap bitmap,String filePath) {
        FileOutputStream out = null;
        try {
            File exifFile = new File(filePath);
            out = new FileOutputStream(exifFile);
            // 비트맵 포맷을 JEPG 타입으로, 캡쳐 퀄리티는 100%로, 그리고 out에 담아서 파일 출력 스트림을 만들어준다.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // 어떤 이미지 파일을 찾지 못했을 경우를 대비한 예외처리
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {

            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches follow the same steps: hide the chooser, decode the full image, scale it
        // to 700 wide, rotate it by its EXIF orientation, encode it and upload it. Any IOException
        // along the way is only printed, and nothing is uploaded.
        if(requestCode == 100){
            if(resultCode == RESULT_OK){

                pic_layout.setVisibility(View.GONE);

                // For a gallery pick the image comes from the returned intent's data URI, not from
                // mProviderURI.
                Uri img = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), img);

                    // Keeps the aspect ratio at 700 pixels wide, with integer division truncating:
                    // 4000x3000 gives 3000*700/4000 = 525, so 700x525. Images 700 wide or narrower
                    // keep their own size, and the computed height is ignored.
                    int height = bitmap.getHeight() * 700 / bitmap.getWidth();
                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, height, true);
                    }

                    // A second stream is opened because the bitmap decoder has already read the
                    // first one; ExifInterface needs the raw file bytes to find the orientation
                    // tag.
                    InputStream in = getContentResolver().openInputStream(img);
                    Bitmap rotatedBitmap = null;

                    // The ExifInterface constructor that takes an InputStream exists only from API
                    // 24 on, so on API 23 and below the image is uploaded without rotation.
                    if (Build.VERSION.SDK_INT > 23)
                        rotatedBitmap = rotate(bitmap,exifOrientationToDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                    else
                        rotatedBitmap = bitmap;
                    in.close();

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect and the upload
                    // carries exactly the scaled, rotated pixels.
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao); //bitmap compress
                    byte [] ba = bao.toByteArray();
                    // NO_WRAP leaves out line breaks, so the whole image goes as a single-line img
                    // parameter.
                    String image = Base64.encodeToString(ba, Base64.NO_WRAP);

                    final HttpAsyncTask http = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message message = Message.obtain();
                            message.obj = result;
                            message.what = 1;
                            Toast.makeText(PhotoActivity.this, "공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim",result);
                            // The upload reply goes to the same handler as a photo fetch, which
                            // clears the grid and rebuilds it from the reply text.
                            handle.sendMessage(message);
                        }
                    });

                    http.execute(new HttpParam("url", "" + Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", image), new HttpParam("code", Global.CODE),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }else if(requestCode == REQUEST_IMAGE_CAPTURE){
            if(resultCode == RESULT_OK){
                // 가로 세로 크기 조정하고 업로드하는 부분

                pic_layout.setVisibility(View.GONE);

                try {
                    // The camera wrote its full-size image to mProviderURI, so it is read back
                    // from there; after a recreation the field comes from the bundle restored in
                    // onCreate.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mProviderURI);

                    int height = bitmap.getHeight() * 700 / bitmap.getWidth();
                    if (bitmap.getWidth() > 700) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 700, height, true);
                    }
                    Log.d("hgkim", mProviderURI.getPath());

                    /*************** Exif 적용 영역 ***************/
                    InputStream in = getContentResolver().openInputStream(mProviderURI); // Provider로부터 가져오기
                    Bitmap rotatedBitmap = null;

                    if (Build.VERSION.SDK_INT > 23)
                        rotatedBitmap = rotate(bitmap,exifOrientationToDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                    else
                        rotatedBitmap = bitmap;
                    in.close();

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao); //bitmap compress
                    byte [] ba = bao.toByteArray();
                    String image = Base64.encodeToString(ba, Base64.NO_WRAP);
                    /*************** Exif 적용 영역 끝 ***************/

                    final HttpAsyncTask http = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message message = Message.obtain();
                            message.obj = result;
                            message.what = 1;
                            Toast.makeText(PhotoActivity.this, "성공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim",result);
                            handle.sendMessage(message);
                        }
                    });

                    http.execute(new HttpParam("url", "" + Global.EZVURL + "php/photo/photo_upload.php"), new HttpParam("img", image), new HttpParam("code", Global.CODE),new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the three pure rotation tags map to angles; normal, undefined and the flipped or
     * transposed orientations all give 0, so rotate leaves those images as they are.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){
            return 90;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            return 270;
        } return 0;
    }

    /**
     * Sends the image at mProviderURI to the first activity that handles the crop action, asking
     * for a 4:3 crop written to a new file. It returns early with a toast when no activity can
     * crop.
     */
    public void cropImage()
    {
        // Use existing crop activity.
        this.grantUriPermission("com.android.camera",mProviderURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // The input URI is fixed here, before mProviderURI is reassigned below, so the crop reads
        // the original image and writes to the new file.
        intent.setDataAndType(mProviderURI, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();
        if (size == 0)
        {
            Toast.makeText(this, "It's been canceled.", Toast.LENGTH_SHORT).show();

            return;
        }
        else
        {
            // Only the first match, list.get(0), is granted access and later targeted by name, so
            // no chooser is shown.
            grantUriPermission(list.get(0).activityInfo.packageName, mProviderURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Toast.makeText(this, "Large photos can take a long time.", Toast.LENGTH_SHORT).show();


            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);

            File croppedFileName = null;
            try {
                // Called to get a fresh unique name; it also creates an empty file in the app
                // pictures folder and updates path_url, but only the name is used for the crop
                // output.
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");
            File tempFile = new File(folder.toString(), croppedFileName.getName());

            // From here on mProviderURI points at the crop output file, so any later read of the
            // field sees the cropped image rather than the camera's.
            mProviderURI = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", tempFile);


            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // With return-data false the cropper writes to EXTRA_OUTPUT rather than putting a
            // bitmap in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mProviderURI);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            final Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            grantUriPermission(res.activityInfo.packageName, mProviderURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The copy is aimed at the resolved component explicitly, so it reaches the same
            // package that was granted URI access above.
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            // Request code 102 is not among the codes onActivityResult checks, so the crop result
            // is not handled there.
            startActivityForResult(i, 102);
        }
    }

    /**
     * The five parallel lists stay index-aligned with list, because add and reset are the only
     * places that add or remove entries; a like only sets the entries at its position.
     * PhotoViewActivity receives all of them and uses the tapped position as the shared index.
     */
    private class GridAdapter extends BaseAdapter {
        ArrayList<Photo> list = new ArrayList<Photo>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> deviceList = new ArrayList<String>();
        ArrayList<String> sidList = new ArrayList<String>();
        ArrayList<Integer> cntList = new ArrayList<Integer>();
        ArrayList<Integer> myfavList = new ArrayList<Integer>();

        private final LayoutInflater inflater;

        /**
         * Only the inflater is kept from the context; clicks and network calls in getView use the
         * enclosing activity.
         */
        public GridAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends the photo and its five fields together; this and reset are the only writers that
         * change list lengths.
         */
        public void add(Photo dom) {

            list.add(dom);
            imageList.add(dom.url);
            deviceList.add(dom.deviceid);
            sidList.add(dom.sid);
            cntList.add(dom.cnt);
            myfavList.add(dom.myfav);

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
        public int getCount() {
            return list.size();
        }

        @Override
        public Photo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids because the list is replaced as a whole and never reordered.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view argument is not used, so
            // each row starts from the layout's defaults before the heart visibility below is
            // applied.
            View gridView = inflater.inflate(R.layout.s2019_photo_gridview, viewGroup, false);

            // The row's Photo is captured as final so the heart callbacks can update the same
            // object held in list, even after later calls rebuild the row.
            final Photo item = getItem(position);

            final ImageView photo = gridView.findViewById(R.id.photo);

            final TextView heart_off = gridView.findViewById(R.id.heart_off);
            final TextView heart_on = gridView.findViewById(R.id.heart_on);
            final TextView fav_cnt = gridView.findViewById(R.id.fav_cnt);

            fav_cnt.setText(""+getItem(position).cnt);

            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The like request sends val 1 with the photo's sid and this device's id; the
                    // view change waits for the reply, so a request that never answers leaves the
                    // hearts as they were.
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);

                            // The server reply is shown directly as the new count text, and kept
                            // in the photo and the lists the viewer gets, so a rebuilt row and the
                            // viewer show the new state.
                            fav_cnt.setText(result);
                            item.myfav = 1;
                            myfavList.set(position, item.myfav);
                            // A reply that is not an integer still shows as the count text and
                            // still sets myfav, but the stored count keeps its old value.
                            try { item.cnt = Integer.parseInt(result); cntList.set(position, item.cnt); } catch (NumberFormatException e) {}
                        }
                    }).execute(new HttpParam("url", Global.EZVURL+"php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "1") );
                }
            });

            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);

                            fav_cnt.setText(result);
                            // Unliking mirrors liking: val 0 is sent, and on reply the empty heart
                            // comes back and myfav drops to 0.
                            item.myfav = 0;
                            myfavList.set(position, item.myfav);
                            try { item.cnt = Integer.parseInt(result); cntList.set(position, item.cnt); } catch (NumberFormatException e) {}
                        }
                    }).execute(new HttpParam("url", Global.EZVURL+"php/photo/set_favor.php"), new HttpParam("sid", getItem(position).sid), new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)), new HttpParam("val", "0") );
                }
            });

            // Any positive myfav counts as liked and hides the empty heart; zero or negative hides
            // the filled one.
            if(getItem(position).myfav>0){
                heart_off.setVisibility(View.GONE);
            }else{
                heart_on.setVisibility(View.GONE);
            }


            // Photos are fetched from the server upload folder using the stored url as the file
            // name; SOURCE caches the downloaded original on disk, a one-tenth thumbnail appears
            // first, and centerCrop fills the square cell.
            Glide
                    .with(PhotoActivity.this)
                    .load(Global.EZVURL + "upload/photo/" + item.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(photo);

            gridView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The viewer gets the tapped position plus the full parallel lists as they
                    // stand at the tap, so it can page through every photo of the current tab, not
                    // just the tapped one.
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

            return gridView;
        }
    }

    /**
     * One photo record as parsed by the handler from the server JSON. The fields are public and
     * mutable so a like can update the count and myfav in place on the object the grid already
     * shows.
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
