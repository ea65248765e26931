/*
 * Carries a POI search outcome: an error code kept by the base class and a list of PoiInfo
 * entries. Only the list is written to a Parcel and read back from it.
 */
package com.bridevo.mocar.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PoiResult extends BaseSearchResult implements Parcelable {
    /**
     * poi结果列表
     */
    private List<PoiInfo> mArrayPoiInfo;

    public List<PoiInfo> getAllPoi() {
        return mArrayPoiInfo;
    }

    public void setPoiInfo(List<PoiInfo> arrayPoiInfo) {
        this.mArrayPoiInfo = arrayPoiInfo;
    }

    public PoiResult(ERRORNO errno) {
        super(errno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker, and createTypedArrayList then returns
        // null, so a null list stays null in the copy.
        dest.writeTypedList(this.mArrayPoiInfo);
    }

    /**
     * Rebuilds the list with PoiInfo.CREATOR, and the error code does not come back from the
     * parcel.
     */
    protected PoiResult(Parcel in) {
        this.mArrayPoiInfo = in.createTypedArrayList(PoiInfo.CREATOR);
    }

    public static final Creator<PoiResult> CREATOR = new Creator<PoiResult>() {
        @Override
        public PoiResult createFromParcel(Parcel source) {
            return new PoiResult(source);
        }

        @Override
        public PoiResult[] newArray(int size) {
            return new PoiResult[size];
        }
    };
}
