/*
 * Shows one photo at a time from a list passed in the launching Intent, with zoom, paging, liking,
 * deleting and saving to the device. Five parallel lists share one index, position, and hold each
 * photo's file name, uploader device ID, server id, like count and this device's like state. Each
 * handler that moves position or changes the lists redraws from that index: the counter, the like
 * count, the heart state, whether delete shows, and the image. Like and delete requests go to the
 * server through HttpAsyncTask. Glide loads the image, and once it is shown a PhotoViewAttacher is
 * bound to the ImageView to allow zooming up to 10x.
 */
package com.veltanor.koa.f2020;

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
    ImageView    menu,back,imgview,next,before;
    TextView home,save,del,heart_off,heart_on,cnt;
    LinearLayout heart_icon;
    TextView fav_cnt;
    /**
     * Replaced after every successful image load; later loads clean up the previous attacher
     * before binding a new one, while the first load has none to clean up.
     */
    PhotoViewAttacher photoViewAttacher ;

    /**
     * Index of the photo on screen into all five per-photo lists; the wrap-around in the before,
     * next and delete handlers keeps it within 0..size-1.
     */
    int position;
    String url,sid;

    /**
     * Photo file names, appended to the upload folder address to build both the image and the
     * download URL; the other lists hold the matching entry at the same index.
     */
    private ArrayList<String> imageList;
    /**
     * Device ID stored for each photo, compared with this device's ANDROID_ID to decide whether
     * the delete control is shown.
     */
    private ArrayList<String> deviceList;
    /**
     * Per-photo id sent as sid in like requests.
     */
    ArrayList<String> sidList = new ArrayList<String>();
    /**
     * Like count per photo, shown in fav_cnt.
     */
    ArrayList<Integer> cntList = new ArrayList<Integer>();
    /**
     * A value above 0 shows the filled heart; 0 or less shows the empty one.
     */
    ArrayList<Integer> myfavList = new ArrayList<Integer>();
    SharedPreferences prefs ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2020_photoview);

        Intent intent = getIntent();
        imageList = new ArrayList<String>();
        // Lists come straight from the Intent extras; every list read by index needs at least
        // imageList.size() entries, or the get(position) calls below throw.
        imageList = intent.getStringArrayListExtra("array");
        deviceList = new ArrayList<String>();
        deviceList = intent.getStringArrayListExtra("device");

        sidList = intent.getStringArrayListExtra("sidList");
        cntList = intent.getIntegerArrayListExtra("cntList");
        myfavList = intent.getIntegerArrayListExtra("myfavList");

        // Fallback index, used when url matches no entry; defaults to 0 when the extra is absent.
        position = intent.getIntExtra("position",0);

        url =intent.getStringExtra("url");

        // Finds url in imageList and takes the first match as the start position, so a match
        // overrides the position extra: url equal to the third entry gives position 2. url must be
        // non-null for equals to be called on it.
        for(int i=0;i<imageList.size();i++){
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
        heart_icon = (LinearLayout)findViewById(R.id.heart_icon);
        heart_icon.setOnClickListener(this);
        heart_off = (TextView)findViewById(R.id.heart_off);
        heart_on = (TextView)findViewById(R.id.heart_on);
        fav_cnt = (TextView)findViewById(R.id.fav_cnt);
        save = (TextView)findViewById(R.id.save);
        save.setOnClickListener(this);
        del = (TextView)findViewById(R.id.del);
        del.setOnClickListener(this);
        before = (ImageView)findViewById(R.id.before);
        before.setOnClickListener(this);
        next      = (ImageView)findViewById(R.id.next);
        next.setOnClickListener(this);
        cnt  = (TextView)findViewById(R.id.cnt);

        cnt = (TextView)findViewById(R.id.cnt);
        // The counter is one-based: position 2 of 5 photos reads 3 / 5.
        cnt.setText(position+1+" / "+imageList.size());

        // Delete is offered only when the photo's stored device ID equals this device's
        // ANDROID_ID.
        String myID =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceList.get(position).equals(myID)) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }

        fav_cnt.setText( String.valueOf(cntList.get(position))+" like");
        if(myfavList.get(position)>0){
            heart_off.setVisibility(View.GONE);
            heart_on.setVisibility(View.VISIBLE);
        }else{
            heart_off.setVisibility(View.VISIBLE);
            heart_on.setVisibility(View.GONE);
        }

        // The first load uses url, not imageList.get(position); the two are the same string
        // whenever the loop above found a match. SOURCE disk caching keeps the original downloaded
        // data rather than a resized result.
        Glide.with(this)
                .load("http://server.example/voting/upload/photo/" + url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Zoom is attached only once the drawable is ready; returning false lets
                        // Glide go on to set the resource on the view as usual.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; no attacher is
                        // created, so the view cannot be zoomed.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the closing transition animation.
        overridePendingTransition(0, 0);
    }

    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menu:
                Intent it = new Intent(this, SideMenuActivity.class);
                // If that activity is already in the task, the activities above it are finished
                // rather than another copy being stacked on top.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                Intent it_main = new Intent(this, MainActivity.class);
                it_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it_main);
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.del:
                // Confirmation dialog; nothing is sent or removed unless the positive button is
                // pressed.
                new AlertDialog.Builder(this)
                        .setMessage("\uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //서버 전송
                                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                                    // The server reply is ignored; the local lists are changed
                                    // below without waiting for it.
                                    public void onResult(String string) {
                                    }
                                }).execute(new HttpParam("url", "http://server.example/voting/php/photo/del_photo.php"),
                                        new HttpParam("image", imageList.get(position)),
                                        new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                                );

                                // execute was given imageList.get(position) before this removal,
                                // so the name sent is the deleted photo's. After removal, the
                                // following photo moves into the same index.
                                imageList.remove(position);
                                deviceList.remove(position);
                                // keep the parallel per-photo lists aligned with imageList
                                sidList.remove(position);
                                cntList.remove(position);
                                myfavList.remove(position);

                                // Deleting the only remaining photo closes the viewer, since no
                                // index would be valid.
                                if(imageList.size()==0){
                                    finish();
                                }else {
                                    // Only deleting the final entry leaves position out of range,
                                    // so it wraps to the first. With 3 photos, deleting index 2
                                    // makes the size 2 and resets position to 0; deleting index 1
                                    // keeps position 1, which now holds what was index 2.
                                    if (position == imageList.size())
                                        position = 0;
                                    cnt.setText(position + 1 + " / " + imageList.size());

                                    fav_cnt.setText(String.valueOf(cntList.get(position)) + " like");
                                    if (myfavList.get(position) > 0) {
                                        heart_off.setVisibility(View.GONE);
                                        heart_on.setVisibility(View.VISIBLE);
                                    } else {
                                        heart_off.setVisibility(View.VISIBLE);
                                        heart_on.setVisibility(View.GONE);
                                    }

                                    String myID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    if (deviceList.get(position).equals(myID)) {
                                        del.setVisibility(View.VISIBLE);
                                    } else {
                                        del.setVisibility(View.GONE);
                                    }

                                    // Reloads for the new position; thumbnail(0.1f) first shows a
                                    // copy at a tenth of full size while the full image loads.
                                    Glide.with(PhotoViewActivity.this)
                                            .load("http://server.example/voting/upload/photo/" + imageList.get(position))
                                            .listener(new RequestListener<String, GlideDrawable>() {
                                                @Override
                                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                    // The old attacher is cleaned up before a new one is
                                                    // bound to the same ImageView, so only one set of
                                                    // zoom handlers acts on it.
                                                    if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                                    photoViewAttacher = new PhotoViewAttacher(imgview);
                                                    photoViewAttacher.setMaximumScale(10);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                    return false;
                                                }
                                            })
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f)
                                            .into(imgview);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        }).create().show();
                break;
            case R.id.before:
                // Steps back with wrap-around: from 0 in a list of 5, position becomes 4.
                position -= 1;
                if(position<0)
                    position =imageList.size()-1;
                cnt.setText(position+1+" / "+imageList.size());

                fav_cnt.setText( String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String myID =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceList.get(position).equals(myID)) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this)
                        .load("http://server.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f)
                        .into(imgview);

                break;
            case R.id.next:
                // Steps forward with wrap-around: from 4 in a list of 5, position becomes 0.
                position +=1;
                if(position>imageList.size()-1)
                    position=0;
                cnt.setText(position+1+" / "+imageList.size());

                fav_cnt.setText( String.valueOf(cntList.get(position))+" like");
                if(myfavList.get(position)>0){
                    heart_off.setVisibility(View.GONE);
                    heart_on.setVisibility(View.VISIBLE);
                }else{
                    heart_off.setVisibility(View.VISIBLE);
                    heart_on.setVisibility(View.GONE);
                }

                String myID2 =  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                if (deviceList.get(position).equals(myID2)) {
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.GONE);
                }

                Glide.with(this)
                    .load("http://server.example/voting/upload/photo/" + imageList.get(position))
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (photoViewAttacher != null) photoViewAttacher.cleanup();
                                photoViewAttacher = new PhotoViewAttacher(imgview);
                                photoViewAttacher.setMaximumScale(10);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f)
                    .into(imgview);

                break;
            case R.id.heart_on:
                // Sends val 0 and, on reply, shows the empty heart with the returned count; unlike
                // heart_icon, it leaves myfavList and cntList unchanged.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    public void onResult(String string) {
                        heart_on.setVisibility(View.GONE);
                        heart_off.setVisibility(View.VISIBLE);
                        fav_cnt.setText(string+" like");
                    }
                }).execute(new HttpParam("url", "http://server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),new HttpParam("val", "0") );
                break;
            case R.id.heart_off:
                // Sends val 1 and, on reply, shows the filled heart with the returned count;
                // myfavList and cntList are not updated here.
                new HttpAsyncTask(PhotoViewActivity.this, new HttpInterface() {
                    public void onResult(String string) {
                        heart_on.setVisibility(View.VISIBLE);
                        heart_off.setVisibility(View.GONE);
                        fav_cnt.setText(string+" like");
                    }
                }).execute(new HttpParam("url", "http://server.example/voting/php/photo/set_favor.php"),
                        new HttpParam("sid", ""+sidList.get(position)),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),new HttpParam("val", "1") );
                break;
            case R.id.heart_icon:
                // The reply updates the lists at the photo tapped, so paging back shows its state.
                final int liked = position;
                // The heart currently visible decides the request: a visible filled heart sends
                // val 0, otherwise val 1. The icons flip at once, before the reply arrives; the
                // reply only sets the count text and the two lists.
                if(heart_on.getVisibility()==View.VISIBLE){
                    new HttpAsyncTask(this, new HttpInterface() {
                        public void onResult(String string) {
                            fav_cnt.setText(string+" like");
                            myfavList.set(liked, 0);
                            // A reply that is not an integer still goes into fav_cnt but leaves
                            // cntList at its old value.
                            try { cntList.set(liked, Integer.parseInt(string)); } catch (NumberFormatException e) {}
                        }
                    }).execute(new HttpParam("url", "http://server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", ""+sidList.get(position)),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),new HttpParam("val", "0")  );
                    heart_on.setVisibility(View.GONE);
                    heart_off.setVisibility(View.VISIBLE);
                }else{
                    new HttpAsyncTask(this, new HttpInterface() {
                        public void onResult(String string) {
                            fav_cnt.setText(string+" like");
                            myfavList.set(liked, 1);
                            try { cntList.set(liked, Integer.parseInt(string)); } catch (NumberFormatException e) {}
                        }
                    }).execute(new HttpParam("url", "http://server.example/voting/php/photo/set_favor.php"),
                            new HttpParam("sid", ""+sidList.get(position)),new HttpParam("deviceid", ""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)),new HttpParam("val", "1")  );
                    heart_on.setVisibility(View.VISIBLE);
                    heart_off.setVisibility(View.GONE);
                }

                break;
            case R.id.save:
                // Asks first; on confirm, the photo at the current position is queued with the
                // system DownloadManager.
                new AlertDialog.Builder(this)
                        .setMessage("\uc800\uc7a5\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String downloadURL = "http://server.example/voting/upload/photo/" + imageList.get(position);
                                String[] strArray = null;
                                // The last segment after "/" becomes the file name and the
                                // download title, so an entry such as dir/pic.jpg in imageList
                                // yields pic.jpg.
                                strArray = downloadURL.split("/");
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadURL));

                                // Lets the media scanner pick up the saved file, and keeps the
                                // notification visible during the download and after it completes.
                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                // Saved into the shared public Downloads directory under that last
                                // segment.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, strArray[strArray.length-1]);
                                request.setTitle(strArray[strArray.length-1]);

                                // The clicked view's context is used to get the system service; v
                                // is final, so this inner listener can capture it.
                                Context context = v.getContext();
                                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                dm.enqueue(request);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();


                break;
        }
    }
}
