/*
 * Full-screen image viewer. It loads the URL from the "page" extra into one ImageView with Glide
 * and adds pinch zoom once the image has arrived. The close button and every other finish end the
 * screen with no exit animation.
 */
package com.veltanor.koa.f2020;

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
    PhotoViewAttacher photoViewAttacher;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2020_imageview);
        // Image URL comes from the "page" extra set by whoever starts this screen.
        final String url = getIntent().getStringExtra("page");

        imgview = (ImageView)findViewById(R.id.imageview);
        ImageView close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Glide.with(this)
                .load(url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; no zoom is attached,
                        // so the view stays plain.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The listener runs before Glide puts the image into the view; the
                        // attacher measures the image on the layout that its arrival brings.
                        // Returning false still lets Glide put the image into the view.
                        photoViewAttacher = new PhotoViewAttacher(imgview);
                        // Zoom is allowed up to ten times the fitted size.
                        photoViewAttacher.setMaximumScale(10f);
                        return false;
                    }
                })
                .diskCacheStrategy( DiskCacheStrategy.SOURCE )
                .into(imgview)
        ;
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition right after super.finish cancels the exit animation,
        // and the close button goes through here too.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
