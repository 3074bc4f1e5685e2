/*
 * Full-screen image viewer. It takes an image address from the "page" extra and loads it with
 * Glide into a single ImageView. Pinch zoom is attached only after the image arrives. Both the
 * close button and the back path finish without a transition animation.
 */
package com.veltanor.koa.s2020;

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
        setContentView(R.layout.s2020_imageview);

        Intent intent = getIntent();
        String page = intent.getStringExtra("page");

        imgview = (ImageView) findViewById(R.id.imageview);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The PhotoViewAttacher is created in onResourceReady, so it binds to the loaded image and
        // allows up to 10x zoom. Both callbacks return false, which leaves Glide to set the image
        // or handle the error itself. DiskCacheStrategy.SOURCE caches the original download
        // instead of the resized result.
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
        })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so that the close button and the back key both exit without
        // a transition.
        overridePendingTransition(0, 0);
    }
}
