// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Circle {
    private final CircleOptions options;
    private final TencentMap map;
    private boolean visible = true;

    /**
     * Stand-in plumbing: made by TencentMap.addCircle.
     */
    public Circle(CircleOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.refresh();
    }

    public void setFillColor(int color) {
        options.fillColor = color;
        map.refresh();
    }

    public void setStrokeColor(int color) {
        options.strokeColor = color;
        map.refresh();
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /**
     * Stand-in plumbing: draws the circle, its radius in meters turned to pixels along the meridian.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (!visible || options.center == null) return;
        PointF c = map.toScreenLocation(options.center);
        PointF e = map.toScreenLocation(new LatLng(options.center.latitude + options.radius / 111320.0, options.center.longitude));
        float r = Math.abs(c.y - e.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.fillColor);
        canvas.drawCircle(c.x, c.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.strokeColor);
        paint.setStrokeWidth(options.strokeWidth);
        canvas.drawCircle(c.x, c.y, r, paint);
    }
}
