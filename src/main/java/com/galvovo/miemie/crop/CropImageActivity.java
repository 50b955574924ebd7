/*
 * Decodes the image at the launching Intent's data Uri and copies its centred largest square into
 * a pixel array. When the circle extra is true, it clears every pixel outside the inscribed circle
 * before showing the result. The done button writes that bitmap as a PNG to the path of the
 * EXTRA_OUTPUT Uri and returns RESULT_OK with the Uri; cancel finishes without setting a result.
 * Any exception while loading or saving goes through fail, which returns RESULT_ERROR with the
 * exception under the error extra.
 */
package com.galvovo.miemie.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galvovo.miemie.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 裁剪页：取图片中央最大的正方形（圆形裁剪时圆外透明），完成后写到输出文件
 */
public class CropImageActivity extends Activity implements View.OnClickListener {
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        findViewById(R.id.btn_crop_done).setOnClickListener(this);
        try {
            Bitmap source = BitmapFactory.decodeStream(getContentResolver().openInputStream(getIntent().getData()));
            int side = Math.min(source.getWidth(), source.getHeight());
            int[] pixels = new int[side * side];
            // The offsets centre the square on the longer side: a 400×300 source gives side 300, x
            // offset (400-300)/2 = 50 and y offset 0.
            source.getPixels(pixels, 0, side, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
            if (getIntent().getBooleanExtra("circle", false)) {
                for (int i = 0; i < pixels.length; i++) {
                    // The +0.5 measures from each pixel's centre. For side 300, pixel 0 gives dx =
                    // dy = -149.5, so 44700 exceeds 300*300/4 = 22500 and the pixel is cleared.
                    float dx = i % side - side / 2f + 0.5f, dy = i / side - side / 2f + 0.5f;
                    if (dx * dx + dy * dy > side * side / 4f) {
                        // Zero is fully transparent in ARGB_8888, so the corners show through.
                        pixels[i] = 0;
                    }
                }
            }
            cropped = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_crop_done) {
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                // Uses the Uri's path as a file path, so the output Uri must point at a local
                // file.
                OutputStream out = new FileOutputStream(output.getPath());
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            } catch (Exception e) {
                fail(e);
            }
        }
        finish();
    }

    /**
     * Ends the screen with RESULT_ERROR; Crop.getError reads the exception back from the error
     * extra.
     */
    private void fail(Exception e) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra("error", e));
        finish();
    }
}
