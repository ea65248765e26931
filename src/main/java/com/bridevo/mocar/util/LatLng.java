/*
 * An immutable latitude and longitude pair that can travel in a Parcel. writeToParcel writes
 * latitude and then longitude, and the Parcel constructor reads them back in that same order, so
 * the two must change together. toString gives "lat,lng" with no space.
 */
package com.bridevo.mocar.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A latitude and longitude pair, as used by the search web service classes.
 */
public class LatLng implements Parcelable {
    public final double latitude;
    public final double longitude;

    public LatLng(double lat, double lng) {
        this.latitude = lat;
        this.longitude = lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected LatLng(Parcel in) {
        // Java evaluates arguments left to right, so the first double read becomes the latitude.
        this(in.readDouble(), in.readDouble());
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public String toString() {
        // Example: 31.2 and 121.5 print as 31.2,121.5.
        return latitude + "," + longitude;
    }
}
