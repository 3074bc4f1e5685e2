/*
 * Shows a full-screen CODE_128 barcode whose content is the "sid" string from the "m2comm"
 * preferences with "A" appended. onCreate reads the preferences, routes taps on the close icon and
 * on the surrounding layout to onClick, and renders the barcode once. Either tap finishes the
 * screen.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;

public class BarcodeActivity extends Activity implements View.OnClickListener {

	ImageView barcode_close;
	SharedPreferences prefs;
	LinearLayout barcode_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.s2019_barcode);
	    getWindow().setWindowAnimations(0);
	    prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
	    
	    barcode_close = (ImageView)findViewById(R.id.barcode_close);
	    barcode_close.setOnClickListener(this);
	    
	    barcode_layout = (LinearLayout)findViewById(R.id.barcode_layout);
	    barcode_layout.setOnClickListener(this);
	    
	    try{
			// The encode asks for a 700 by 250 matrix, the same size as the bitmap below, so each
			// matrix cell maps to exactly one pixel. When "sid" is absent, the content is "A"
			// alone.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("sid", "")+"A", BarcodeFormat.CODE_128, 700, 250);
			Bitmap bitmap = Bitmap.createBitmap(700, 250, Bitmap.Config.ARGB_8888);
			
			// Copies the matrix one pixel at a time, 700 × 250 = 175,000 setPixel calls. Set cells
			// become black and the rest white.
			for(int x = 0 ; x<700 ; x++){
				for(int y = 0 ; y<250 ; y++){
					bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			
			ImageView imageView = (ImageView)findViewById(R.id.barcode_image);
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
			
		}catch(Exception e){
			// If encoding fails, the error is only logged and the image view keeps whatever the
			// layout gives it.
			e.printStackTrace();
		}
	    
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.barcode_close:
				this.finish();
			break;
		
			case R.id.barcode_layout:
				this.finish();
			break;
		
		}
		
	}

}
