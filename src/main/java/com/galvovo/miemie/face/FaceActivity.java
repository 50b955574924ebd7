/*
 * Shows the default layout and adds a new FaceFragment into its image_grid container during
 * onCreate.
 */
package com.galvovo.miemie.face;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galvovo.miemie.R;
import com.galvovo.miemie.fragment.FaceFragment;

/**
 * 人脸采集页面，承载 FaceFragment
 */
public class FaceActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        getSupportFragmentManager().beginTransaction().add(R.id.image_grid, new FaceFragment()).commit();
    }
}
