// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Circle {
    private final CircleOptions o;
    private final TencentMap map;
    private boolean visible = true;

    /**
     * Stand-in plumbing: made by TencentMap.addCircle.
     */
    public Circle(CircleOptions options, TencentMap map) {
        this.o = options;
        this.map = map;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.refresh();
    }

    public void setFillColor(int color) {
        o.fillColor = color;
        map.refresh();
    }

    public void setStrokeColor(int color) {
        o.strokeColor = color;
        map.refresh();
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /**
     * Stand-in plumbing: draws the circle, its radius in meters turned to pixels along the meridian.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (!visible || o.center == null) return;
        PointF c = map.toScreenLocation(o.center);
        PointF e = map.toScreenLocation(new LatLng(o.center.latitude + o.radius / 111320.0, o.center.longitude));
        float r = Math.abs(c.y - e.y);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(o.fillColor);
        canvas.drawCircle(c.x, c.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(o.strokeColor);
        paint.setStrokeWidth(o.strokeWidth);
        canvas.drawCircle(c.x, c.y, r, paint);
    }
}
