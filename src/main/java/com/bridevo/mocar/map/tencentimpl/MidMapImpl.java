/*
 * Implements the abstract MidMap on the Tencent map SDK, drawing into a TextureMapView created in
 * the constructor. The host activity's lifecycle calls are forwarded to that view.
 * onActivityCreate fetches the SDK map, applies the initial camera and registers a load callback.
 * That callback wires the gesture, camera, click and marker-click listeners and fixes the UI
 * settings. Camera moves end in onCameraChangeFinished, which refreshes the stored status and
 * tells the status listener whether a gesture caused the move. Markers, routes and polygons are
 * wrapper objects that own their SDK overlays; a marker reaches the map only once Glide delivers
 * its icon bitmap.
 */
package com.bridevo.mocar.map.tencentimpl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bridevo.mocar.lib.core.android.os.AndroidThreadsKt;
import com.bridevo.mocar.lib.core.android.view.AndroidUiBasicsKt;
import com.bridevo.mocar.location.CoordinateType;
import com.bridevo.mocar.location.Location;
import com.bridevo.mocar.map.CircleOption;
import com.bridevo.mocar.map.ImplementationType;
import com.bridevo.mocar.map.MarkerOption;
import com.bridevo.mocar.map.MidMap;
import com.bridevo.mocar.map.MidMapStatus;
import com.bridevo.mocar.map.MidMarker;
import com.bridevo.mocar.map.MidPolygon;
import com.bridevo.mocar.map.MidPolygonOption;
import com.bridevo.mocar.map.MidRoute;
import com.bridevo.mocar.map.MidRouteOption;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Most public methods assert they run on the UI thread, because the SDK listeners and the Glide
 * callbacks here touch the same fields without locking.
 */
public class MidMapImpl extends MidMap {
    /**
     * Despite the annotation, this stays null until onActivityCreate assigns it. Any method that
     * dereferences it before then throws a NullPointerException.
     */
    @NonNull
    private TencentMap implMap;
    // 是否由用户手势触发的地图变化
    boolean fromUser = false;
    boolean isStatusFinish = true;

    /**
     * Returns at once if the inherited mapLoaded flag is already set, so listeners and settings
     * are installed only on the first load report.
     */
    private TencentMap.OnMapLoadedCallback callback = new TencentMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            if (mapLoaded) return;
            // Every callback returns false, so the SDK still performs its default handling of the
            // gesture; the listener only records that a user touched the map.
            implMap.setTencentMapGestureListener(new TencentMapGestureListener() {
                @Override
                public boolean onDoubleTap(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onSingleTap(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onFling(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onScroll(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onLongPress(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onDown(float v, float v1) {
                    fromUser = true;
                    return false;
                }

                @Override
                public boolean onUp(float v, float v1) {
                    // A release alone leaves fromUser as it is; onDown has already set it for the
                    // same touch.
                    return false;
                }

                @Override
                public void onMapStable() {
                }
            });
            implMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // onCameraChange only checks the thread; status and listeners are handled once
                    // the move finishes.
                    AndroidThreadsKt.assertUiThread();

                }

                @Override
                public void onCameraChangeFinished(CameraPosition cameraPosition) {
                    AndroidThreadsKt.assertUiThread();
                    isStatusFinish = true;
                    // 移动结束通知
                    self.mapStatus = toMidMapStatus(cameraPosition);
                    if (statusChangeListener != null) {
                        // Start and finish are fired back to back here, after the status has been
                        // stored. A scroll sets fromUser to true, so the listener gets
                        // onMapStatusChangeStart(true) and then the new status. A later
                        // setMapStatus with no gesture reports false.
                        statusChangeListener.onMapStatusChangeStart(fromUser);
                        statusChangeListener.onMapStatusChangeFinish(self.mapStatus);
                    }
                    fromUser = false;
                }
            });
            implMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
                @Override
                public void onMapClick(@NonNull LatLng latLng) {
                    AndroidThreadsKt.assertUiThread();
                    if (clickListener != null) {
                        // SDK coordinates are converted with qqToLocation, so the click location
                        // is always tagged GCJ02.
                        clickListener.onMapClick(qqToLocation(latLng));
                    }
                }
            });

