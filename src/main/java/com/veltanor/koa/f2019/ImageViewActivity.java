/*
 * Shows one image from the "page" extra full screen, loaded by Glide with its original download
 * kept in the disk cache. Pinch zoom is attached only after the image is ready, so failed loads
 * leave a plain view. Close and finish both leave without animation.
 */
package com.veltanor.koa.f2019;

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
    /**
     * Created only in onResourceReady, so it stays null if the load fails.
     */
    PhotoViewAttacher photoViewAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_imageview);

        Intent intent = getIntent();
        String img = intent.getStringExtra("page");

        imgview = findViewById(R.id.imageview);
        ImageView close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Glide.with(this)
                .load(img)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // Zoom is attached after the drawable is set, and allows up to ten times
                        // enlargement.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        photoViewAttacher.setMaximumScale(10.0f);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure in its usual way; no error
                        // is shown here.
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgview);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
