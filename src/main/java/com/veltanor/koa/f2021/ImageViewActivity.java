/*
 * Shows one image full screen, loaded by Glide from the location in the "page" extra. Pinch zoom
 * is attached once the image arrives, and a close button ends the screen without an exit
 * animation.
 */
package com.veltanor.koa.f2021;

import android.app.Activity;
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
    ImageView imgview;
    SharedPreferences prefs;
    PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_imageview);
        String page = getIntent().getStringExtra("page");

        imgview = (ImageView) findViewById(R.id.imageview);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageViewActivity.this.finish();
            }
        });

        // Both listener methods return false, so Glide still handles the result itself and draws
        // the loaded image into imgview. PhotoViewAttacher is added only after a successful load,
        // allowing zoom up to 10 times, so a failed load leaves the view without zoom.
        Glide.with(this).load(page).listener(new RequestListener<String, GlideDrawable>() {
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
        }).diskCacheStrategy( DiskCacheStrategy.SOURCE ).into(imgview);

    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources remove the exit animation, whether the close button or the system ends
        // the screen.
        overridePendingTransition(0, 0);
    }
}
