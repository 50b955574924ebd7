package com.galvovo.miemie.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.galvovo.miemie.R;

import java.io.OutputStream;

/**
 * 裁剪页：取图片中央最大的正方形（圆形裁剪时圆外透明），完成后写到输出地址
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
            cropped = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (getIntent().getBooleanExtra("circle", false)) {
                canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            canvas.drawBitmap(source, (side - source.getWidth()) / 2f, (side - source.getHeight()) / 2f, paint);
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
                OutputStream out = getContentResolver().openOutputStream(output);
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
            } catch (Exception e) {
                fail(e);
            }
        }
        finish();
    }

    private void fail(Exception e) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra("error", e));
        finish();
    }
}
