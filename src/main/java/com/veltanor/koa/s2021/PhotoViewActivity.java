/*
 * Shows one photo at a time from a list passed in the launching Intent. It offers pinch zoom,
 * wrap-around previous/next paging, download to the Downloads folder, deletion of photos uploaded
 * from this device, and a like toggle. Five parallel lists arrive as Intent extras: image names,
 * uploader device IDs, sids, like counts and this device's like flags. All five are indexed by
 * position, so every removal must hit all five at the same index. onCreate picks the starting
 * index and draws the first photo; onClick then moves position, redraws the counter, like state,
 * delete button and image, and sends network calls through HttpAsyncTask.
 */
package com.veltanor.koa.s2021;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends Activity implements View.OnClickListener {
    ImageView menu, back, imgview, next, before;
    TextView home, del, save, heart_on, heart_off, cnt, fav_cnt;
    LinearLayout heart_icon;
    /**
     * Zoom handler bound to imgview; it is created only after Glide delivers an image, so it is
     * null until the first load finishes, and each later load cleans up the previous one before
     * replacing it.
     */
    PhotoViewAttacher photoViewAttacher;
    /**
     * imageList holds the file names appended to the upload photo path; deviceList holds, at the
     * same index, the ANDROID_ID of the device that uploaded each photo, which decides whether the
     * delete button appears.
     */
    private ArrayList<String> imageList,deviceList;
    String url,sid;
    /**
     * Index of the photo on screen into all five parallel lists; paging wraps it within 0 to
     * size-1.
     */
    int position;
    SharedPreferences prefs;
    /**
     * These initial lists are replaced in onCreate by the Intent's lists; sidList identifies each
     * photo to the like service, cntList holds like counts, and myfavList holds a value above 0
     * where this device has liked the photo.
     */
    ArrayList<String> sidList=new ArrayList<String>();
    ArrayList<Integer> cntList=new ArrayList<Integer>();
    ArrayList<Integer> myfavList=new ArrayList<Integer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_photoview);
        Intent intent = getIntent();
        imageList = new ArrayList<String>();
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<String>();
        deviceList = intent.getStringArrayListExtra("device");
        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");
        // The position extra is only a fallback: the loop below overrides it with the index whose
        // name equals url, so with list [a, b, c] and url b the start is 1 whatever position was
        // passed.
        position = intent.getIntExtra("position",0);
        url = intent.getStringExtra("url");
        for(int i = 0;i<imageList.size();i++){
            if(url.equals(imageList.get(i))){
                position = i;
                break;
            }
        }

        menu=(ImageView)findViewById(R.id.menu); menu.setOnClickListener(this);
        back=(ImageView)findViewById(R.id.back); back.setOnClickListener(this);
        home=(TextView)findViewById(R.id.home); home.setOnClickListener(this);
        imgview=(ImageView)findViewById(R.id.imageview);
        heart_icon = (LinearLayout)findViewById(R.id.heart_icon); heart_icon.setOnClickListener(this);
        heart_off = (TextView)findViewById(R.id.heart_off);
        heart_on = (TextView)findViewById(R.id.heart_on);
        fav_cnt = (TextView)findViewById(R.id.fav_cnt);
        save = (TextView)findViewById(R.id.save); save.setOnClickListener(this);
        del = (TextView)findViewById(R.id.del); del.setOnClickListener(this);
        before = (ImageView)findViewById(R.id.before); before.setOnClickListener(this);
        next = (ImageView)findViewById(R.id.next); next.setOnClickListener(this);
        cnt = (TextView)findViewById(R.id.cnt);



        cnt = (TextView)findViewById(R.id.cnt);
        // The counter is 1-based: index 0 of 5 photos shows "1 / 5".
        cnt.setText((position+1)+" / "+imageList.size());

        // Delete is offered only when the photo's uploader ID matches this device's ANDROID_ID;
        // the same check is repeated after every page change and deletion.
        if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
            del.setVisibility(View.VISIBLE);
        }else{
            del.setVisibility(View.GONE);
        }
        fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
        // Any positive flag counts as liked and shows the filled heart; 0 shows the empty one.
        if(myfavList.get(position)>0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }
        // The first load uses url directly rather than imageList.get(position); the two name the
        // same photo only when the loop above found a match.
        Glide.with(this)
                .load("http://photo-server.example/voting/upload/photo/" + url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                        // Attaching after the drawable is ready lets the attacher work on the
                        // loaded image; returning false leaves Glide to set the drawable into
                        // imgview as usual.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);



    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 suppresses the exit animation on every finish, including the ones triggered
        // from onClick.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu:
                // The side menu opens over this screen with a slide-in; this activity is not
                // finished, so going back returns here.
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                Intent intent1 = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes activities above
                // it; finish() is still called so this screen closes either way.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
                break;
            case R.id.back:
            case R.id.close:
                finish();
                break;
            case R.id.save:
                // The download starts only after the user confirms in this dialog; cancel just
                // dismisses it.
                new AlertDialog.Builder(PhotoViewActivity.this).setMessage("저장하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String image = "http://photo-server.example/voting/upload/photo/" + imageList.get(position);
                                // The last '/'-separated segment becomes both the saved file name
                                // and the notification title, e.g. a name of ab/c.jpg gives c.jpg.
                                String image_name [] = image.split("/");
                                DownloadManager mgr = (DownloadManager) v.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                Uri downloadUri = Uri.parse(image);
                                DownloadManager.Request request = new DownloadManager.Request(
                                        downloadUri);
                                // Media scanning makes the saved file visible to gallery apps, and
                                // the notification stays after the download completes.
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // The file lands in the shared public Downloads directory, not in
                                // app-private storage.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, image_name[image_name.length-1]);
                                request.setTitle(image_name[image_name.length-1]);
                                mgr.enqueue(request);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();

                break;
            case R.id.before:
                // Stepping back from index 0 wraps to the last photo: with 5 photos, 0 becomes 4
                // and the counter shows "5 / 5".
                position--;
                if(position < 0){
                    position = imageList.size()-1;
                }
                // The counter, like count, heart state and delete button are redrawn for the new
                // index before the image load starts.
                cnt.setText((position+1)+" / "+imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                // Same load as in onCreate, plus a 10% thumbnail shown while the full image
                // arrives.
                Glide.with(this)
                        .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                                // The old attacher is cleaned up before a new one is bound, so
                                // only one attacher stays attached to imgview.
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;
            case R.id.next:
                position++;
                // Stepping past the last index wraps to 0: with 5 photos, 4 becomes 0 and the
                // counter shows "1 / 5".
                if(position > imageList.size() -1){
                    position = 0;
                }
                // Mirrors the redraw in the before case for the new index.
                cnt.setText((position+1)+" / "+imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                Glide.with(this)
                        .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }
                        }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .thumbnail(0.1f)
                        .into(imgview);
                break;
            case R.id.del:
                // Deletion is confirmed first; the delete request is then sent and the local lists
                // are trimmed at once without waiting for its result, which the empty onResult
                // ignores.
                new AlertDialog.Builder(PhotoViewActivity.this).setMessage("삭제하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    @Override
                                    public void onResult(String result) {
                                    }
                                }).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/del_photo.php"),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                                // All five parallel lists lose the same index so they stay
                                // aligned; removing from fewer would shift later entries onto the
                                // wrong photos.
                                imageList.remove(position);
                                deviceList.remove(position);
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);
                                if(imageList.size() == 0){ //이미지가 1개일 때
                                    finish();
                                }else {
                                    // After removal, position already points at the following
                                    // photo; only when the removed one was last does it wrap to 0.
                                    // Removing index 4 of 5 leaves size 4 and position 0, while
                                    // removing index 2 of 5 shows the former index 3.
                                    if (position == imageList.size()) {
                                        position = 0;
                                    }
                                    cnt.setText((position + 1) + " / " + imageList.size());
                                    fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
                                    if (myfavList.get(position) > 0) {
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    } else {
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }
                                    if (deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))) {
                                        del.setVisibility(View.VISIBLE);
                                    } else {
                                        del.setVisibility(View.GONE);
                                    }
                                    // The activity is named explicitly because this code runs
                                    // inside the dialog listener, where this refers to the
                                    // listener.
                                    Glide.with(PhotoViewActivity.this)
                                            .load("http://photo-server.example/voting/upload/photo/" + imageList.get(position))
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                                                    if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                                    photoViewAttacher.setMaximumScale(10);
                                                    return false;
                                                }
                                            }).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .thumbnail(0.1f)
                                            .into(imgview);
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
                break;
            // These two cases send a like or an unlike for the current sid and show the count the
            // server returns; they change only the heart icons and the text, not myfavList or
            // cntList.
            case R.id.heart_off:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(result+" like");
                    }
                }).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", "" + sidList.get(position)),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "1"));
                break;
            case R.id.heart_on:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(result+" like");
                    }
                }).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", "" + sidList.get(position)),
                        new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "0"));
                break;
            case R.id.heart_icon:
                // The index is captured at click time so the reply updates the entries for the
                // photo that was tapped, even if the user has paged away before it arrives.
                final int at = position;
                // The filled heart showing means the photo is liked, so this branch sends val 0 to
                // unlike.
                if(heart_on.getVisibility() == View.VISIBLE){
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            fav_cnt.setText(result+" like");
                            myfavList.set(at, 0);
                            // The reply is stored as the new count only if it parses as an
                            // integer; otherwise cntList keeps its old value while fav_cnt still
                            // shows the raw reply.
                            try { cntList.set(at, Integer.parseInt(result)); } catch (NumberFormatException e) { }
                        }
                    }).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", "" + sidList.get(position)),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "0"));
                    // The icons switch immediately, before the request completes; only the count
                    // text waits for the server.
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                }else{
                    // Empty heart showing: send val 1 to like, and record 1 in myfavList once the
                    // server answers.
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String result) {
                            fav_cnt.setText(result+" like");
                            myfavList.set(at, 1);
                            try { cntList.set(at, Integer.parseInt(result)); } catch (NumberFormatException e) { }
                        }
                    }).execute(new HttpParam("url", "http://photo-server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", "" + sidList.get(position)),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),
                            new HttpParam("val", "1"));
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                }
                break;
        }
    }
}
