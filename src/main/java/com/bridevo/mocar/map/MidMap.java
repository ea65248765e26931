/*
 * Defines a backend-neutral map wrapper owned by an Activity, whose lifecycle must be forwarded
 * through the abstract onActivity methods. create checks the requested type and builds the
 * implementation from the tencentimpl package. That implementation reports readiness through
 * implMapLoaded, which reapplies mapStatus and fires the loaded listener once; doWhenMapLoaded
 * covers listeners registered later. Markers are read from an id-keyed map whose ids come from
 * uniqueMarkerId, and the lookup helpers scan it linearly. Marker bitmaps are turned into backend
 * descriptors through a weak per-Bitmap cache in tryCached.
 */
package com.bridevo.mocar.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bridevo.mocar.lib.core.android.os.AndroidThreadsKt;
import com.bridevo.mocar.lib.core.android.view.AndroidUiBasicsKt;
import com.bridevo.mocar.location.Location;
import com.bridevo.mocar.map.tencentimpl.MidMapImpl;

import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class MidMap {
    /**
     * Z_INDEX_TOP is above every zIndex(latitude), which a higher latitude lowers; a higher
     * zIndex draws on top.
     */
    public static int Z_INDEX_TOP = Integer.MAX_VALUE, Z_INDEX_BOTTOM = 0;
    public static boolean debugMapBounds = false;

    /**
     * Computed once at class load as 8 dp and shared by every instance.
     */
    protected final static int routeWidth = AndroidUiBasicsKt.getDp(8);
    /**
     * Alpha 163 of 255 makes routes about 64% opaque.
     */
    protected final static int routeColor = Color.argb(163, 85, 165, 255);

    @NonNull protected final Activity activity;
    @NonNull protected final ImplementationType implementationType;
    @NonNull public final View view;
    /**
     * Kept as the last requested status so that implMapLoaded can reapply it when the map becomes
     * ready.
     */
    @NonNull public MidMapStatus mapStatus;
    protected OnMapStatusChangeListener statusChangeListener;

    /**
     * A HashMap, so iteration order is unspecified; when several markers match, marker and
     * findMarkerByTag return whichever is met first.
     */
    protected final HashMap<Long, MidMarker> markers = new HashMap<>();

    protected OnMapLoadedListener onMapLoadedListener;
    /**
     * Set to true only in implMapLoaded and never reset here, so a loaded map stays loaded.
     */
    protected boolean mapLoaded = false;
    protected OnMapClickListener clickListener;

    /**
     * Entries drop out once their Bitmap key is garbage-collected, so descriptors live no longer
     * than their bitmaps.
     */
    protected final WeakHashMap<Bitmap, Object> bitmapDescriptors = new WeakHashMap<>();


    // # OBJECT LIFECYCLE

    protected MidMap(
            @NonNull Activity activity,
            @NonNull ImplementationType implementationType,
            @NonNull View view,
            @NonNull MidMapStatus initialStatus)
    {
        this.activity = activity;
        this.implementationType = implementationType;
        this.view = view;
        mapStatus = initialStatus;
    }

    public abstract void onActivityCreate(Bundle savedInstanceState);

    public abstract void onActivityDestroy();

    public abstract void onActivityPause();

    public abstract void onActivityResume();

    public abstract void onActivitySaveInstanceState(Bundle outState);

    public abstract void onActivityStart();

    public abstract void onActivityStop();

    public abstract void onActivityLowMemory();


    // # INTERNAL UTILITIES

    protected static int zIndex(double latitude) {
        //higher latitude -> lower zIndex
        return 1073741823 - (int)(latitude / 90.0 * 2147482647.0 / 2.0);
    }

    protected abstract boolean validateDescriptor(Bitmap bitmap, Object descriptor);

    protected abstract Object createDescriptor(Bitmap bitmap);

    /**
     * Reuses the cached descriptor unless it is missing or validateDescriptor rejects it; in
     * either case a new one is created and overwrites the old entry.
     */
    protected final Object tryCached(Bitmap bitmap) {
        Object descriptor = bitmapDescriptors.get(bitmap);
        if(descriptor == null || !validateDescriptor(bitmap, descriptor)) {
            descriptor = createDescriptor(bitmap);
            //add to cache
            bitmapDescriptors.put(bitmap, descriptor);
        }
        return descriptor;
    }

    private AtomicLong markerIdGenerator = new AtomicLong();

    /**
     * getAndIncrement yields 0, 1, 2 and so on; the counter is per instance, so ids are unique
     * only within one map.
     */
    protected final long uniqueMarkerId() { return markerIdGenerator.getAndIncrement(); }


    // # PUBLIC INTERFACE

    public static void init(ImplementationType type) { }

    /**
     * init does nothing, and any type other than TENCENT throws IllegalStateException before a map
     * is built.
     */
    public static MidMap create(
            @NonNull Activity activity,
            @NonNull ImplementationType implementationType,
            @NonNull MidMapStatus initialStatus)
    {
        MidMap.init(implementationType);
        //only the Tencent implementation is available
        if (implementationType != ImplementationType.TENCENT) {
            throw new IllegalStateException("");
        }
        return new MidMapImpl(activity, initialStatus);
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public abstract void setMapStatus(@NonNull MidMapStatus newMapStatus);

    public abstract void animateToMapStatus(@NonNull MidMapStatus newMapStatus);

    @NonNull public abstract MidMapStatus mapStatus();


    // # Overlay Management
    public void doWhenMapLoaded(OnMapLoadedListener runnable) {
        // Replaces any earlier listener, and null clears it; if the map is already loaded the
        // listener runs at once, otherwise implMapLoaded calls it later.
        onMapLoadedListener = runnable;
        if(mapLoaded && runnable != null)//call immediately if already loaded
            runnable.onMapLoaded();
    }

    public boolean mapLoaded() {
        return mapLoaded;
    }

    protected void implMapLoaded() {
        // Must run on the UI thread, since it touches the map and calls listener code.
        AndroidThreadsKt.assertUiThread();
        //apply map status
        setMapStatus(mapStatus);
        // setMapStatus above runs on every call, but the flag makes the listener fire only on the
        // first.
        if(!mapLoaded) { //avoid duplicated call
            mapLoaded = true;
            if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public abstract MidMarker addMarker(@NonNull MarkerOption opt, @Nullable Consumer<MidMarker> contentReceiver);

    @NonNull
    public Iterable<MidMarker> markers() {
        // Returns the HashMap's live values view rather than a copy, so later additions show
        // through, and changing markers while iterating throws ConcurrentModificationException.
        return markers.values();
    }

    @NonNull
    public List<MidMarker> markersOfType(Class<?> clz) {
        final List<MidMarker> ms = new ArrayList<>();
        for(MidMarker m : markers.values()) {
            // Compares classes with ==, so data whose class is a subclass of clz is left out, and
            // markers with null data are skipped.
            if(m.data != null && m.data.getClass() == clz)
                ms.add(m);
        }
        return ms;
    }

    @Nullable
    public MidMarker marker(@NonNull Object associatedObject) {
        for(MidMarker m : markers.values()) {
            // Matches by equals rather than identity; markers with null data never match.
            if(associatedObject.equals(m.data))
                return m;
        }
        return null;
    }

    @android.support.annotation.Nullable
    public MidMarker findMarkerByTag(String tag) {
        for(MidMarker m : markers.values()) {
            // Markers whose tag is null never match, while a null tag argument would throw.
            if(tag.equals(m.getTag()))
                return m;
        }
        return null;
    }

    public abstract MidPolygon addPolygon(MidPolygonOption opt);

    public abstract void setMyLocation(Location location);

    public abstract void setMyLocationMarker(Bitmap bitmap, int zIndex);

    public abstract void removeMyLocationMarker();

    public abstract MidRoute addRoute(@NonNull MidRouteOption opt);

    public abstract void clear();


    // # Animation and Gesture Control
    public abstract void setPadding(int top, int bottom);

    public abstract void animateToBounds(Location southWest, Location northEast, int widthPadding, int heightPadding);

    public abstract void debugRect(Location southWest, Location northEast, int color);
}
