/*
 * Hosts the face verification screen. On creation it shows the default layout and adds a
 * VerifyFaceFragment into its image_grid container, and the back key simply closes the activity.
 */
package com.galvovo.miemie.face;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galvovo.miemie.R;
import com.galvovo.miemie.fragment.VerifyFaceFragment;

public class QcloudFrActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
        getSupportFragmentManager().beginTransaction()
		  .add(R.id.image_grid, Fragment.instantiate(this, VerifyFaceFragment.class
		  .getName())).commit();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed here by returning true, so the default back handling never runs. Every
	    // other key falls through to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	    	this.finish();
	    	
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
}
