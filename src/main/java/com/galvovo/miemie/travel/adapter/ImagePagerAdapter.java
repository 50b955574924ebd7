/*
 * Supplies banner pages. Each position maps to an image by its index modulo the image count, and a
 * tap opens the link at that same index in linkUrls.
 */
package com.galvovo.miemie.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvovo.miemie.util.ImageLoader;

import java.util.List;

/**
 * 广告轮播图：循环时位置按图片张数取模，点击打开链接
 */
public class ImagePagerAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageUrls;
    private List<String> linkUrls;
    private boolean infiniteLoop;

    public ImagePagerAdapter(Context context, List<String> imageUrls, List<String> linkUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.linkUrls = linkUrls;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        // Infinite mode reports Integer.MAX_VALUE items so the position can keep growing.
        return infiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position % imageUrls.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, 3 images and position 7 give index 1. An empty image list throws
        // ArithmeticException here.
        final int index = position % imageUrls.size();
        // A recycled ImageView is reused; any other view is replaced.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        new ImageLoader(context).displayImage(imageUrls.get(index), imageView);
        // Set on every bind so a recycled view opens the link for its current image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrls.get(index))));
            }
        });
        return imageView;
    }
}
