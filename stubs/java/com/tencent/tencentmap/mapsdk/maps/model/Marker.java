// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

/**
 * A marker, shown by the stand-in as an ImageView child of the map view.
 */
public final class Marker {
    private final MarkerOptions options;
    private final ImageView view;
    private final TencentMap map;
    private boolean visible = true;
    private float rotation;
    private EmergeAnimation animation;

    /**
     * Stand-in plumbing: made by TencentMap.addMarker with the view it added for this marker.
     */
    public Marker(MarkerOptions options, ImageView view, TencentMap map) {
        this.options = options;
        this.view = view;
        this.map = map;
        setIcon(options.icon);
    }

    public String getTitle() {
        return options.title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        layout();
    }

    public void setPosition(LatLng position) {
        options.position = position;
        layout();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        layout();
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
        view.setImageBitmap(icon == null ? null : icon.bitmap);
        layout();
    }

    public void setZIndex(float zIndex) {
        options.zIndex = zIndex;
        layout();
    }

    public void setAnchor(float u, float v) {
        options.anchorU = u;
        options.anchorV = v;
        layout();
    }

    public void setAnimation(EmergeAnimation animation) {
        this.animation = animation;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        map.removeOverlay(this);
    }

    /**
     * Stand-in plumbing: puts the view's anchor point on the marker's projected position; a higher
     * zIndex draws (and takes taps) above a lower one.
     */
    public void layout() {
        PointF p = map.toScreenLocation(options.position);
        Drawable d = view.getDrawable();
        int w = d == null ? 0 : d.getIntrinsicWidth(), h = d == null ? 0 : d.getIntrinsicHeight();
        view.setVisibility(visible && d != null ? View.VISIBLE : View.GONE);
        view.setPivotX(options.anchorU * w);
        view.setPivotY(options.anchorV * h);
        view.setTranslationX(p.x - options.anchorU * w);
        view.setTranslationY(p.y - options.anchorV * h);
        view.setRotation(rotation);
        view.setZ(options.zIndex);
    }
}
