/*
 * Loads an image URL into an ImageView with Picasso, passing the URL through ServerAddress.rewrite
 * first so a configured server override also applies to images.
 */
package com.galvovo.miemie.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoader {
    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public void displayImage(String url, ImageView view) {
        Picasso.with(context).load(ServerAddress.rewrite(url)).into(view);
    }
}
