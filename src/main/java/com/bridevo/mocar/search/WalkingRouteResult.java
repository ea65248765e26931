/*
 * Holds the outcome of a walking route search: distance, duration, the path points, start and end
 * points, their coordinate type and the error code kept by the base class. All of these are
 * written to a Parcel and restored by the Parcel constructor, so a result can be passed through an
 * Intent or Bundle with its values intact.
 */
package com.bridevo.mocar.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.LatLng;

import java.util.List;

public class WalkingRouteResult extends BaseSearchResult implements Parcelable {
    /**
     * 距离
     */
    private int distance;

    /**
     * 用时
     */
    private int duration;

    /**
     * 路线经过的点的集合
     */
    private List<LatLng> paths;

    /**
     * 起点
     */
    private LatLng startPos;

    /**
     * 终点
     */
    private LatLng targetPos;

    /**
     * 坐标类型
     */
    private CoordType type;

    /**
     * 获取坐标类型
     */
    public CoordType getType() {
        return type;
    }

    /**
     * 设置坐标类型
     * @param type
     */
    public void setType(CoordType type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }

    public LatLng getStartPos() {
        return startPos;
    }

    public void setStartPos(LatLng startPos) {
        this.startPos = startPos;
    }

    public LatLng getTargetPos() {
        return targetPos;
    }

    public void setTargetPos(LatLng targetPos) {
        this.targetPos = targetPos;
    }

    public List<LatLng> getPaths() {
        return paths;
    }

    public void setPaths(List<LatLng> paths) {
        this.paths = paths;
    }

    public WalkingRouteResult() {
        super();
    }

    /**
     * Builds a result that holds only an error code, while the route fields stay 0 or null.
     */
    public WalkingRouteResult(ERRORNO errno) {
        super(errno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(this.distance);
        dest.writeInt(this.duration);
        // writeTypedList writes each LatLng without its class name, and it writes a null list as a
        // marker that is read back as null.
        dest.writeTypedList(this.paths);
        // writeParcelable adds the class name, which is why the read side passes LatLng's class
        // loader.
        dest.writeParcelable(this.startPos, flags);
        dest.writeParcelable(this.targetPos, flags);
        // The ordinal encoding ties parcels to the current CoordType and ERRORNO constant order.
        // -1 stands for null.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // Error code from the base class, so the rebuilt object reports the same ERRORNO through
        // getError.
        dest.writeInt(getError() == null ? -1 : getError().ordinal());
    }

    /**
     * Does not use the error-code constructor; setError at the end restores the error code
     * instead.
     */
    protected WalkingRouteResult(Parcel in) {
        // Reads the fields in the order writeToParcel writes them.
        this.distance = in.readInt();
        this.duration = in.readInt();
        // Must use LatLng.CREATOR to match writeTypedList, which stores no class name.
        this.paths = in.createTypedArrayList(LatLng.CREATOR);
        this.startPos = in.readParcelable(LatLng.class.getClassLoader());
        this.targetPos = in.readParcelable(LatLng.class.getClassLoader());
        int tmpType = in.readInt();
        // For example, -1 gives null, 0 gives the first CoordType constant, and a value past the
        // last constant throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : CoordType.values()[tmpType];
        int tmpError = in.readInt();
        // Decodes the same way: 0 becomes ERRORNO.NO_ERROR and 2 becomes ERRORNO.NETWORK_TIME_OUT.
        setError(tmpError == -1 ? null : ERRORNO.values()[tmpError]);
    }

    /**
     * Lets Parcel and Bundle recreate instances through the Parcel constructor, and newArray only
     * allocates an empty array.
     */
    public static final Creator<WalkingRouteResult> CREATOR = new Creator<WalkingRouteResult>() {
        @Override
        public WalkingRouteResult createFromParcel(Parcel source) {
            return new WalkingRouteResult(source);
        }

        @Override
        public WalkingRouteResult[] newArray(int size) {
            return new WalkingRouteResult[size];
        }
    };
}
