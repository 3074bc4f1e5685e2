/*
 * Shows the signed-in user's QR code full-screen. The code is built from the "f2021_sid" value in
 * the "m2comm" preferences plus a trailing "A". Tapping the close icon or the layout around the
 * code closes the screen.
 */
package com.veltanor.koa.f2021;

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

public class BarcodeActivity extends Activity implements View.OnClickListener {
    LinearLayout barcode_layout;
    SharedPreferences prefs;
    ImageView barcode_close;
    TextView barcodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_barcode);
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        barcode_close = (ImageView)findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);
        barcode_layout = (LinearLayout)findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);
        barcodeId = (TextView) findViewById(R.id.barcodeID);
        // The visible ID text is built the same way as the encoded payload, so the two always
        // match. If no sid is stored, both become just "A".
        barcodeId.setText((prefs.getString("f2021_sid", ""))+"A");

        //바코드 생성
        try {
            MultiFormatWriter gen = new MultiFormatWriter();
            final int WIDTH=350;
            final int HEIGHT=350;
            // ZXing scales the QR modules to fill a 350x350 BitMatrix. The encode call throws a
            // WriterException if encoding fails, and the catch below handles it.
            BitMatrix bytemap = gen.encode((prefs.getString("f2021_sid", ""))+"A", BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
            Bitmap img = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            for(int x=0;x<WIDTH;x++){
                for(int y=0;y<HEIGHT;y++){
                    // A set matrix cell becomes a black pixel and an unset cell a white one, one
                    // pixel at a time.
                    img.setPixel(x, y, bytemap.get(x, y)?Color.BLACK :Color.WHITE);
                }
            }
            ImageView image = (ImageView)findViewById(R.id.barcode_image);
            image.setImageBitmap(img);
            image.invalidate();

        }catch (Exception e) {
            // If encoding fails, the image view stays empty while the ID text is still shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.barcode_close:
            case R.id.barcode_layout:
                // The close icon and the backdrop both fall through to this single exit.
                finish();
                break;
        }
    }

}
