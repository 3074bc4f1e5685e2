/*
 * Shows event photos in a grid for one of four tabs, lets the user like or unlike each one, and
 * uploads new pictures. Tab changes, resumes and uploads all end in a full photo list from the
 * server, handled by the shared listener `list`. That listener rebuilds GridAdapter's
 * index-aligned lists, which are later handed to PhotoViewActivity with a position. An upload
 * starts from the add panel: the camera writes to a FileProvider file whose URI is kept across
 * recreation, while the album returns a content URI. onActivityResult hands either URI to upload,
 * which resizes, rotates, encodes and posts the picture.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Base64;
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
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Photo gallery, after f2019's: the photos of each congress day and of all days, with likes, and
 * uploads from the camera or the album on the all-days tab. A tapped photo opens in
 * PhotoViewActivity.
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    /**
     * Server tab of the selected menu: "42", "43" and "44" for menu1 to menu3 (4.18 to 4.20), and
     * "-1" for menu4. It is sent with every get_photo request.
     */
    String tab = "42";
    TextView menu1, menu2, menu3, menu4;
    LinearLayout menu_line1, menu_line2, menu_line3, menu_line4;
    /**
     * pic_layout is the camera/album chooser panel. add shows it, and cancel or a successful pick
     * hides it.
     */
    LinearLayout add, pic_layout;
    GridView gridView;
    GridAdapter gridAdapter;
    /**
     * Holds the content URI of the file the camera writes to. It is set just before the camera
     * starts and read back for request 101.
     */
    Uri mCurrentPhotoPath;

    /**
     * The tab, resume and upload replies are each a full photo list, which replaces the grid.
     */
    final HttpInterface list = new HttpInterface() {
        @Override
        public void onResult(String result) {
            // The grid is cleared before parsing. A reply that is not a JSON array, such as "",
            // therefore leaves the grid empty.
            gridAdapter.reset();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    // Each entry needs sid, url, cnt, deviceid and myfav. A missing or mistyped
                    // key throws, keeping the entries read so far and dropping the rest.
                    gridAdapter.add(new Photo(array.getJSONObject(i).getString("sid"), array.getJSONObject(i).getString("url"), array.getJSONObject(i).getInt("cnt"), array.getJSONObject(i).getString("deviceid"), array.getJSONObject(i).getInt("myfav")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This sits outside the try, so the grid redraws even after a parse error.
            gridAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the URI here lets a camera result for request 101 still find its file after
        // the screen was recreated.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        setContentView(R.layout.s2019_photo);
        getWindow().setWindowAnimations(0);

        findViewById(R.id.menu).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.cam).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu_line1 = findViewById(R.id.menu_line1);
        menu_line2 = findViewById(R.id.menu_line2);
        menu_line3 = findViewById(R.id.menu_line3);
        menu_line4 = findViewById(R.id.menu_line4);

        pic_layout = findViewById(R.id.pic_layout);
        add = findViewById(R.id.add);
        add.setOnClickListener(this);

        gridView = findViewById(R.id.gridview);
        gridAdapter = new GridAdapter(this);
        gridView.setAdapter(gridAdapter);
        // This marks menu1 to match the initial tab "42". Nothing is fetched here: onResume, which
        // follows, makes the first load.
        select(menu1, menu_line1);

        BottomMenu bottom = findViewById(R.id.bottom);
        bottom.setting(this);
    }

    /** Marks the chosen day menu and unmarks the others. */
    void select(TextView menu, LinearLayout line) {
        // Views are compared by reference, so only the passed views get the selected colour and
        // all others get the plain one.
        for (TextView t : new TextView[]{menu1, menu2, menu3, menu4})
            t.setTextColor(Color.parseColor(t == menu ? "#2b7a3d" : "#282828"));
        for (LinearLayout l : new LinearLayout[]{menu_line1, menu_line2, menu_line3, menu_line4})
            l.setBackgroundColor(Color.parseColor(l == line ? "#2b7a3d" : "#f1f3f6"));
    }

    /** Fetches the photos of the current tab into the grid. */
    void load() {
        // The reply goes to `list`. The "" prefix sends a null ANDROID_ID as the text "null".
        new HttpAsyncTask(this, list).execute(new HttpParam("url", Global.EZVURL + "php/photo/get_photo.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("tab", tab),
                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    /**
     * The lists are kept index-aligned, so one position means the same photo in each.
     * PhotoViewActivity receives them along with that position.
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
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * All six lists grow in the same call, which keeps their indexes aligned. A new list would
         * need the same treatment here and in reset.
         */
        public void add(Photo image) {
            list.add(image);
            imageList.add(image.url);
            deviceList.add(image.deviceid);
            sidList.add(image.sid);
            cntList.add(image.cnt);
            myfavList.add(image.myfav);
        }

        /** A like reply: the photo and the viewer's lists take its count and state; a failed reply ("") leaves them. */
        void liked(int at, Photo photo, int myfav, String result) {
            try {
                // The count is parsed before anything is stored, so a bad reply changes nothing.
                // For example, " 5\n" trims to 5.
                photo.cnt = Integer.parseInt(result.trim());
                photo.myfav = myfav;
                // Updating these lists means a viewer opened later from this grid sees the new
                // count without a reload.
                cntList.set(at, photo.cnt);
                myfavList.set(at, myfav);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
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
        public Photo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            // A fresh row is inflated on every call and v is ignored, so no listeners or heart
            // visibility carry over from a recycled row.
            View view = inflater.inflate(R.layout.s2019_photo_gridview, parent, false);
            ImageView ivImage = (ImageView) view.findViewById(R.id.photo);
            final TextView heart_off = (TextView) view.findViewById(R.id.heart_off);
            final TextView heart_on = (TextView) view.findViewById(R.id.heart_on);
            final TextView fav_cnt = (TextView) view.findViewById(R.id.fav_cnt);
            final Photo photo = getItem(position);
            fav_cnt.setText("" + getItem(position).cnt);

            // val "1" sets a like and "0" clears it. The hearts switch when the server answers
            // with the new count.
            heart_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpAsyncTask(PhotoActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            // The hearts and label switch on any reply. Only liked decides whether
                            // the stored count and state change.
                            heart_on.setVisibility(View.VISIBLE);
                            heart_off.setVisibility(View.GONE);
                            fav_cnt.setText(result);
                            liked(position, photo, 1, result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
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
                            liked(position, photo, 0, result);
                        }
                    }).execute(new HttpParam("url", Global.EZVURL + "php/photo/set_favor.php"),
                            new HttpParam("sid", getItem(position).sid),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                }
            });
            // Any myfav above 0 counts as liked and leaves only the filled heart visible. 0 or
            // below leaves only the empty one.
            if (getItem(position).myfav > 0) {
                heart_off.setVisibility(View.GONE);
            } else {
                heart_on.setVisibility(View.GONE);
            }

            // SOURCE caches the downloaded original on disk. thumbnail(0.1f) first shows a version
            // at a tenth of the size while the full image loads.
            Glide.with(PhotoActivity.this).load(Global.EZVURL + "upload/photo/" + getItem(position).url).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).centerCrop().into(ivImage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PhotoActivity.this, PhotoViewActivity.class);
                    intent.putExtra("url", getItem(position).url);
                    // The position indexes into every list passed with it.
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
     * cnt and myfav change after creation when liked applies a like reply.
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
        // Fetched again on every resume, so likes changed in PhotoViewActivity show on return.
        load();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /** Keeps the camera file's URI while the camera app is in front and this screen is recreated. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                pic_layout.setVisibility(View.GONE);
                break;
            case R.id.cam:
                // This is the standard image-capture action, the same string as
                // MediaStore.ACTION_IMAGE_CAPTURE.
                Intent intent_cam = new Intent("android.media.action.IMAGE_CAPTURE");
                try {
                    // The picture is written to a new file in the app's Pictures folder, shared
                    // with the camera through the FileProvider, and read back under request 101.
                    File photoFile = File.createTempFile("KOA_" + new SimpleDateFormat("HHmmss").format(new Date()) + "_", ".jpg",
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    // The authority must match a FileProvider configured for this folder, or
                    // getUriForFile throws IllegalArgumentException.
                    mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.veltanor.koa.provider", photoFile);
                    intent_cam.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                    startActivityForResult(intent_cam, 101);
                } catch (IOException e) {
                    // Only file creation throws IOException here. In that case mCurrentPhotoPath
                    // keeps its previous value and the camera is not started.
                    Toast.makeText(this, "please try again.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.album:
                Intent intent_album = new Intent(Intent.ACTION_PICK);
                intent_album.setType(MediaStore.Images.Media.CONTENT_TYPE);
                // The picked image comes back as a content URI in the result intent's data.
                startActivityForResult(intent_album, 100);
                break;
            case R.id.add:
                pic_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.menu1:
            case R.id.menu2:
            case R.id.menu3:
            case R.id.menu4:
                TextView[] menus = {menu1, menu2, menu3, menu4};
                LinearLayout[] lines = {menu_line1, menu_line2, menu_line3, menu_line4};
                // Each tab string sits at the same index as its menu and line.
                String[] tabs = {"42", "43", "44", "-1"};
                for (int i = 0; i < 4; i++) {
                    if (menus[i] == v) {
                        select(menus[i], lines[i]);
                        tab = tabs[i];
                    }
                }
                // The add button is shown only on the all-days tab.
                add.setVisibility(tab.equals("-1") ? View.VISIBLE : View.GONE);
                // Every tap reloads, including a tap on the tab already selected.
                load();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.home:
                Intent home = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity in the task and closes the
                // activities above it. finish() then also closes this one.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
            case R.id.menu:
                Intent menu = new Intent(this, SideMenuActivity.class);
                menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(menu);
                // The side menu slides in from the left while this screen stays put. This activity
                // is not finished, so leaving the menu returns here.
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        // 100 is the album pick and 101 the camera. A cancelled one leaves the chooser open.
        if ((reqCode == 100 || reqCode == 101) && resCode == RESULT_OK) {
            pic_layout.setVisibility(View.GONE);
            // The camera's URI is taken from mCurrentPhotoPath, not the intent. With EXTRA_OUTPUT
            // the picture is in the given file, and the returned intent may carry no data.
            upload(reqCode == 100 ? intent.getData() : mCurrentPhotoPath);
        }
    }

    /**
     * Sends the picture at most 700 wide, turned upright by its EXIF tag (API 24 and later), as
     * a Base64 PNG. The reply is the photo list with the new photo.
     */
    void upload(Uri uri) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (bitmap.getWidth() > 700) {
                // Integer math keeps the aspect ratio and truncates the height. For example,
                // 4000×3000 becomes 700×525, and 1000×333 becomes 700×233. Images 700 wide or
                // narrower keep their size.
                bitmap = Bitmap.createScaledBitmap(bitmap, 700, 700 * bitmap.getHeight() / bitmap.getWidth(), true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A second stream is opened on the same URI because ExifInterface(InputStream)
                // only exists from API 24. The tag is read from the original file, not from the
                // scaled bitmap.
                InputStream in = getContentResolver().openInputStream(uri);
                ExifInterface exif = new ExifInterface(in);
                // Rotation runs after scaling, so a 4000×3000 picture tagged ROTATE_90 is sent as
                // 525×700.
                bitmap = rotate(bitmap, exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
                in.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // NO_WRAP produces a single line with no newline characters inside the parameter.
            String image = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);

            new HttpAsyncTask(this, new HttpInterface() {
                @Override
                public void onResult(String result) {
                    Toast.makeText(PhotoActivity.this, "successfully.", Toast.LENGTH_SHORT).show();
                    // The upload reply is handed to the shared list handler, so the grid takes the
                    // returned list in place of its current one.
                    list.onResult(result);
                }
            }).execute(new HttpParam("url", Global.EZVURL + "php/photo/photo_upload.php"),
                    new HttpParam("img", image),
                    new HttpParam("code", Global.CODE),
                    new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
        } catch (IOException e) {
            // A decode or EXIF failure is only logged. Nothing is sent and no toast appears.
            e.printStackTrace();
        }
    }

    public Bitmap rotate(Bitmap in, int angle) {
        // The input itself is returned unchanged when there is nothing to rotate.
        if (angle == 0 || in == null)
            return in;
        Matrix mat = new Matrix();
        // Rotating about the centre, createBitmap sizes the result to the rotated bounds, so 90
        // and 270 swap width and height.
        mat.setRotate(angle, in.getWidth() / 2f, in.getHeight() / 2f);
        try {
            return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
        } catch (OutOfMemoryError e) {
            // If memory runs out, the picture goes up unrotated and no error is raised.
            return in;
        }
    }

    /** Flip and transpose orientations, and a missing tag, map to 0. */
    public int exifOrientationToDegrees(int exifOrientation) {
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
