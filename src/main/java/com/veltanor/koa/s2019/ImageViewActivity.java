/*
 * Shows the image at the "page" address full screen with a close button. Glide loads it into the
 * view and, once it is ready, pinch-zoom is attached. finish is overridden so closing plays no
 * animation.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.koa.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends Activity {
    SharedPreferences prefs;
    ImageView imgview;
    PhotoViewAttacher photoViewAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_imageview);

        Intent intent = getIntent();
        String url = intent.getStringExtra("page");

        imgview = findViewById(R.id.imageview);

        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View views) {
                finish();
            }
        });

        // SOURCE caching keeps the original download on disk, so reopening the same address need
        // not fetch it again. Both callbacks return false, so Glide still does its usual handling
        // and places a loaded image into imgview.
        Glide.with(this).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                return false;
            }
            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {

                // The zoom attacher is made only after the image is ready, so a failed load leaves
                // a plain view with no zoom. Scale is capped at ten times.
                photoViewAttacher = new PhotoViewAttacher(imgview);
                photoViewAttacher.setMaximumScale(10);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgview);


    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0,0);
    }
}
