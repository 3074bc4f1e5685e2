/*
 * Displays one photo at a time from a list handed over in the launching Intent, and lets the user
 * page through it, zoom, like or unlike, save to Downloads and delete their own uploads. Five
 * parallel lists (image names, uploader device ids, sids, like counts and this device's like
 * flags) share one index, position, so every removal or lookup must touch them in step. onCreate
 * picks the starting index and draws it. onClick pages, deletes or toggles likes and redraws the
 * same widgets from the lists, and liked folds each like reply back into them. Each Glide load
 * binds a PhotoViewAttacher for pinch zoom once the image is ready.
 */
package com.veltanor.koa.s2020;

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
    /**
     * Index of the shown photo into all five parallel lists; before and next wrap it so it stays
     * within 0..size-1.
     */
    int position;
    TextView save,del,cnt,heart_off,heart_on,fav_cnt;
    LinearLayout heart_icon;
    ImageView imgview,before,next;
    PhotoViewAttacher photoViewAttacher;
    /**
     * Server id per photo, sent as sid to the like endpoint and searched by liked to find where a
     * reply belongs.
     */
    ArrayList<String> sidList = new ArrayList<String>();
    /**
     * Like count per photo, shown as "N like" and replaced from like replies through liked.
     */
    ArrayList<Integer> cntList = new ArrayList<Integer>();
    /**
     * This device's like flag per photo; any value above 0 shows the filled heart, 0 the empty
     * one.
     */
    ArrayList<Integer> myfavList = new ArrayList<Integer>();
    TextView home;
    ImageView back,menu;
    SharedPreferences prefs;
    String sid;
    String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_photoview);



        Intent it = getIntent();

        imageList = new ArrayList<>();
        imageList = it.getStringArrayListExtra ("array");

        deviceList = new ArrayList<>();
        deviceList = it.getStringArrayListExtra ("device");

        sidList = it.getStringArrayListExtra ("sidList");
        cntList = it.getIntegerArrayListExtra ("cntList");
        myfavList = it.getIntegerArrayListExtra ("myfavList");
        // Fallback index, kept only when url matches no entry in the loop below.
        position = it.getIntExtra("position",0);
        url = it.getStringExtra("url");

        // The first entry equal to url wins and overrides the passed position; e.g. url equal to
        // the third name gives position 2 and a counter of "3 / N".
        for (int i = 0 ; i< imageList.size();i++){
            if(url.equals(imageList.get(i))){
                position = i;
                break;
            }
        }


        menu = (ImageView)findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        home = (TextView)findViewById(R.id.home);
        home.setOnClickListener(this);

        imgview = (ImageView)findViewById(R.id.imageview);
        heart_icon = (LinearLayout) findViewById(R.id.heart_icon);
        heart_icon.setOnClickListener(this);
        heart_off = (TextView)findViewById(R.id.heart_off);
        heart_on = (TextView)findViewById(R.id.heart_on);
        fav_cnt = (TextView)findViewById(R.id.fav_cnt);



        save   = (TextView)findViewById(R.id.save);
        save.setOnClickListener(this);

        del   = (TextView)findViewById(R.id.del);
        del.setOnClickListener(this);

        before = (ImageView)findViewById(R.id.before);
        before.setOnClickListener(this);

        next = (ImageView)findViewById(R.id.next);
        next.setOnClickListener(this);


        cnt = (TextView)findViewById(R.id.cnt);

        cnt = (TextView)findViewById(R.id.cnt);
        // The counter is 1-based: position 0 of 5 photos reads "1 / 5".
        cnt.setText((position + 1) + " / " + imageList.size());

        // Delete is offered only for photos whose recorded device id equals this device's
        // ANDROID_ID.
        String myId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if(deviceList.get(position).equals(myId)){
            del.setVisibility(View.VISIBLE);
        }else{
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText(cntList.get(position) + " like");

        if(myfavList.get(position) > 0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // Returning false from both callbacks lets Glide put the drawable into imgview itself; the
        // attacher is created in onResourceReady so zoom is set up for the loaded image, with a
        // maximum scale of 10. SOURCE keeps the downloaded original in the disk cache.
        Glide.with(this).load("http://vote.example/voting/upload/photo/"+url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                photoViewAttacher = new PhotoViewAttacher(imgview);
                photoViewAttacher.setMaximumScale(10);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);



    }
    /**
     * Image file names, appended to the upload path to build each load and download address; its
     * size is the photo count shown in the counter.
     */
    private ArrayList<String> imageList;
    /**
     * Uploader device id per photo, compared with this device's ANDROID_ID to decide whether
     * delete is shown.
     */
    private ArrayList<String> deviceList;

    /** Keeps a photo's like state and count (the server's reply) for paging back and the next tap, while it is still listed. */
    void liked(String sid, int myfav, String count) {
        // Looks the photo up by sid rather than using position, so a reply arriving after paging
        // or a deletion still lands on the right photo; a sid no longer listed gives -1 and is
        // ignored.
        int at = sidList.indexOf(sid);
        if (at < 0) return;
        myfavList.set(at, myfav);
        // The reply is trimmed before parsing, so "12" with surrounding spaces or a newline stores
        // 12; a non-numeric reply keeps the old count although the like flag above has already
        // changed.
        try {
            cntList.set(at, Integer.parseInt(count.trim()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.back:
                    finish();
                break;
            case R.id.menu:
                // CLEAR_TOP reuses an existing side-menu activity in the task and drops those
                // above it instead of stacking another; it slides in from the left while this
                // screen stays put.
                Intent s = new Intent(this, SideMenuActivity.class);
                s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(s);
                overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
                break;
            case R.id.del:
                new AlertDialog.Builder(this)
                        .setMessage("삭제하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete reply is ignored; the local lists change right away
                                // without waiting for the server.
                                HttpAsyncTask task = new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    @Override
                                    public void onResult(String r) { }
                                });
                                task.execute(
                                        new HttpParam("url", "http://vote.example/voting/php/photo/del_photo.php"),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                                );

                                // Removing the same index from all five lists keeps them aligned,
                                // and position then already points at the photo that followed the
                                // deleted one.
                                imageList.remove(position);
                                deviceList.remove(position);
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);

                                // Deleting the only remaining photo closes the screen.
                                if(imageList.size() == 0){
                                    finish();
                                }else{
                                    // When the last photo was removed, position equals the new
                                    // size and wraps to the first; e.g. with 3 photos, deleting
                                    // index 2 leaves size 2, so position becomes 0.
                                    if(position == imageList.size()){
                                        position=0;
                                    }

                                    cnt.setText((position + 1) + " / " + imageList.size());
                                    fav_cnt.setText(cntList.get(position) + " like");

                                    if(myfavList.get(position) > 0){
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    }else{
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }

                                    String myId = Settings.Secure.getString(getContentResolver(),
                                            Settings.Secure.ANDROID_ID);

                                    if(deviceList.get(position).equals(myId)){
                                        del.setVisibility(View.VISIBLE);
                                    }else{
                                        del.setVisibility(View.GONE);
                                    }

                                    // thumbnail(0.1f) shows a tenth-size version first while the
                                    // full image loads.
                                    Glide.with(PhotoViewActivity.this).load("http://vote.example/voting/upload/photo/"+imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            // The previous attacher is cleaned up before a new one
                                            // is bound to the same ImageView.
                                            if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                            photoViewAttacher = new PhotoViewAttacher(imgview);
                                            photoViewAttacher.setMaximumScale(10);
                                            return false;
                                        }
                                    }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
                break;
            // These two handlers send the like request and flip the hearts only when the reply
            // arrives, and neither updates the stored lists.
            case R.id.heart_on:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String r) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(r + " like");


                    }
                }).execute(
                        new HttpParam("url", "http://vote.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "0")
                );
                break;
            case R.id.heart_off:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String r) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(r + " like");
                    }
                }).execute(
                        new HttpParam("url", "http://vote.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "1")
                );
                break;
            case R.id.heart_icon:
                // The sid is captured now, so the reply updates the photo that was tapped even if
                // the user pages away before it returns.
                final String likedSid = sidList.get(position);
                // The current heart state decides the request: a filled heart sends val 0 to
                // unlike, an empty one val 1 to like.
                if(heart_on.getVisibility() == View.VISIBLE){
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String r) {
                            fav_cnt.setText(r + " like");
                            liked(likedSid, 0, r);
                        }
                    }).execute(
                           new HttpParam("url", "http://vote.example/voting/php/photo/set_favor.php"),
                           new HttpParam("sid", ""+sidList.get(position)),
                           new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                           new HttpParam("val", "0")
                    );
                    // The hearts flip at once, before the reply; the count text and the stored
                    // flag change only when the server answers with the new count.
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                }else{
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                        @Override
                        public void onResult(String r) {
                            fav_cnt.setText(r + " like");
                            liked(likedSid, 1, r);
                        }
                    }).execute(
                        new HttpParam("url", "http://vote.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),
                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)),
                        new HttpParam("val", "1")
                    );
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                }
                break;
            case R.id.save:
                new AlertDialog.Builder(this)
                        .setMessage("저장하시겠습니까?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This local url shadows the field and names the photo currently
                                // shown rather than the one the screen opened with.
                                final String url = "http://vote.example/voting/upload/photo/"+imageList.get(position);
                                String[] arr_url = url.split("/");
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                // The file goes to public Downloads under the last path segment,
                                // e.g. photo/abc.jpg saves as abc.jpg; the same name is the
                                // notification title, the notification stays after completion, and
                                // the media scanner indexes the file.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, arr_url[arr_url.length - 1]);
                                request.setTitle(arr_url[arr_url.length - 1]);

                                // view is the tapped save button, used here only to reach a
                                // Context for the download service.
                                DownloadManager manager = (DownloadManager) view.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                                manager.enqueue(request);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.home:
                Intent home = new Intent(this, MainActivity.class);
                // CLEAR_TOP returns to an existing main screen and drops the activities above it;
                // finish also closes this one.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                finish();
                break;
            case R.id.next:
                // Paging past the last photo wraps to index 0.
                position++;
                if(position > imageList.size()-1){
                    position = 0;
                }

                cnt.setText((position + 1) + " / " + imageList.size());

                // The redraw below repeats onCreate's: counter, like count, heart state, delete
                // visibility, then the image.
                fav_cnt.setText(cntList.get(position) + " like");

                if(myfavList.get(position) > 0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String myId2 = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if(deviceList.get(position).equals(myId2)){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }

                Glide.with(this).load("http://vote.example/voting/upload/photo/"+imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (photoViewAttacher != null) photoViewAttacher.cleanup();
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);
                break;
            case R.id.before:
                position--;
                // Paging back from the first photo wraps to the last index.
                if(position < 0){
                    position = imageList.size()-1;
                }
                cnt.setText((position + 1) + " / " + imageList.size());

                fav_cnt.setText(cntList.get(position) + " like");

                if(myfavList.get(position) > 0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String myId = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                if(deviceList.get(position).equals(myId)){
                    del.setVisibility(View.VISIBLE);
                }else{
                    del.setVisibility(View.GONE);
                }
                Glide.with(this).load("http://vote.example/voting/upload/photo/"+imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (photoViewAttacher != null) photoViewAttacher.cleanup();
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10);
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(imgview);

                break;
        }
    }
}
