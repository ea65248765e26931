// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by any registry):
// a device. A request hands on to Android's LocationManager: it registers for updates from the
// device's providers, reports the last known fix at once, and converts every Android fix to a
// TencentLocation. The fix is passed on as the device gives it, labelled with the coordinate type
// the app asked for (no datum shift is applied). City, city code and nation come from the fix's
// extras ("city", "cityCode", "nation") when the device supplies them, else they are empty.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = TencentLocation.COORDINATE_TYPE_WGS84;
    public static final int COORDINATE_TYPE_GCJ02 = TencentLocation.COORDINATE_TYPE_GCJ02;

    /** requestLocationUpdates result: the request is running. */
    private static final int OK = 0;
    /** requestLocationUpdates result: the device cannot locate (no location service or permission). */
    private static final int ERROR_DEVICE = 1;

    private static TencentLocationManager instance;

    private final Context context;
    private final Map<TencentLocationListener, LocationListener> registered = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_WGS84;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    /**
     * Replaces any earlier request of the same listener. Fixes are delivered on the calling
     * thread's looper (the main looper when the thread has none). Returns 0 when the request runs.
     */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return ERROR_DEVICE;
        }
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final int type = coordinateType;
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location, type), 0, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, null);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Location last = null;
        try {
            int providers = 0;
            // Only the interval and the GPS switch of the request are read here. The direction
            // switch and the request level are ignored, whereas the SDK uses the level to decide
            // how much address detail a fix carries.
            for (String provider : manager.getAllProviders()) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)
                        || (!request.isAllowGPS() && LocationManager.GPS_PROVIDER.equals(provider))) {
                    continue;
                }
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, bridge, looper);
                providers++;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (providers == 0) {
                return ERROR_DEVICE;
            }
        } catch (SecurityException e) {
            manager.removeUpdates(bridge);
            return ERROR_DEVICE;
        }
        registered.put(listener, bridge);
        if (last != null) {
            final Location fix = last;
            new Handler(looper).post(() -> {
                // Only while the request still runs with this bridge.
                if (registered.get(listener) == bridge) {
                    bridge.onLocationChanged(fix);
                }
            });
        }
        return OK;
    }

    public synchronized void removeUpdates(TencentLocationListener listener) {
        LocationListener bridge = registered.remove(listener);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (bridge != null && manager != null) {
            manager.removeUpdates(bridge);
        }
    }

    /** One Android fix seen as a TencentLocation. */
    private static final class Fix implements TencentLocation {
        private final Location location;
        private final int coordinateType;

        Fix(Location location, int coordinateType) {
            this.location = location;
            this.coordinateType = coordinateType;
        }

        private String extra(String key) {
            Bundle extras = location.getExtras();
            String value = extras != null ? extras.getString(key) : null;
            return value != null ? value : "";
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public float getSpeed() {
            return location.getSpeed();
        }

        @Override
        public double getDirection() {
            // This is the bearing of travel from the fix, or 0 without one. The SDK instead gives
            // the device's heading from its orientation sensor when the request allows direction.
            return location.hasBearing() ? location.getBearing() : 0.0;
        }

        @Override
        public String getNation() {
            return extra("nation");
        }

        @Override
        public String getCity() {
            return extra("city");
        }

        @Override
        public String getCityCode() {
            return extra("cityCode");
        }

        @Override
        public int getCoordinateType() {
            return coordinateType;
        }
    }
}
