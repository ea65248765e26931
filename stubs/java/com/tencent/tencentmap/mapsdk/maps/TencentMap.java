// Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), which no registry serves.
// Only the members MidMapImpl calls, plus what the stand-in view needs to draw them.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The map behind a TextureMapView: camera (target, zoom, padding), overlays and listeners.
 * Positions are projected with Web Mercator, 256 dp of world width at zoom 0, the camera target at
 * the middle of the padded view. Camera moves take effect at once; the change callbacks follow on
 * the main thread, for an animated move once its animation has run (in real time, as on a device,
 * where it outlasts the answers of a nearby server); a later move ends an earlier one unreported.
 */
public class TencentMap {
    public static final int MAP_TYPE_NORMAL = 1000;
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 20;
    private static final long ANIMATION_MS = 400;
    private static final ScheduledExecutorService animations = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "map-camera-animation");
        t.setDaemon(true);
        return t;
    });

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private int padLeft, padTop, padRight, padBottom;
    private boolean loaded, dragging;
    private float downX, downY, lastX, lastY;
    private int cameraMoves;
    private OnMapLoadedCallback loadedCallback;
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private TencentMapGestureListener gestureListener;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    TencentMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // The stand-in draws no traffic, buildings or location layer and has one map type: these
    // switches change nothing it shows.
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void setBuildingEnable(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        refresh();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) view.post(this::fireLoaded);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        move(update);
        cameraChanged(false);
    }

    /**
     * The stand-in does not draw the animation: it moves at once and reports the end when the
     * animation would have run.
     */
    public void animateCamera(CameraUpdate update) {
        move(update);
        cameraChanged(true);
    }

    private void move(CameraUpdate update) {
        if (update.bounds == null) {
            target = update.target;
            zoom = clampZoom(update.zoom);
        } else {
            fitBounds(update);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        Marker marker = new Marker(options, icon, this);
        icon.setOnClickListener(v -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, this);
        circles.add(circle);
        refresh();
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, this);
        polygons.add(polygon);
        refresh();
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, this);
        polylines.add(polyline);
        refresh();
        return polyline;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        circles.clear();
        polygons.clear();
        polylines.clear();
        refresh();
    }

    /**
     * Stand-in plumbing: where a position lies in the view, in pixels.
     */
    public PointF toScreenLocation(LatLng p) {
        double w = worldSize();
        return new PointF((float) (centerX() + (x(p.longitude) - x(target.longitude)) * w),
                (float) (centerY() + (y(p.latitude) - y(target.latitude)) * w));
    }

    /**
     * Stand-in plumbing: forgets a removed overlay.
     */
    public void removeOverlay(Object overlay) {
        markers.remove(overlay);
        circles.remove(overlay);
        polygons.remove(overlay);
        polylines.remove(overlay);
        refresh();
    }

    /**
     * Stand-in plumbing: places the markers again and redraws.
     */
    public void refresh() {
        for (Marker marker : markers) marker.layout();
        view.invalidate();
    }

    void onLayout() {
        refresh();
        // Loaded means the first layout here, while the SDK calls back only once its map has
        // finished loading.
        if (!loaded) {
            loaded = true;
            view.post(this::fireLoaded);
        }
    }

    /**
     * Only overlays and marker views are drawn: no base map tiles or labels ever appear, unlike
     * the SDK's map.
     */
    void drawOverlays(Canvas canvas) {
        for (Polyline polyline : polylines) polyline.draw(canvas, paint);
        for (Polygon polygon : polygons) polygon.draw(canvas, paint);
        for (Circle circle : circles) circle.draw(canvas, paint);
    }

    /**
     * A drag pans the map (a camera change when the finger lifts); a tap without a drag is a map
     * click at the tapped position. Taps on markers reach their views first.
     */
    boolean onTouch(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        // Only a one-finger pan and a tap are handled. There is no pinch or double-tap zoom,
        // fling, long press or rotation, which the SDK's map gestures offer.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                if (gestureListener != null) gestureListener.onDown(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    return true;
                }
                dragging = true;
                if (gestureListener != null) gestureListener.onScroll(lastX - x, lastY - y);
                target = fromScreenLocation(centerX() + lastX - x, centerY() + lastY - y);
                lastX = x;
                lastY = y;
                refresh();
                return true;
            case MotionEvent.ACTION_UP:
                if (gestureListener != null) gestureListener.onUp(x, y);
                if (dragging) {
                    cameraChanged(false);
                } else {
                    if (gestureListener != null) gestureListener.onSingleTap(x, y);
                    if (mapClickListener != null) mapClickListener.onMapClick(fromScreenLocation(x, y));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) cameraChanged(false);
                return true;
        }
        return false;
    }

    private void fireLoaded() {
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    private void cameraChanged(boolean animated) {
        refresh();
        if (cameraListener != null) {
            cameraListener.onCameraChange(new CameraPosition(target, zoom));
            int move = ++cameraMoves;
            Handler main = new Handler(Looper.getMainLooper());
            Runnable finished = () -> {
                if (cameraListener != null && move == cameraMoves) cameraListener.onCameraChangeFinished(new CameraPosition(target, zoom));
            };
            if (animated) animations.schedule(() -> main.post(finished), ANIMATION_MS, TimeUnit.MILLISECONDS);
            else main.post(finished);
        }
    }

    /**
     * Centers the bounds and takes the highest zoom at which they fit inside the padded view; the
     * zoom stays as it is while the view has no size or the bounds are a single point.
     */
    private void fitBounds(CameraUpdate u) {
        double x1 = x(u.bounds.southwest.longitude), x2 = x(u.bounds.northeast.longitude);
        double y1 = y(u.bounds.southwest.latitude), y2 = y(u.bounds.northeast.latitude);
        target = new LatLng(latitude((y1 + y2) / 2), (x1 + x2) / 2 * 360 - 180);
        double unit = 256 * view.getResources().getDisplayMetrics().density;
        double width = view.getWidth() - padLeft - padRight - u.left - u.right;
        double height = view.getHeight() - padTop - padBottom - u.top - u.bottom;
        double scale = Math.min(width / (Math.abs(x2 - x1) * unit), height / (Math.abs(y2 - y1) * unit));
        if (width > 0 && height > 0 && !Double.isInfinite(scale)) {
            zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
        }
    }

    private LatLng fromScreenLocation(float sx, float sy) {
        double w = worldSize();
        double wx = x(target.longitude) + (sx - centerX()) / w;
        double wy = y(target.latitude) + (sy - centerY()) / w;
        return new LatLng(latitude(wy), wx * 360 - 180);
    }

    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private float centerX() {
        return padLeft + (view.getWidth() - padLeft - padRight) / 2f;
    }

    private float centerY() {
        return padTop + (view.getHeight() - padTop - padBottom) / 2f;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
