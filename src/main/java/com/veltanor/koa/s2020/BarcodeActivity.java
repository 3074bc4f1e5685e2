/*
 * Shows the stored sid as text and as a 350 by 350 QR code, and closes when either the close
 * button or the background is tapped. The screen reads the "m2comm" preferences, builds the QR
 * matrix with ZXing's MultiFormatWriter and copies it pixel by pixel into a bitmap for the image
 * view.
 */
package com.veltanor.koa.s2020;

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

    ImageView barcode_close;
    LinearLayout barcode_layout;
    TextView barcodeId;
    SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_barcode);
        // Zero disables the window's open and close animation for this screen.
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        barcode_close = (ImageView) findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);

        barcode_layout = (LinearLayout) findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        barcodeId = (TextView) findViewById(R.id.barcodeID);
        // The shown text and the encoded content are both the "s2020_sid" preference plus "A".
        // With no stored sid, both are just "A".
        barcodeId.setText(prefs.getString("s2020_sid", "")+"A");

        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("s2020_sid", "")+"A", BarcodeFormat.QR_CODE, 350, 350);
            Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
            // Set matrix cells become black pixels and all other cells white; both loops cover
            // exactly the requested 350 by 350 area.
            for (int i = 0; i < 350; i++) {
                for (int j = 0; j < 350; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
                }
            }
            ImageView image = (ImageView) findViewById(R.id.barcode_image);
            image.setImageBitmap(bitmap);
            image.invalidate();
        } catch (Exception e) {
            // If encoding or drawing fails, the error is only printed, and the image view keeps
            // what its layout gives it while the text stays set.
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Both views end the screen the same way; taps on any other id are ignored.
        switch (v.getId()) {
            case R.id.barcode_close:
                finish();
                break;
            case R.id.barcode_layout:
                finish();
                break;
        }
    }
}
