// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Polygon {
    private final PolygonOptions options;
    private final TencentMap map;

    /**
     * Stand-in plumbing: made by TencentMap.addPolygon.
     */
    public Polygon(PolygonOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
    }

    public void setVisible(boolean visible) {
        options.visible = visible;
        map.refresh();
    }

    public void setFillColor(int color) {
        options.fillColor = color;
        map.refresh();
    }

    public void setStrokeWidth(float width) {
        options.strokeWidth = width;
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
     * Stand-in plumbing: fills and outlines the polygon.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (!options.visible || options.points.isEmpty()) return;
        Path path = new Path();
        for (int i = 0; i < options.points.size(); i++) {
            PointF p = map.toScreenLocation(options.points.get(i));
            if (i == 0) path.moveTo(p.x, p.y); else path.lineTo(p.x, p.y);
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.fillColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.strokeColor);
        paint.setStrokeWidth(options.strokeWidth);
        canvas.drawPath(path, paint);
    }
}
