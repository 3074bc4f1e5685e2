/*
 * Bar that only inflates the s2020_bottom_pop_menu layout into itself and sets up no click
 * handling. All three constructors call init, so it works from code or XML. setting keeps an
 * activity reference for its host.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.koa.R;

public class BottomPopMenu extends LinearLayout {
    Activity activity;

    public BottomPopMenu(Context context) {
        super(context);
        init(context);
    }

    public BottomPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomPopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setting(Activity activity){
        this.activity = activity;
    }

    private void init(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // Inflated without attaching, then added by addView, so layout params come from this bar.
        View v = li.inflate(R.layout.s2020_bottom_pop_menu, this, false);
        addView(v);
    }
}
