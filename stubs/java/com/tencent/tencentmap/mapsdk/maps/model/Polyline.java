// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Polyline {
    private final PolylineOptions options;
    private final TencentMap map;

    /**
     * Stand-in plumbing: made by TencentMap.addPolyline.
     */
    public Polyline(PolylineOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    /**
     * Stand-in plumbing: strokes the line through its points.
     */
    public void draw(Canvas canvas, Paint paint) {
        Path path = new Path();
        for (int i = 0; i < options.points.size(); i++) {
            PointF p = map.toScreenLocation(options.points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
        canvas.drawPath(path, paint);
    }
}
