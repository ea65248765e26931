// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The map view: a plain FrameLayout. It draws the polygons, circles and polylines of its
 * TencentMap under the markers, which are its ImageView children, and hands touches to the map.
 */
public class TextureMapView extends FrameLayout {
    private final TencentMap map;

    public TextureMapView(Context context) {
        super(context);
        setBackgroundColor(0xFFF2EFE9);
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, unlike the Tencent SDK map view, which needs these calls to run, pause
     * and free its map.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.onLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        map.drawOverlays(canvas);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return map.onTouch(event);
    }
}
