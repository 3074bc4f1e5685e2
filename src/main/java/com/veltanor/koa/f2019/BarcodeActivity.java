/*
 * Shows the signed-in user's gift barcode full screen. onCreate reads the stored f2019_sid,
 * appends an A, shows that text and draws it as a CODE_128 barcode in barcode_image. Tapping the
 * close icon or anywhere on the layout ends the activity.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;

public class BarcodeActivity extends Activity implements View.OnClickListener{

    SharedPreferences prefs;
    ImageView barcode_close;
    LinearLayout barcode_layout;
    TextView barcodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_barcode);
        // Passing 0 turns off the window's open and close animation for this screen.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        barcode_close =  findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);

        barcode_layout = findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        barcodeId = findViewById(R.id.barcodeID);
        // With no stored sid, both the text and the barcode content are just A.
        barcodeId.setText(prefs.getString("f2019_sid","") + "A");

        try {
            int width = 700;
            int height = 250;

            MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
            // If ZXing throws here, the bitmap step is skipped and barcode_image keeps whatever
            // its layout gives it. The printed stack trace is the only record.
            BitMatrix bitMatrix=multiFormatWriter.encode(prefs.getString("f2019_sid","") + "A", BarcodeFormat.CODE_128, width, height);

            Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Copies the matrix one module at a time: i walks the 700 columns and j the 250 rows.
            // Each set bit becomes a black pixel and every other bit a white one.
            for(int i=0;i<width;i++){
                for(int j=0;j<height;j++){
                    if(bitMatrix.get(i,j)){
                        bitmap.setPixel(i, j, Color.BLACK);
                    }else{
                        bitmap.setPixel(i, j, Color.WHITE);
                    }
                }
            }

            ImageView iv=findViewById(R.id.barcode_image);
            iv.setImageBitmap(bitmap);
            iv.invalidate();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Both ids finish the activity, so a tap on the close icon and a tap on the background
        // behave the same.
        switch(v.getId()){
            case R.id.barcode_close :
                finish();
                break;

            case R.id.barcode_layout :
                finish();
                break;
        }
    }
}
