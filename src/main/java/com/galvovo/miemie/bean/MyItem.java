/*
 * Cluster item for a Baidu map that pairs a fixed position with its marker data and a Context. It
 * draws its icon on demand by inflating a small layout, filling the layout's text view and
 * converting that view into a bitmap.
 */
package com.galvovo.miemie.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.galvovo.miemie.R;
import com.galvovo.miemie.map.util.clusterutil.clustering.ClusterItem;

public class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private MarkerData markerData;
    private Context context;

    public MyItem(Context context, LatLng latLng, MarkerData markerData) {
        this.mPosition = latLng;
        this.context = context;
        this.markerData = markerData;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public BitmapDescriptor getBitmapDescriptor() {
        // A new view is inflated with no parent on every call, so nothing is cached between icon
        // requests.
        View item_view = LayoutInflater.from(context).inflate(R.layout.layout_map_icon_small, null);
        TextView tv_storeName = (TextView) item_view.findViewById(R.id.icon_text);
        // Concatenating "" turns whatever value is returned into a String, and a null becomes the
        // text "null".
        tv_storeName.setText(markerData.getIcon_text_2() + "");
        return BitmapDescriptorFactory.fromView(item_view);
    }
}
