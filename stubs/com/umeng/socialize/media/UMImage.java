// Stand-in for the UMeng share SDK's UMImage: a thumbnail given by resource id; nothing is uploaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
