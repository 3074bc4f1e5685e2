/*
 * Shows a grid of photos fetched from a server for the selected tab, lets the user like or unlike
 * each one, and uploads new photos from the camera or the gallery. onCreate binds the views and
 * picks the starting tab from the "position" extra, and onResume clears the grid and requests the
 * list for the current tab. Every list or upload reply is posted to handle with what set to 1;
 * handle parses it as a JSON array of Photo records, refills GridAdapter and redraws the grid. An
 * upload runs from onClick (cam or album) to onActivityResult, which caps the width at 700 pixels,
 * turns the image by its EXIF tag on API 24 and up, and posts it as Base64 PNG. The tab key and
 * the camera Uri are the state shared across these steps, and only the Uri survives recreation.
 */
package com.veltanor.koa.s2020;

import android.annotation.SuppressLint;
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
 * A single onClick serves every clickable view on the screen and branches on the view id, so a new
 * button needs both a listener registered in onCreate and a case in that switch.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    /**
     * Picker panel holding the cam, album and cancel choices; add shows it, and cancel or any
     * successful pick result hides it.
     */
    LinearLayout pic_layout;
    /**
     * Upload entry button; the menu1 to menu3 tabs hide it and the menu4 tab shows it.
     */
    LinearLayout add;

    TextView cam;
    TextView album;
    TextView cancel;
    TextView home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the layout is set, because onActivityResult can be delivered to a
        // recreated instance and reads this Uri to open the captured image.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.s2020_photo);

        ImageView menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        gridView = findViewById(R.id.gridview);

        // Turns off window animations; together with the finish override this screen opens and
        // closes without transitions.
        getWindow().setWindowAnimations(0);

        main_pop = findViewById(R.id.s2020_main_pop);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        // The first three tab labels are set here in code, while menu4 keeps the text from the
        // layout.
        menu1.setText("07.30(목)");

        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText("07.31(금)");

        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText("08.01(토)");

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

        // The adapter must exist before onResume, which resets it and asks the server for data.
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);

        // The "position" extra selects the starting tab: 1 gives tab "194", 2 gives "195", and any
        // other value, including a missing extra, keeps the field default "193". Only the selected
        // tab is coloured here; the other tabs keep their layout colours.
        Intent gets = new Intent(getIntent());
        if (gets.getIntExtra("position", 0) == 1) {
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "194";
        } else if (gets.getIntExtra("position", 0) == 2) {
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "195";
        } else {
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        // The click listener is set after bm.setting(this), so foot2 ends up with this activity as
        // its listener, which toggles main_pop.
        BottomMenu bm = findViewById(R.id.bottom);
        bm.setting(this);
        bm.foot2.setOnClickListener(this);

        // The five popup buttons each send a log request and then open a page, as handled in
        // onClick.
        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the grid right away so old photos do not stay on screen while the request runs;
        // handle resets the adapter again when the reply arrives.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();
        // Uses the tab field as it stands at resume time, so returning from another screen reloads
        // the tab that was last selected.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message m = Message.obtain();
                m.obj = result;
                m.what = 1;
                handle.sendMessage(m);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php")
                , new HttpParam("code", Global.CODE)
                , new HttpParam("tab", tab)
                , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the closing animation on every finish call, including the one from the back
        // button case.
        overridePendingTransition(0, 0);
    }

    LinearLayout menu_line1;
    LinearLayout menu_line2;
    LinearLayout menu_line3;
    LinearLayout menu_line4;
    TextView menu1;
    TextView menu2;
    TextView menu3;
    TextView menu4;
    GridView gridView;
    GridAdapter gridAdapter;
    /**
     * Popup panel opened and closed by the bottom menu's foot2 button.
     */
    LinearLayout main_pop;

    /** Keeps the camera file's URI while the camera app is in front and this screen is recreated. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onClick(View v) {
        // One task is built on every click but only executed in the cases that need it, since an
        // AsyncTask can run only once. Its reply always goes to handle, including replies to
        // log.php; handle resets the grid and refills it only if the reply parses as a JSON array.
        HttpAsyncTask hat = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message m = Message.obtain();
                m.obj = result;
                m.what = 1;
                Log.d("hgkim", result);
                handle.sendMessage(m);
            }
        });

        switch (v.getId()) {
            case R.id.menu:
                Intent i = new Intent(PhotoActivity.this, SideMenuActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.foot2:
                // Toggles the popup: GONE becomes VISIBLE, and any other state becomes GONE.
                if (main_pop.getVisibility() == View.GONE)
                    main_pop.setVisibility(View.VISIBLE);
                else
                    main_pop.setVisibility(View.GONE);
                break;
            case R.id.back:
                finish();
                break;

            // Each tab case colours its own label and underline blue, turns the other three grey,
            // stores its tab key and reloads the list for that key.
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "193";
                add.setVisibility(View.GONE);
                hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php")
                        , new HttpParam("tab", tab)
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("code", Global.CODE)
                );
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
                tab = "194";
                hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php")
                        , new HttpParam("tab", tab)
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("code", Global.CODE)
                );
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
                tab = "195";
                hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php")
                        , new HttpParam("tab", tab)
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("code", Global.CODE)
                );
                break;
            // The fourth tab sends tab "-1" and is the only tab that shows the add button.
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
                tab = "-1";
                hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php")
                        , new HttpParam("tab", tab)
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("code", Global.CODE)
                );
                break;

            case R.id.home:
                Intent it = new Intent(PhotoActivity.this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                finish();
                break;

            // add and cancel only change the picker panel's visibility; the actual pick starts
            // from cam or album.
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            // If the file cannot be created, a toast is shown and the activity finishes; photoFile
            // stays null, so the camera is not started.
            case R.id.cam:
                Intent i3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    Toast.makeText(this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (photoFile != null) {
                    // A FileProvider content Uri lets the camera app write the full-size image
                    // into this app's file; it is kept in the field so onActivityResult and
                    // onSaveInstanceState can use it.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", photoFile);
                    i3.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(i3, PICK_FROM_CAMERA);
                }
                break;
            // Opens an image picker; the chosen item's Uri comes back in data.getData() under
            // PICK_FROM_ALBUM.
            case R.id.album:
                Intent intent2 = new Intent(Intent.ACTION_PICK);
                intent2.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent2, PICK_FROM_ALBUM);
                break;

            // Popup button 1 logs with info "프로그램" and opens GlanceActivity; buttons 2 to 4 log
            // "세션" and open the session list for tabs 193, 194 and 195; button 5 opens the
            // category page.
            case R.id.s2020_main_popBt1:
                hat.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "프로그램")
                        , new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent i4 = new Intent(PhotoActivity.this, GlanceActivity.class);
                i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i4.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(i4);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt2:
                hat.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "세션")
                        , new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent i5 = new Intent(PhotoActivity.this, WebActivity.class);
                i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i5.putExtra("page", Global.EZVURL + "php/session/list.php?tab=193");
                startActivity(i5);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt3:
                hat.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "세션")
                        , new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent i6 = new Intent(PhotoActivity.this, WebActivity.class);
                i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i6.putExtra("page", Global.EZVURL + "php/session/list.php?tab=194");
                startActivity(i6);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt4:
                hat.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "세션")
                        , new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent i7 = new Intent(PhotoActivity.this, WebActivity.class);
                i7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i7.putExtra("page", Global.EZVURL + "php/session/list.php?tab=195");
                startActivity(i7);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt5:
                hat.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "세션")
                        , new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent i8 = new Intent(PhotoActivity.this, WebActivity.class);
                i8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i8.putExtra("page", Global.EZVURL + "php/session/category.php");
                startActivity(i8);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Creates an empty JPEG file in a KOA folder on external storage and records a path for it in
     * path_url.
     */
    private File createImageFile() throws IOException {
        // The time of day alone names the file; at 14:05:09 the prefix is "KOA_140509_".
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
        String imageFileName = "KOA_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/KOA/");
        if (!storageDir.exists())
            storageDir.mkdirs();
        // path_url is built from the prefix without the random part createTempFile adds, so for
        // the example prefix it ends in "KOA_140509_.jpg".
        path_url = Environment.getExternalStorageDirectory() + "/KOA/" + imageFileName + ".jpg";
        // createTempFile inserts generated characters between the prefix and ".jpg", so two
        // captures in the same second still get different files.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Request codes that onActivityResult uses to tell a camera result (101) from a gallery result
     * (100).
     */
    static final int PICK_FROM_CAMERA = 101;
    /**
     * Holds a content Uri rather than a file path: the camera output set in onClick, or the crop
     * output set in cropImage.
     */
    Uri mCurrentPhotoPath;
    static final int PICK_FROM_ALBUM = 100;

    String path_url;

    /**
     * Keeps the Photo list and five side lists whose index i always describes the same photo; add,
     * reset and liked are the only methods that change them, and they change all lists together.
     * The side lists exist so they can be passed whole to PhotoViewActivity as Intent extras.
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
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends to all six lists in one step, so the side lists stay the same length as list.
         */
        public void add(Photo i) {
            list.add(i);
            imageList.add(i.url);
            deviceList.add(i.deviceid);
            sidList.add(i.sid);
            cntList.add(i.cnt);
            myfavList.add(i.myfav);
        }

        /**
         * Empties all six lists together; callers must still call notifyDataSetChanged for the
         * grid to redraw.
         */
        public void reset() {
            list.clear();
            imageList.clear();
            deviceList.clear();
            sidList.clear();
            cntList.clear();
            myfavList.clear();
        }

        /** Keeps a photo's like state and count (the server's reply) in the list and the side lists, while it is still listed. */
        void liked(Photo photo, int myfav, String count) {
            // indexOf compares by identity because Photo does not override equals, so a Photo from
            // before a reload is not found and nothing is changed.
            int at = list.indexOf(photo);
            if (at < 0) return;
            photo.myfav = myfav;
            myfavList.set(at, myfav);
            try {
                // The reply is trimmed before parsing, so " 12\n" becomes 12; a reply that is not
                // a number leaves cnt unchanged, but myfav has already been updated.
                photo.cnt = Integer.parseInt(count.trim());
                cntList.set(at, photo.cnt);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The cell is inflated fresh for each call, so the listeners and heart visibility
            // below are always set on a new view.
            View v = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);
            final Photo i = getItem(position);

            ImageView img = v.findViewById(R.id.photo);
            final TextView heart_off = v.findViewById(R.id.heart_off);
            final TextView heart_on = v.findViewById(R.id.heart_on);
            final TextView fav_cnt = v.findViewById(R.id.fav_cnt);
            // The count shown comes from the Photo; a like reply later replaces this text directly
            // with the server's reply string.
            fav_cnt.setText("" + getItem(position).cnt);

            // Liking sends val "1" with the photo's sid; the reply is shown as the new count and
            // passed to liked so the adapter's lists match the cell.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask hat2 = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                            liked(i, 1, result);
                        }
                    });
                    // The sid is read by position when the heart is clicked, while liked updates
                    // the Photo i captured when the cell was built.
                    hat2.execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php")
                            , new HttpParam("sid", getItem(position).sid)
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            , new HttpParam("val", "1")
                    );
                }
            });
            // Unliking mirrors the like path with val "0" and stores myfav 0.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpAsyncTask hat2 = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                            liked(i, 0, result);
                        }
                    });
                    hat2.execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php")
                            , new HttpParam("sid", getItem(position).sid)
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            , new HttpParam("val", "0")
                    );
                }
            });
            // myfav above zero shows the filled heart by hiding heart_off; zero or a negative
            // value hides heart_on instead.
            if (getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }
            // The stored url is relative and is appended to the server's upload/photo folder;
            // thumbnail(0.1f) shows a tenth-size preview first, and SOURCE caches the downloaded
            // original on disk.
            Glide.with(PhotoActivity.this)
                    .load(Global.EZVURL + "upload/photo/" + i.url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .thumbnail(0.1f)
                    .centerCrop()
                    .into(img);
            // Tapping a cell opens the viewer at this position with all the side lists, so the
            // viewer can page through every photo with its sid, count and like state.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    i.putExtra("url", getItem(position).url);
                    i.putExtra("position", position);
                    i.putExtra("array", imageList);
                    i.putExtra("device", deviceList);
                    i.putExtra("sidList", sidList);
                    i.putExtra("cntList", cntList);
                    i.putExtra("myfavList", myfavList);
                    startActivity(i);
                }
            });
            return v;
        }
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Photo getItem(int position) {
            return list.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, so ids change when the list is reloaded.
            return position;
        }
    }

    /**
     * One server photo record, built only by handle; the constructor takes sid before url, which
     * differs from the field order.
     */
    public class Photo {
        public String url;
        public String sid;
        public int cnt;
        public String deviceid;
        public int myfav;

        public Photo(String sid, String url, int cnt, String id, int myfav) {
            this.sid = sid;
            this.url = url;
            this.cnt = cnt;
            this.deviceid = id;
            this.myfav = myfav;
        }
    }

    /**
     * Tab key sent with every list request; onCreate, the tab buttons and nothing else change it.
     */
    String tab = "193";
    boolean check = false;
    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch the adapter and views. Only messages with what 1 are handled.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The reset comes before parsing, so a reply that is not a JSON array leaves the
                // grid empty.
                gridAdapter.reset();

                JSONArray jArr = null;
                try {
                    // Each element must have sid, url, cnt, deviceid and myfav; for example
                    // [{"sid":"5","url":"a.jpg","cnt":3,"deviceid":"x","myfav":1}] adds one liked
                    // photo with count 3. If any element is missing a key, the photos added before
                    // it stay and the rest are skipped.
                    jArr = new JSONArray((String) msg.obj);
                    for (int i = 0; i < jArr.length(); i++) {
                        gridAdapter.add(new Photo(jArr.getJSONObject(i).getString("sid")
                                , jArr.getJSONObject(i).getString("url")
                                , jArr.getJSONObject(i).getInt("cnt")
                                , jArr.getJSONObject(i).getString("deviceid")
                                , jArr.getJSONObject(i).getInt("myfav"))
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even after a parse error, so the grid always shows what reached the
                // adapter.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Returns the bitmap turned clockwise by the given degrees about its centre, or the input
     * itself when degrees is 0, the bitmap is null or memory runs out.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotating about the centre; createBitmap then fits the output to the turned bounds,
            // so 90 or 270 degrees swaps width and height.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same object when no change is needed; the source is
                // recycled only when a new bitmap was made, so the returned bitmap is never a
                // recycled one.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to filePath, replacing any existing file;
     * FileNotFoundException and close failures are not passed on, so the caller cannot tell
     * whether the write happened.
     */
    public void saveExifFile(Bitmap bitmap, String filePath) {
        FileOutputStream outStream = null;
        try {
            File file = new File(filePath);
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                if (outStream != null)
                    outStream.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result branches follow the same pipeline: decode, cap the width at 700, turn by
        // EXIF, encode as PNG, Base64, upload. They differ only in where the Uri comes from.
        if (requestCode == PICK_FROM_ALBUM) {//앨범

            if (resultCode == Activity.RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                Uri path = data.getData();

                try {
                    // Decodes the whole image at full size before any scaling.
                    Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                    // Keeps the aspect ratio with integer math: a 4000x3000 image becomes 700 by
                    // 700*3000/4000 = 525. Images 700 wide or narrower are left as they are.
                    if (b.getWidth() > 700)
                        b = Bitmap.createScaledBitmap(b, 700, 700 * b.getHeight() / b.getWidth(), true);
                    // A second stream is opened only for EXIF, because the decoded bitmap has no
                    // orientation tag.
                    InputStream in = getContentResolver().openInputStream(path);
                    Bitmap newBit;
                    // ExifInterface(InputStream) exists only from API 24, so on older devices the
                    // image is uploaded without turning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);
                        newBit = rotate(b, degree);
                    } else
                        newBit = b;
                    in.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect; for example a
                    // 700x525 image tagged ROTATE_90 is sent as 525x700.
                    newBit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // NO_WRAP yields one line with no newlines, so it can go as a single form
                    // field.
                    final String imgData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    // The upload reply is also sent to handle, so the grid is rebuilt from it if
                    // it is a JSON photo array.
                    HttpAsyncTask hat = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message m = Message.obtain();
                            m.obj = result;
                            m.what = 1;
                            Toast.makeText(PhotoActivity.this, "공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", result);
                            handle.sendMessage(m);
                        }
                    });
                    hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", imgData),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == PICK_FROM_CAMERA) { //카메라

            // The Uri comes from the field set in onClick, or from the saved state if the screen
            // was recreated while the camera was in front.
            if (resultCode == Activity.RESULT_OK) {
                pic_layout.setVisibility(View.GONE);
                try {
                    Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);
                    if (b.getWidth() > 700)
                        b = Bitmap.createScaledBitmap(b, 700, 700 * b.getHeight() / b.getWidth(), true);
                    Log.d("hgkim", mCurrentPhotoPath.getPath());

                    // The camera writes into the Uri passed as EXTRA_OUTPUT, so the image and its
                    // EXIF tag are read from that same Uri.
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
                    Bitmap newBit;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);
                        newBit = rotate(b, degree);
                    } else
                        newBit = b;
                    in.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    newBit.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    final String imgData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    HttpAsyncTask hat = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            Message m = Message.obtain();
                            m.obj = result;
                            m.what = 1;
                            Toast.makeText(PhotoActivity.this, "성공.", Toast.LENGTH_SHORT).show();
                            Log.d("hgkim", result);
                            handle.sendMessage(m);
                        }
                    });
                    hat.execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                            new HttpParam("img", imgData),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void cropImage() {
        // Starts a crop activity on the image at mCurrentPhotoPath and points mCurrentPhotoPath at
        // a new output file for the cropped result.
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mCurrentPhotoPath, "image/*");

        // Finds the activities that can handle the crop action; the first match is the one granted
        // access and launched.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        if (list.size() == 0) {
            Toast.makeText(this, "It's been canceled.", Toast.LENGTH_SHORT).show();
        } else {
            this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Toast.makeText(this, "Large photos can take a long time.", Toast.LENGTH_SHORT).show();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            intent.putExtra("crop", "true");

            // Asks for a 4:3 crop frame and scaling to that frame.
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);
            File croppedFileName = null;
            try {
                croppedFileName = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            File folder = new File(Environment.getExternalStorageDirectory() + "/KOA/");

            // From here mCurrentPhotoPath names the new crop output file, not the source image
            // given to setDataAndType above.
            mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", new File(folder.toString(), croppedFileName.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

            // The request code is PICK_FROM_CAMERA + 1, which is 102.
            startActivityForResult(i, PICK_FROM_CAMERA + 1);
        }
    }

    /**
     * Maps the three EXIF rotation tags to clockwise degrees for rotate: ROTATE_90 gives 90,
     * ROTATE_180 gives 180, ROTATE_270 gives 270.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        // Normal, undefined and mirrored orientations all give 0, so rotate returns those images
        // unchanged.
        return 0;
    }
}
