/*
 * Shows one photo at a time from a list handed over by the starting Intent, with pinch zoom,
 * paging that wraps around, a like toggle, a download into the public Downloads folder, and
 * deletion of photos uploaded from this device. Five parallel lists (file names, uploader device
 * ids, sids, like counts, own-like flags) are all indexed by the shared position field. Each
 * handler that moves position redraws the counter, like count, heart state and delete button from
 * those lists, then loads the image through Glide. Server calls go through HttpAsyncTask, whose
 * onResult callbacks update the views.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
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
    SharedPreferences prefs;

    /**
     * Per-photo server ids, sent as "sid" when liking. Like sidList, cntList and myfavList are
     * replaced in onCreate by the Intent extras, so the empty lists here are only placeholders.
     */
    ArrayList<String> sidList = new ArrayList<>();
    /**
     * Like count per photo, shown as "<n> like".
     */
    ArrayList<Integer> cntList = new ArrayList<>();
    /**
     * Per photo, a value above 0 means this device has already liked it; the heart_icon handler
     * writes 0 or 1 here.
     */
    ArrayList<Integer> myfavList = new ArrayList<>();
    String sid;
    /**
     * File name of the photo the viewer should open on; in onCreate it takes priority over the
     * position extra.
     */
    String url;

    ImageView
            menu,
            back,
            imgview;

    TextView
            home,
            heart_off,
            heart_on,
            fav_cnt,
            save,
            del,
            cnt;

    LinearLayout heart_icon;

    PhotoViewAttacher
            photoViewAttacher;
    private ArrayList<String> imageList;
    /**
     * Uploader ANDROID_ID per photo, compared with this device's id to decide whether delete is
     * offered.
     */
    private ArrayList<String> deviceList;
    /**
     * Index into all five lists. Paging wraps it and deletion resets it, so after those steps it
     * stays within 0..size-1.
     */
    int position;

    ImageView
            before,
            next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_photoview);

        Intent it = getIntent();
        imageList = new ArrayList<>();
        // The list created on the line above is replaced at once by the extra, so imageList is
        // whatever the Intent carried.
        imageList = it.getStringArrayListExtra("array");
        deviceList = new ArrayList<>();
        deviceList = it.getStringArrayListExtra("device");
        sidList = it.getStringArrayListExtra("sidList");
        cntList = it.getIntegerArrayListExtra("cntList");
        myfavList = it.getIntegerArrayListExtra("myfavList");
        position = it.getIntExtra("position", 0);
        url = it.getStringExtra("url");

        // A match on url overrides the position extra; with no match the extra (default 0) is
        // kept. Example: url equal to the entry at index 3 gives position 3 and the counter "4 /
        // n".
        for(int i = 0; i < imageList.size(); i++){
            if(url.equals(imageList.get(i))){
                position = i;
                break;
            }
        }

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);

        imgview = (ImageView) findViewById(R.id.imageview);

        heart_icon = (LinearLayout) findViewById(R.id.heart_icon);
        heart_icon.setOnClickListener(this);

        heart_off = (TextView) findViewById(R.id.heart_off);
        heart_on = (TextView) findViewById(R.id.heart_on);

        fav_cnt = (TextView) findViewById(R.id.fav_cnt);

        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);

        del = (TextView) findViewById(R.id.del);
        del.setOnClickListener(this);

        before = (ImageView) findViewById(R.id.before);
        before.setOnClickListener(this);
        
        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(this);

        cnt = (TextView) findViewById(R.id.cnt);
        cnt = (TextView) findViewById(R.id.cnt);
        // The counter is 1-based: position 0 of 5 photos reads "1 / 5".
        cnt.setText(position + 1 + " / " + imageList.size());

        // Delete is shown only when the photo's uploader id equals this device's ANDROID_ID.
        if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
            del.setVisibility(View.VISIBLE);
        }
        else{
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
        // Exactly one of the two heart views is visible, chosen by the own-like flag.
        if(myfavList.get(position) > 0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }
        else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // The photo URL is the fixed upload path plus the file name. SOURCE caching keeps the
        // original download on disk. The listener returns false, so Glide still places the image
        // into imgview itself.
        Glide.with(this).load("http://photo-vote.example/voting/upload/photo/" + url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The attacher is rebuilt after each image arrives, and the old one is cleaned up
                // first so only one attacher handles gestures on imgview. Zoom is capped at 10x.
                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                photoViewAttacher = new PhotoViewAttacher(imgview);
                photoViewAttacher.setMaximumScale(10);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 turns off the closing animation for every finish() call, including the ones
        // in onClick.
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; the menu, back, home, heart_icon, save, del, before and next
        // views register this listener in onCreate.
        switch(v.getId()){
            case R.id.menu:
                Intent it2 = new Intent(this, SideMenuActivity.class);
                // CLEAR_TOP brings back an existing SideMenuActivity in the task rather than
                // stacking a new one. The menu then slides in from the left.
                it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(it2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.home:
                Intent it = new Intent(this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(it);
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.del:
                // Deletion asks for confirmation first; Cancel leaves everything as it was.
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to delete it?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The delete request sends the file name and this device's id. Its
                                // reply is ignored, and the local lists below are changed at once
                                // without waiting for it.
                                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface(){
                                    @Override
                                    public void onResult(String result) {
                                    }
                                }).execute(new HttpParam("url", "http://photo-vote.example/voting/php/photo/del_photo.php")
                                        , new HttpParam("image", imageList.get(position))
                                        , new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                                );
                                
                                // Each list drops the entry at the same index. Because position is
                                // an int, remove(int) removes by index, even on the Integer lists.
                                imageList.remove(position);
                                deviceList.remove(position);
                                // keep the per-photo lists aligned with imageList
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);
                                // Deleting the only remaining photo closes the viewer.
                                if(imageList.size() == 0){
                                    finish();
                                }
                                else{
                                    // Removing the last entry leaves position equal to size, so it
                                    // wraps to 0. Otherwise the following photo has shifted into
                                    // position. Example with 3 photos: deleting index 2 leaves
                                    // size 2 and resets position to 0, while deleting index 1 puts
                                    // the former index 2 at index 1.
                                    if(position == imageList.size()){
                                        position = 0;
                                    }
                                    // The same redraw as in the next and before branches, so the
                                    // screen matches the photo now at position.
                                    cnt.setText(position + 1 + " / " + imageList.size());
                                    fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
                                    if(myfavList.get(position) > 0){
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }
                                    if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                                        del.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        del.setVisibility(View.GONE);
                                    }
                                    // thumbnail(0.1f) shows a tenth-size version while the full
                                    // image loads.
                                    Glide.with(PhotoViewActivity.this).load("http://photo-vote.example/voting/upload/photo/" + imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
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
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.next:
                // Wraps forward: from the last index n-1, the increment gives n, which is past
                // n-1, so position becomes 0.
                position++;
                if(position > imageList.size() - 1){
                    position = 0;
                }
                cnt.setText(position + 1 + " / " + imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
                if(myfavList.get(position) > 0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }
                else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }
                else{
                    del.setVisibility(View.GONE);
                }
                Glide.with(PhotoViewActivity.this).load("http://photo-vote.example/voting/upload/photo/" + imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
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
                // Wraps backward: stepping back from 0 moves to the last index.
                position--;
                if(position < 0){
                    position = imageList.size() - 1;
                }
                cnt.setText(position + 1 + " / " + imageList.size());
                fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
                if(myfavList.get(position) > 0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }
                else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }
                if(deviceList.get(position).equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))){
                    del.setVisibility(View.VISIBLE);
                }
                else{
                    del.setVisibility(View.GONE);
                }
                Glide.with(PhotoViewActivity.this).load("http://photo-vote.example/voting/upload/photo/" + imageList.get(position)).listener(new RequestListener<String, GlideDrawable>() {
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
            case R.id.save:
                // The last segment after splitting on "/" is the file name, used as both the saved
                // name and the notification title. An entry "x/y.jpg" saves as "y.jpg".
                String image = "http://photo-vote.example/voting/upload/photo/" + imageList.get(position);
                String[] strary = image.split("/");

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(image));
                // Lets the media scanner index the finished file. VISIBILITY_VISIBLE shows the
                // notification only while the download runs.
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                //save into the public Downloads directory under the image's file name
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,  strary[strary.length - 1]);
                request.setTitle(strary[strary.length - 1]);

                // The system DownloadManager runs the download in the background. The id returned
                // by enqueue is not kept, so this screen does not follow its progress.
                DownloadManager manager= (DownloadManager) v.getContext().getSystemService(v.getContext().DOWNLOAD_SERVICE);
                manager.enqueue(request);
                break;
            // Sends val 0 and, when the reply comes, swaps the hearts and shows the reply as the
            // new count. Unlike the heart_icon branch, it leaves cntList and myfavList unchanged.
            case R.id.heart_on:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface(){
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(result + " like");
                    }
                }).execute(new HttpParam("url", "http://photo-vote.example/voting/php/photo/set_favor.php")
                        , new HttpParam("sid", "" + sidList.get(position))
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("val", "0")
                );
                break;
            // Same request with val 1, turning the heart on when the reply arrives.
            case R.id.heart_off:
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface(){
                    @Override
                    public void onResult(String result) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(result + " like");
                    }
                }).execute(new HttpParam("url", "http://photo-vote.example/voting/php/photo/set_favor.php")
                        , new HttpParam("sid", "" + sidList.get(position))
                        , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        , new HttpParam("val", "1")
                );
                break;
            case R.id.heart_icon:
                // The reply updates the lists at the photo tapped, so paging back shows its state.
                final int at = position;
                // A visible heart_on means the photo is currently liked, so this branch sends val
                // 0 and the other branch sends 1.
                if(heart_on.getVisibility() == View.VISIBLE){
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface(){
                        @Override
                        public void onResult(String result) {
                            fav_cnt.setText(result + " like");
                            try {
                                // The reply is expected to be the new count. If it does not parse
                                // as an integer, the lists stay as they were, but the label still
                                // shows the raw reply.
                                cntList.set(at, Integer.parseInt(result.trim()));
                                myfavList.set(at, 0);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }).execute(new HttpParam("url", "http://photo-vote.example/voting/php/photo/set_favor.php")
                            , new HttpParam("sid", "" + sidList.get(position))
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            , new HttpParam("val", "0")
                    );
                    // The hearts flip straight away, before the reply; only the count label waits
                    // for the server.
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                }
                else{
                    new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface(){
                        @Override
                        public void onResult(String result) {
                            fav_cnt.setText(result + " like");
                            try {
                                cntList.set(at, Integer.parseInt(result.trim()));
                                myfavList.set(at, 1);
                            } catch (NumberFormatException e) {
                            }
                        }
                    }).execute(new HttpParam("url", "http://photo-vote.example/voting/php/photo/set_favor.php")
                            , new HttpParam("sid", "" + sidList.get(position))
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                            , new HttpParam("val", "1")
                    );
                    // Hearts flip at once here too, while the count and own-like flag are set when
                    // the reply arrives.
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                }
                break;
        }
    }
}