            // Parses the numeric ID from the title and looks the marker up in the inherited
            // registry. A hidden marker is reported as a map click at its position; a visible one
            // runs its own onClick. Returning true consumes the tap. A null or non-numeric title,
            // an unknown ID, a missing onClick or any exception falls through to false, leaving
            // the tap to the SDK.
            implMap.setOnMarkerClickListener(marker -> {
                AndroidThreadsKt.assertUiThread();
                // Marker 的 title 保存的是 MidMarker 的 ID
                try {
                    String title = marker.getTitle();
                    if (title != null) {
                        long tag = Long.parseLong(marker.getTitle());
                        ImplMarker midMarker = (ImplMarker) markers.get(tag);
                        if (midMarker != null && midMarker.onClick != null) {
                            if (!midMarker.implMarker.isVisible()) {
                                clickListener.onMapClick(midMarker.position);
                                return true;
                            } else {
                                midMarker.onClick.accept(midMarker);
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {

                }

                return false;
            });

            // Tilt, rotation and the compass are off, so the camera stays flat. This matches
            // toMidMapStatus, which keeps only the target and zoom of a CameraPosition. Pinch zoom
            // is centered on the map center.
            implMap.getUiSettings().setTiltGesturesEnabled(false);
            implMap.getUiSettings().setCompassEnabled(false);
            implMap.getUiSettings().setRotateGesturesEnabled(false);
            implMap.getUiSettings().setGestureScaleByMapCenter(true);
            implMap.setTrafficEnabled(false);
            implMap.setMapType(TencentMap.MAP_TYPE_NORMAL);
            implMap.setBuildingEnable(false);
            implMap.setMyLocationEnabled(false);
            // Called last, so the base class is told of the load only after every listener and
            // setting is in place.
            implMapLoaded();
        }
    };

    /**
     * Field initializers run after the super constructor, so view is already the TextureMapView
     * the constructor passed up, and the cast holds.
     */
    @NonNull
    private TextureMapView mapView = (TextureMapView) view;
    // 自己位置小车标注
    private Marker myLocationMarker = null;

    /**
     * Gives the anonymous listeners a reference to the outer map, where this would mean the
     * listener itself.
     */
    private final MidMapImpl self = this;

    public MidMapImpl(@NonNull Activity mainActivity, @NonNull MidMapStatus initialStatus) {
        super(mainActivity, ImplementationType.TENCENT, new TextureMapView(mainActivity), initialStatus);
    }

    @Override
    protected BitmapDescriptor createDescriptor(Bitmap bitmap) {
        // Builds a fresh descriptor on each call; cachedDescriptor(bitmap, false) uses it to skip
        // the inherited cache.
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    protected boolean validateDescriptor(Bitmap bitmap, Object bitmapDescriptor) {
        return false;
    }

    ///////////////////// LifeCycle START /////////////////////


    @Override
    public void onActivityCreate(Bundle bundle) {
        implMap = mapView.getMap();
        // The camera is moved to the status given to the constructor before the load callback is
        // registered. The map therefore opens there, without waiting for the load to finish.
        implMap.moveCamera(toQQMapStatus(mapStatus));
        implMap.setOnMapLoadedCallback(callback);
    }

    @Override
    public void onActivityStart() {
        // This and the other lifecycle methods forward to the view. Saving instance state and
        // low-memory events are not passed on.
        mapView.onStart();
    }

    @Override
    public void onActivityResume() {
        mapView.onResume();
    }

    @Override
    public void onActivityPause() {
        mapView.onPause();
    }

    @Override
    public void onActivityStop() {
        mapView.onStop();
    }

    @Override
    public void onActivityDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onActivitySaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onActivityLowMemory() {

    }

    ///////////////////// life cycle END /////////////////////

    // 基础状态相关
    @Override
    @NonNull
    public MidMapStatus mapStatus() {
        // Holds the last value set by setMapStatus or by onCameraChangeFinished. During
        // animateToMapStatus it still shows the old status.
        return mapStatus;
    }

    @Override
    public void setMapStatus(@NonNull MidMapStatus status) {
        AndroidThreadsKt.assertUiThread();
        // The status is stored before the move, so mapStatus() returns it right away.
        mapStatus = status;
        implMap.moveCamera(toQQMapStatus(status));
    }

    @Override
    public void animateToMapStatus(@NonNull MidMapStatus status) {
        AndroidThreadsKt.assertUiThread();
        // Unlike setMapStatus, this leaves mapStatus alone. Only onCameraChangeFinished updates it
        // from the camera.
        implMap.animateCamera(toQQMapStatus(status));
    }

    @Override
    public MidRoute addRoute(@NonNull MidRouteOption route) {
        AndroidThreadsKt.assertUiThread();
        // The polyline is added in the ImplRoute constructor, so the returned route is already on
        // the map.
        return new ImplRoute(route);
    }

    @Override
    public MidPolygon addPolygon(MidPolygonOption polygonOption) {
        AndroidThreadsKt.assertUiThread();
        return new ImplPolygon(polygonOption);
    }

    @Override
    public void animateToBounds(Location southWest, Location northEast, int paddingH, int paddingV) {
        AndroidThreadsKt.assertUiThread();
        // The horizontal padding goes to both the left and right edges and the vertical padding to
        // both the top and bottom. With paddingH 40 and paddingV 100, the bounds fit inside an
        // inset of 40 px at the sides and 100 px at the top and bottom.
        implMap.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                        new LatLngBounds(toQQMapLocation(southWest), toQQMapLocation(northEast)),
                        paddingH,
                        paddingH,
                        paddingV,
                        paddingV));
    }

    // 自己位置相关
    @Override
    public void setMyLocation(Location location) {
        AndroidThreadsKt.assertUiThread();
        // Does nothing until setMyLocationMarker has created the marker. The rotation is the
        // negated direction: a direction of 90 gives a rotation of -90, and a null direction gives
        // 0.
        if (myLocationMarker != null) {
            myLocationMarker.setPosition(toQQMapLocation(location));
            myLocationMarker.setRotation(-(location.direction == null ? 0.0F : location.direction.floatValue()));
        }
    }

    @Override
    public void setMyLocationMarker(android.graphics.Bitmap bitmap, int z_index) {
        AndroidThreadsKt.assertUiThread();
        // The first call creates a centered marker at (0, 0), which stays there until
        // setMyLocation moves it. Later calls only swap the icon and z-index, keeping the
        // position.
        if (myLocationMarker == null) {
            MarkerOptions option = new MarkerOptions()
                    .position(new LatLng(0, 0))
                    .anchor(0.5f, 0.5f)
                    .icon(cachedDescriptor(bitmap))
                    .zIndex(z_index);
            myLocationMarker = implMap.addMarker(option);
        } else {
            myLocationMarker.setIcon(cachedDescriptor(bitmap));
            myLocationMarker.setZIndex(z_index);
        }
    }

    /**
     * With cache true the descriptor comes from the inherited cache; with false a new one is built
     * on every call.
     */
    private BitmapDescriptor cachedDescriptor(android.graphics.Bitmap bitmap, boolean cache) {
        if (cache) {
            return cachedDescriptor(bitmap);
        } else {
            return createDescriptor(bitmap);
        }
    }

    private BitmapDescriptor cachedDescriptor(Bitmap bitmap) {
        return (BitmapDescriptor) tryCached(bitmap);
    }

    @Override
    public void removeMyLocationMarker() {
        // The field is nulled, so the next setMyLocationMarker creates a new marker instead of
        // updating a removed one.
        if (myLocationMarker != null) {
            myLocationMarker.remove();
            myLocationMarker = null;
        }
    }

    @Override
    public void clear() {
        // Each marker is removed first, so icon loads still pending are dropped; then the id
        // registry is emptied and every overlay left is removed from the SDK map in one call.
        for (MidMarker marker : markers.values()) {
            ((ImplMarker) marker).removeSelf();
        }
        markers.clear();
        implMap.clear();
        // The SDK clear also removed the location marker's overlay. The next setMyLocationMarker
        // builds a new one.
        myLocationMarker = null;
    }

    @Override
    public MidMarker addMarker(@NonNull MarkerOption option, Consumer<MidMarker> onClick) {
        AndroidThreadsKt.assertUiThread();
        // The marker is registered under its ID before its icon loads. The SDK marker, whose title
        // carries this ID for click lookup, is only created when the bitmap arrives.
        long id = uniqueMarkerId();
        ImplMarker midMarker = new ImplMarker(id, onClick, option);
        markers.put(midMarker.id, midMarker);
        return midMarker;
    }

    @Override
    public void debugRect(Location southWest, Location northEast, int color) {

    }

    @Override
    public void setPadding(int top, int bottom) {
        // Only the top and bottom insets are configurable; left and right are always 0.
        implMap.setPadding(0, top, 0, bottom);
    }

    /////////////////////////// Implements START ///////////////////////////

    private static CameraUpdate toQQMapStatus(MidMapStatus status) {
        // Only the center and zoom carry over; any tilt or bearing comes from the SDK's defaults.
        return CameraUpdateFactory.newLatLngZoom(toQQMapLocation(status.center), status.zoom);
    }

    private static LatLng toQQMapLocation(Location location) {
        // Latitude and longitude are copied as they are; the location's coordinate type is neither
        // checked nor converted.
        return new LatLng(location.latitude, location.longitude);
    }

    private static Location qqToLocation(LatLng latLng) {
        return new Location(latLng.latitude, latLng.longitude, CoordinateType.GCJ02);
    }

    private MidMapStatus toMidMapStatus(CameraPosition cameraPosition) {
        return new MidMapStatus(qqToLocation(cameraPosition.target), cameraPosition.zoom);
    }


    //////////////////////////// Implements END ////////////////////////////

    ////////////////////// OVERLAYS START //////////////////////

    private class ImplRoute extends MidRoute {
        @Nullable
        Polyline overlay;

        ImplRoute(MidRouteOption option) {
            PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> list = new ArrayList<>();
            for (Location location : option.path) {
                list.add(toQQMapLocation(location));
            }
            polylineOptions.addAll(list);
            polylineOptions.color(routeColor);
            polylineOptions.width(routeWidth / 2);
            polylineOptions.zIndex(Z_INDEX_BOTTOM - 2);
            overlay = implMap.addPolyline(polylineOptions);
        }

        @Override
        public void remove() {
            if (overlay != null) {
                overlay.remove();
            }
        }

        @Override
        public void setDottedLine(boolean dottedLine) {

        }
    }

    /**
     * 标注，支持点击。
     * 由于Bitmap加载是异步的，需要处理Bitmap未完成加载的情况
     */
    private class ImplMarker extends MidMarker {
        /**
         * The current Glide target. onResourceReady compares itself against it and drops
         * deliveries from targets that have been replaced.
         */
        MarkerTarget target;
        /**
         * Once true, later bitmap deliveries are ignored and removeSelf does nothing.
         */
        private boolean removed = false;
        private boolean pendingSetToTop = false;
        private Marker implMarker = null;
        private Polygon polygonMarker = null;
        private Circle circleMarker = null;
        /**
         * Kept only on this wrapper; it is never passed to the SDK marker.
         */
        private String tag = null;

        ImplMarker(long id, @Nullable Consumer<MidMarker> onClick, @NonNull MarkerOption option) {
            super(id, onClick, option, option.location, option.data);
            // Starts the asynchronous icon load at once. The SDK marker is created in
            // MarkerTarget.onResourceReady.
            setIcon(option);
        }

        @Override
        public void setVisible(boolean visible) {
            if (implMarker != null) {
                implMarker.setVisible(visible);
            }
            if (circleMarker != null) {
                circleMarker.setVisible(visible);
            }
            if (polygonMarker != null) {
                polygonMarker.setVisible(visible);
            }
        }

        @Override
        public void setCircleColor(int fillColor, int strokeColor) {
            if (circleMarker != null) {
                circleMarker.setFillColor(fillColor);
                circleMarker.setStrokeColor(strokeColor);
            }
        }

        @Override
        public void updateMarkerLocation(@NotNull Location location) {
            // Moves and rotates only the icon, using the same negated direction as setMyLocation;
            // any circle or polygon stays where it was drawn.
            if (implMarker != null) {
                implMarker.setPosition(toQQMapLocation(location));
                implMarker.setRotation(-(location.direction == null ? 0.0F : location.direction.floatValue()));
            }
        }

        @Override
        public MidMarker setTag(@NotNull String tag) {
            this.tag = tag;
            return this;
        }

        @Nullable
        @Override
        public String getTag() {
            return this.tag;
        }

        private void createCircle(LatLng latLng, MarkerOption option) {
            // Does nothing when the option has no circle, so circleMarker stays null.
            if (option.circleOption != null) {
                CircleOption circleOption = option.circleOption;
                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .fillColor(circleOption.fillColor)
                        .strokeColor(circleOption.strokeColor)
                        .strokeWidth(circleOption.strokeSize)
                        .radius(circleOption.radius);
                circleMarker = implMap.addCircle(circleOptions);
            }
        }

        @Override
        public void setIcon(@NonNull MarkerOption option) {
            AndroidThreadsKt.assertUiThread();
            // Clearing the old target cancels its pending load. The new target then replaces it,
            // so a late callback from the old one fails the identity check in onResourceReady.
            if (target != null) {
                Glide.clear(target);
            }
            // The option is replaced before the load starts, so onResourceReady reads the anchor,
            // circle and polygon settings of the new option.
            this.option = option;
            target = new MarkerTarget();
            option.load.into(target);
        }

        @Override
        public void setToTop() {
            if (implMarker != null) {
                // Z_INDEX_TOP lifts the marker above the others. setToTop uses the same
                // value whether it is applied now or on load.
                implMarker.setZIndex(Z_INDEX_TOP);
            } else {
                pendingSetToTop = true;
            }
        }

        /**
         * 移除自己的图形表示
         */
        public void removeSelf() {
            // Removes this marker's overlays and cancels any pending load, but leaves the registry
            // alone. remove() also deregisters it; clear() empties the registry in one step
            // instead.
            if (!removed) {
                removed = true;
                // release bitmap and remove
                bitmap = null;
                if (target != null) {
                    Glide.clear(target);
                }
                if (implMarker != null) {
                    implMarker.remove();
                }
                if (circleMarker != null) {
                    circleMarker.remove();
                }
                if (polygonMarker != null) {
                    polygonMarker.remove();
                }
            }
        }

        @Override
        public void remove() {
            removeSelf();
            // Deregistering after the overlays are gone means a tap on a marker can't resolve to a
            // wrapper whose graphics are removed.
            markers.remove(id);
        }

        class MarkerTarget extends SimpleTarget<android.graphics.Bitmap> {

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // NOTE: 方便释放
                bitmap = null;
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // If the load fails before a first bitmap arrives, no SDK marker is ever created
                // for this wrapper.
                timber.log.Timber.d("load marker fail");
            }

            @Override
            public void onResourceReady(android.graphics.Bitmap resource, GlideAnimation<? super android.graphics.Bitmap> glideAnimation) {
                // Drops bitmaps from a replaced target or for a removed marker, so they can't
                // re-add overlays.
                if (target != this || removed) {
                    return;
                }
                // 先加载完成图形需要同步这个值
                bitmap = resource;
                LatLng latLng = toQQMapLocation(position);
                // 已经存在就直接刷新图片
                if (implMarker != null) {
                    // When the marker already exists, the circle is reconciled with the new
                    // option. If both exist it is recolored, keeping its center and radius. If the
                    // option wants a circle but none is drawn, one is created. If one is drawn but
                    // the option has none, it is removed.
                    implMarker.setVisible(true);
                    implMarker.setAnchor(option.anchorX, option.anchorY);
                    implMarker.setIcon(cachedDescriptor(resource, option.cache));
                    if (circleMarker != null && option.circleOption != null) {
                        setCircleColor(option.circleOption.fillColor, option.circleOption.strokeColor);
                    } else if (circleMarker == null && option.circleOption != null) {
                        createCircle(latLng, option);
                    } else if (circleMarker != null) {
                        circleMarker.remove();
                        circleMarker = null;
                    }

                    // The polygon is reconciled the same way. The stroke width goes through the
                    // same getDp call that the ImplPolygon constructor uses.
                    if (polygonMarker != null && option.polygonOption != null) {
                        polygonMarker.setFillColor(option.polygonOption.fillColor);
                        polygonMarker.setStrokeWidth(AndroidUiBasicsKt.getDp(option.polygonOption.strokeWidth));
                        polygonMarker.setStrokeColor(option.polygonOption.borderColor);
                    } else if (polygonMarker == null && option.polygonOption != null) {
                        // addPolygon asserts the UI thread; Glide delivers targets on the main
                        // thread, so the assertion holds here.
                        polygon = addPolygon(option.polygonOption);
                        polygonMarker = ((ImplPolygon) polygon).implPolygon;
                    } else if (polygonMarker != null) {
                        polygonMarker.remove();
                        polygon = null;
                        polygonMarker = null;
                    }
                }
                else {
                    // The title carries the wrapper's ID so the marker-click listener can find it.
                    // The initial z-index is derived from latitude by the inherited zIndex.
                    MarkerOptions options = new MarkerOptions()
                            .position(latLng)
                            .title(Long.toString(id))
                            .zIndex(zIndex(latLng.latitude))
                            .icon(cachedDescriptor(bitmap, option.cache))
                            .anchor(option.anchorX, option.anchorY);
                    implMarker = implMap.addMarker(options);
                    if (option.animateMarker) {
                        implMarker.setAnimation(new EmergeAnimation(latLng));
                    }
                    // Applied after the latitude-based z-index, so a setToTop made before the load
                    // takes precedence.
                    if (pendingSetToTop) {
                        implMarker.setZIndex(Z_INDEX_TOP);
                    }
                    createCircle(latLng, option);
                    if (option.polygonOption != null) {
                        polygon = addPolygon(option.polygonOption);
                        polygonMarker = ((ImplPolygon) polygon).implPolygon;
                    }
                }
            }
        }
    }

