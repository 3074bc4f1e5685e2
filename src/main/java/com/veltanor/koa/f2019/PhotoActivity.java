/*
 * Shows a grid of photos fetched from a web server for one of four tabs, lets the user like or
 * unlike each photo, and uploads a photo taken with the camera or picked from the gallery.
 * onResume and each tab click post to get_photo.php; the reply string goes to the handle Handler
 * as a what=1 message, which clears GridAdapter and refills it from a JSON array. GridAdapter
 * keeps Photo objects plus five parallel lists, which are handed to PhotoViewActivity when a cell
 * is tapped. A camera shot is written to a FileProvider URI held in mCurrentPhotoPath and saved
 * across recreation. In onActivityResult, gallery (100) and camera (101) images are scaled to at
 * most 700 pixels wide, rotated per EXIF, Base64-encoded and posted to photo_upload.php, whose
 * reply also goes through handle.
 */
package com.veltanor.koa.f2019;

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
import android.text.Html;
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

public class PhotoActivity extends Activity implements View.OnClickListener{
    /**
     * The "tab" value sent with every get_photo.php request. onCreate sets it from the launch
     * extra "position", and each menu click sets it too. onResume reloads with whatever it holds,
     * so coming back from another screen keeps the selected tab.
     */
    String tab = "89";
    TextView menu1, menu2, menu3, menu4;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4;
    LinearLayout add, pic_layout;
    GridView gridView;
    GridAdapter gridAdapter;
    TextView cam, album, cancel, home;
    /**
     * Content URI that the camera app writes its picture to. It must still hold that URI when
     * onActivityResult(101) runs, which is why onSaveInstanceState saves it and onCreate restores
     * it.
     */
    Uri mCurrentPhotoPath;
    /**
     * Absolute path of the file most recently made by createImageFile; the shown code only writes
     * it.
     */
    String path_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_photo);
        // The camera's photo URI survives a recreation while the camera app is in front.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("photo_uri");

        ImageView menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);

        gridView = findViewById(R.id.gridview);

        // Turns off window animations for this screen; finish() likewise suppresses the exit
        // transition.
        getWindow().setWindowAnimations(0);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        // Html.fromHtml renders the <sup> tag, so "th" shows raised after the day number.
        menu1.setText(Html.fromHtml("Oct. 17<sup>th</sup> Thu."));

        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu2.setText(Html.fromHtml("Oct. 18<sup>th</sup> Fri."));

        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu3.setText(Html.fromHtml("Oct. 19<sup>th</sup> Sat."));

        menu4 = findViewById(R.id.menu4);
        // menu4 is given no text here and keeps whatever its layout sets.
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

        // The "position" extra defaults to 0, so a missing or unknown value falls to the else
        // branch: menu1 is highlighted and tab stays "89". For example, position 2 highlights
        // menu3 and sets tab "91".
        Intent intent = new Intent(getIntent());

        if(intent.getIntExtra("position", 0) == 1) {
            menu2.setTextColor(Color.parseColor("#0748bf"));
            menu_line2.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "90";
        }else if(intent.getIntExtra("position", 0) == 2) {
            menu3.setTextColor(Color.parseColor("#0748bf"));
            menu_line3.setBackgroundColor(Color.parseColor("#0748bf"));
            tab = "91";
        }else {
            menu1.setTextColor(Color.parseColor("#0748bf"));
            menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
        }

        BottomMenu bottom = findViewById(R.id.bottom);
        bottom.setting(this);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so messages
     * run on the main thread where the adapter may be touched. Each what=1 message replaces the
     * grid's whole content.
     */
    public final Handler handle = new Handler(){
        public void handleMessage(Message msg)
        {
            if(msg.what == 1){
                // The reset comes before parsing, so if the JSON breaks partway, the rows added
                // before the error stay and the rest are dropped. A reply that is not a JSON array
                // at all leaves the grid empty.
                gridAdapter.reset();
                try {
                    JSONArray array = new JSONArray((String)msg.obj);

                    for(int i = 0; i < array.length(); i++) {
                        // Every element needs sid, url, cnt, deviceid and myfav. A missing key or
                        // a non-integer cnt or myfav throws JSONException, which ends the loop at
                        // that element.
                        gridAdapter.add(new Photo(array.getJSONObject(i).getString("sid"), array.getJSONObject(i).getString("url"), array.getJSONObject(i).getInt("cnt"), array.getJSONObject(i).getString("deviceid"), array.getJSONObject(i).getInt("myfav")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even after a parse error, so the grid shows the cleared or partial list
                // rather than stale rows.
                gridAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps the Photo list and five parallel lists that add and reset keep at the same length and
     * order. The parallel lists are ArrayLists so they can go into the viewer Intent as
     * Serializable extras.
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
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Appends to all six lists, so index i in each list describes the same photo.
         */
        public void add(Photo image) {
            list.add(image);

            imageList.add(image.url);
            deviceList.add(image.deviceid);

            sidList.add(image.sid);
            cntList.add(image.cnt);
            myfavList.add(image.myfav);
        }

        /**
         * A like reply: the photo and the lists handed to the viewer keep the new count and state.
         * A failed request ("") or a grid refilled meanwhile leaves them as they are.
         */
        void liked(Photo photo, int myfav, String result) {
            try {
                // The parse comes first, so a non-numeric reply throws before anything changes.
                // For example, a reply of "12\n" trims to 12. Photo does not override equals, so
                // indexOf matches by reference. A Photo from before a reset gives -1, and set(-1,
                // …) throws IndexOutOfBoundsException.
                photo.cnt = Integer.parseInt(result.trim());
                photo.myfav = myfav;
                cntList.set(list.indexOf(photo), photo.cnt);
                myfavList.set(list.indexOf(photo), myfav);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
            }
        }

        /**
         * Clears all six lists together so they stay aligned.
         */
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
        public Photo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent)  {
            // A new row is inflated on every call and the recycled view v is ignored, so each call
            // starts with fresh listeners and visibility.
            View view = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);

            Photo photo = getItem(position);

            ImageView ivImage = (ImageView) view.findViewById(R.id.photo);
            final TextView heart_off = (TextView)view.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView)view.findViewById(R.id.heart_on);

            final TextView fav_cnt = (TextView)view.findViewById(R.id.fav_cnt);
            // The ""+ makes this the setText(CharSequence) overload; an int argument would be read
            // as a string resource id.
            fav_cnt.setText(""+getItem(position).cnt);

            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Liking posts val "1" for this photo's sid and device id. The hearts flip and
                    // the count text shows on any reply, including an empty one; liked then
                    // decides whether the model and the viewer lists change.
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                            liked(photo, 1, result);
                        }
                    });
                    // ""+ turns a null ANDROID_ID into the text "null" rather than passing null.
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                }
            });

            // Unliking is the mirror case: it posts val "0", shows the empty heart again, and
            // stores myfav 0 through liked.
            heart_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HttpAsyncTask task = new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            heart_on.setVisibility(View.GONE);
                            heart_off.setVisibility(View.VISIBLE);
                            fav_cnt.setText(result);
                            liked(photo, 0, result);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                }
            });

            // Only one of the two hearts is hidden here, and the other keeps its layout
            // visibility. myfav above 0 shows the filled heart.
            if(getItem(position).myfav > 0){
                heart_off.setVisibility(View.GONE);
            }else{
                heart_on.setVisibility(View.GONE);
            }

            // DiskCacheStrategy.SOURCE caches the original download. thumbnail(0.1f) first shows a
            // copy at a tenth of the size while the full image loads.
            Glide.with(PhotoActivity.this).load(Global.EZVURL+"upload/photo/"+ photo.url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(ivImage);

            // Tapping a cell opens the viewer at this position with all the parallel lists. These
            // are the same lists liked() updates, so a cell opened after a like carries the new
            // count and state.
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
     * Plain holder for one grid entry. cnt and myfav are changed in place by liked after a like
     * reply.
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

    @Override
    public void onResume() {
        super.onResume();

        // The grid is emptied before the request so old photos don't show while it loads. onResume
        // runs on first display and on every return to this screen.
        gridAdapter.reset();
        gridAdapter.notifyDataSetChanged();

        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        // Uses the same parameters as the menu clicks in a different order. The reply goes through
        // handle like every other load.
        task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("tab", tab),
                new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the activity is destroyed while the camera app is in front, this is the only copy of
        // the output URI that onActivityResult(101) will read.
        outState.putParcelable("photo_uri", mCurrentPhotoPath);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that no exit animation plays.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {

        // A task is created on every click, but only the four menu branches execute it; its reply
        // rebuilds the grid through handle.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                Log.d("devuser", result);
                handle.sendMessage(msg);

            }
        });
        switch (v.getId()) {
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.cam:
                // The action string is the same as MediaStore.ACTION_IMAGE_CAPTURE.
                Intent intent_cam = new Intent("android.media.action.IMAGE_CAPTURE");

                File photoFile = null;
                try {
                    photoFile = createImageFile();										//Creating the File for saving the image
                } catch (IOException e) {
                    // On an IOException the screen closes. photoFile stays null, so the camera is
                    // never launched.
                    Toast.makeText(this, "please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                if(photoFile != null) {
                    // getUriForFile throws IllegalArgumentException unless a FileProvider with
                    // this authority is declared and its paths cover the file.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", photoFile);		//Getting a file URI by using FileProvider

                    intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);            //'MediaStore.EXTRA_OUTPUT' as 'filepath'
                    startActivityForResult(intent_cam, 101);
                }
                break;
            case R.id.album:
                // The picked image's URI comes back as the result Intent's data under request code
                // 100.
                Intent intent_album = new Intent(Intent.ACTION_PICK);
                intent_album.setType(MediaStore.Images.Media.CONTENT_TYPE);
                startActivityForResult(intent_album, 100);
                break;
            case R.id.add:
                // Opens the camera/gallery chooser panel; cancel and both results hide it again.
                // The add button itself is visible only on the menu4 tab.
                pic_layout.setVisibility(View.VISIBLE);
                break;
            // Each menu case highlights its own item and line in blue and greys the other three.
            // It then sets tab and reloads: menu1 "89", menu2 "90", menu3 "91", menu4 "-1".
            case R.id.menu1:
                menu1.setTextColor(Color.parseColor("#0748bf"));
                menu_line1.setBackgroundColor(Color.parseColor("#0748bf"));
                menu2.setTextColor(Color.parseColor("#282828"));
                menu_line2.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu3.setTextColor(Color.parseColor("#282828"));
                menu_line3.setBackgroundColor(Color.parseColor("#f1f3f6"));
                menu4.setTextColor(Color.parseColor("#282828"));
                menu_line4.setBackgroundColor(Color.parseColor("#f1f3f6"));
                tab = "89";
                add.setVisibility(View.GONE);
                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));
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
                tab = "90";
                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));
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
                tab = "91";
                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));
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
                // Only this tab shows the add button; the other three hide it.
                tab = "-1";
                task.execute(new HttpParam("url", Global.EZVURL+"php/photo/get_photo.php"),
                        new HttpParam("tab", tab),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("code", Global.CODE));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.home:
                // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MainActivity in the
                // task are cleared; this screen then finishes itself as well.
                Intent home = new Intent(this, MainActivity.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
            case R.id.menu:
                Intent menu = new Intent(this, SideMenuActivity.class);
                menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menu);
                // The side menu slides in from the left while this screen stays in place.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            default:
                break;
        }
    }


    private File createImageFile() throws IOException {                //creating JPG file with unique name

        // createTempFile adds random digits after the prefix, so two files made in the same second
        // still differ. For example, at 14:05:09 the name is "KOA_140509_" plus digits plus
        // ".jpg".
        String timeStamp = (new SimpleDateFormat("HHmmss")).format(new Date());        //Getting "HHmmss" format time

        String imageFileName = "KOA_" + timeStamp + "_";

        // An app-specific directory. If it is null, createTempFile falls back to the default temp
        // directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        path_url = image.getAbsolutePath();
        return image;
    }

    /**
     * Rotates around the centre, and createBitmap sizes the result to the rotated bounds, so a
     * 4000x3000 bitmap at 90 becomes 3000x4000. An angle of 0, a null input or an OutOfMemoryError
     * returns the input unrotated. Otherwise the input is recycled, so callers must only use the
     * returned bitmap.
     */
    public Bitmap rotate(Bitmap in, int angle) {
        if(angle == 0 || in == null)
            return in;
        Matrix mat = new Matrix();
        mat.setRotate(angle, in.getWidth()/2f, in.getHeight()/2f);
        Bitmap out = null;

        try {
            out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
        } catch (OutOfMemoryError e) {
            return in;
        }

        // createBitmap can hand back its own source; recycling it then would destroy the result.
        if (in == out) {
            return in;
        }
        try {
            in.recycle();
        } catch (OutOfMemoryError e) {
        }
        return out;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the given path. If the file can't be opened it
     * returns without writing, and the stream is closed in every case.
     */
    public void saveExifFile(Bitmap bitmap, String strFilePath)
    {
        FileOutputStream fos = null;

        try{
            File fileCacheItem = new File(strFilePath);

            fos = new FileOutputStream(fileCacheItem);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        catch (FileNotFoundException e) {
            return;
        }
        finally

        {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception e) { }
            }
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent)
    {
        // Request code 100 is the gallery pick, started from the album button.
        if(reqCode == 100){
            if(resCode == RESULT_OK)
            {
                pic_layout.setVisibility(View.GONE);
                Uri photoUri = intent.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
                    Bitmap resultBitmap = null;

                    // Wider images are scaled to 700 pixels wide with the height kept in
                    // proportion. For example, 4032x3024 gives 700 * 3024 / 4032 = 525.
                    // Multiplying before dividing keeps integer precision.
                    if(bitmap.getWidth() > 700){
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, 700, 700 * bitmap.getHeight() / bitmap.getWidth(), true);
                    }else {
                        resultBitmap = bitmap;
                    }
                    // A second stream is opened because getBitmap already used its own.
                    // ExifInterface(InputStream) exists only from API 24 (N), so older devices
                    // upload without rotation.
                    InputStream in = getContentResolver().openInputStream(photoUri);
                    Bitmap imgRotated = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);
                        // Rotation is applied after scaling, so a 700x525 image rotated 90 degrees
                        // uploads as 525x700.
                        imgRotated = rotate(resultBitmap, degree);
                    } else {
                        imgRotated = resultBitmap;
                    }
                    in.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality value, so the payload is larger than
                    // the JPEG source.
                    imgRotated.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // NO_WRAP keeps the encoded image free of line breaks in the posted field.
                    String image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    // The upload reply is posted to handle as what=1, so the grid is rebuilt from
                    // whatever the reply contains. The toast shows for any reply.
                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "successfully.", Toast.LENGTH_SHORT).show();
                            Log.d("devuser", result);
                            handle.sendMessage(msg);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/photo_upload.php"),
                            new HttpParam("img", image),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else if(reqCode == 101){
            // Request code 101 is the camera. The returned Intent is not read; the image comes
            // from the EXTRA_OUTPUT URI that the camera wrote to.
            if(resCode == RESULT_OK)
            {
                pic_layout.setVisibility(View.GONE);

                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mCurrentPhotoPath);

                    Bitmap resultBitmap = null;

                    if(bitmap.getWidth() > 700){
                        resultBitmap = Bitmap.createScaledBitmap(bitmap, 700, 700 * bitmap.getHeight() / bitmap.getWidth(), true);
                    }else {
                        resultBitmap = bitmap;
                    }


                    // Logs the path part of the content URI, not a file system path.
                    Log.d("devuser", mCurrentPhotoPath.getPath());
                    InputStream in = getContentResolver().openInputStream(mCurrentPhotoPath);
                    Bitmap imgRotated = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ExifInterface exif = new ExifInterface(in);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int degree = exifOrientationToDegrees(orientation);
                        imgRotated = rotate(resultBitmap, degree);
                    } else {
                        imgRotated = resultBitmap;
                    }
                    in.close();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    imgRotated.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

                    HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {

                            Message msg = Message.obtain();
                            msg.obj = result;
                            msg.what = 1;
                            Toast.makeText(PhotoActivity.this, "successfully.", Toast.LENGTH_SHORT).show();
                            Log.d("devuser", result);
                            handle.sendMessage(msg);
                        }
                    });
                    task.execute(new HttpParam("url", Global.EZVURL+"php/photo/photo_upload.php"),
                            new HttpParam("img", image),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("deviceid", ""+Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a crop request for mCurrentPhotoPath, at a 4:3 aspect, to the first activity that
     * resolves it, under request code 102. Read and write grants are given both to that package
     * and through the Intent flags, so it can open the source and write the output URI. With no
     * match it only shows a toast.
     */
    public void cropImage(){
        this.grantUriPermission("com.android.camera", mCurrentPhotoPath,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mCurrentPhotoPath, "image/*");

        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        if (list.size() == 0) {
            Toast.makeText(this, "It's been canceled.", Toast.LENGTH_SHORT).show();
        } else {
            this.grantUriPermission(list.get(0).activityInfo.packageName, mCurrentPhotoPath,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Toast.makeText(this, "Large photos can take a long time.", Toast.LENGTH_SHORT).show();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 4);
            intent.putExtra("aspectY", 3);
            intent.putExtra("scale", true);

            File photoFile = null;
            try {
                photoFile = createImageFile();                                    //Creating the File for saving the image
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only the name of the new temp file is reused. The crop output URI points to that
            // name under a KOA folder at the external storage root, and the provider's paths must
            // cover that folder for getUriForFile to succeed.
            String sdPath = Environment.getExternalStorageDirectory() + "/KOA/";

            File f = new File(sdPath);

            // From here on, mCurrentPhotoPath holds the crop output URI instead of the source
            // photo.
            mCurrentPhotoPath = FileProvider.getUriForFile(PhotoActivity.this, "com.veltanor.koa.provider", new File(f.toString(),photoFile.getName()));		//Getting a file URI by using FileProvider

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

            // The copy is pinned to the resolved activity with setComponent, so exactly the
            // package that received the grants handles it.
            Intent i = new Intent(intent);
            ResolveInfo res = list.get(0);

            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.grantUriPermission(res.activityInfo.packageName, mCurrentPhotoPath,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            startActivityForResult(i, 102);
        }
    }

    /**
     * Only the three plain rotation tags map to an angle. Normal, undefined and the mirrored
     * orientations all give 0, so rotate leaves those images unchanged.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        // Maps the EXIF orientation tag to a rotation angle
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