    /**
     * The SDK polygon is drawn at construction at Z_INDEX_BOTTOM - 1, above routes and below
     * markers that use the base z-indexes.
     */
    class ImplPolygon extends MidPolygon {

        Polygon implPolygon = null;
        private MidPolygonOption option;

        public ImplPolygon(MidPolygonOption midPolygonOption) {
            super(midPolygonOption.points);
            this.option = midPolygonOption;

            PolygonOptions polygonOption = new PolygonOptions()
                    .add(CollectionsKt.map(midPolygonOption.points, point -> {
                        return toQQMapLocation(point);
                    }))
                    .fillColor(midPolygonOption.fillColor)
                    .strokeColor(midPolygonOption.borderColor)
                    .strokeWidth(AndroidUiBasicsKt.getDp(midPolygonOption.strokeWidth))
                    .visible(true)
                    .zIndex(Z_INDEX_BOTTOM - 1);
            implPolygon = implMap.addPolygon(polygonOption);
            implPolygon.setFillColor(midPolygonOption.fillColor);
        }

        @Override
        public void setFillColor(int fillColor) {
            // Rebuilds the stored option with the new fill, carrying over the points, border color
            // and stroke width.
            this.option = new MidPolygonOption(option.points, option.borderColor, fillColor, option.strokeWidth);
            if (implPolygon != null) {
                implPolygon.setFillColor(fillColor);
            }
        }

        @Override
        public void setStoke(int strokeWidth, int borderColor) {
            implPolygon.setStrokeColor(borderColor);
            implPolygon.setStrokeWidth(strokeWidth);
        }
    }
}
