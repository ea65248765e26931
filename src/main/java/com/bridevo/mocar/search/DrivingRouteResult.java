/*
 * Holds the outcome of a driving route search: distance, duration, path points, start and end
 * points, their coordinate type, the native route object and an error code kept by the base class.
 * Setters store the references they are given and getters return them. Only duration and the
 * coordinate type are written to a Parcel, so an object rebuilt through CREATOR holds just those
 * two values.
 */
package com.bridevo.mocar.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.LatLng;

import java.util.List;

/**
 * 驾车路线规划结果
 *
 */
public class DrivingRouteResult extends BaseSearchResult implements Parcelable {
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
     * 保存原生的路线
     */
    private Object sourceRoute;

    /**
     * 设置坐标类型
     * @param type
     */
    public void setType(CoordType type) {
        this.type = type;
    }

    public CoordType getType() {
        return type;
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

    public DrivingRouteResult() {
        super();
    }

    /**
     * Builds a result that carries only an error code, which is handed to the base class, while
     * the route fields stay 0 or null.
     */
    public DrivingRouteResult(ERRORNO errno) {
        super(errno);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.duration);
        // Writes -1 for a null type and the enum ordinal otherwise, so the parcel depends on the
        // order of CoordType's constants.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    /**
     * Reads duration and then the type code, in the order writeToParcel wrote them; every other
     * field keeps its default of 0 or null.
     */
    protected DrivingRouteResult(Parcel in) {
        this.duration = in.readInt();
        int tmpType = in.readInt();
        // For example, -1 gives null and 0 gives the first CoordType constant.
        this.type = tmpType == -1 ? null : CoordType.values()[tmpType];
    }

    public static final Creator<DrivingRouteResult> CREATOR = new Creator<DrivingRouteResult>() {
        @Override
        public DrivingRouteResult createFromParcel(Parcel source) {
            return new DrivingRouteResult(source);
        }

        @Override
        public DrivingRouteResult[] newArray(int size) {
            return new DrivingRouteResult[size];
        }
    };

    /**
     * Stored as an untyped Object, so a reader must cast it back to whatever type was put in.
     */
    public void setSourceRoute(Object sourceRoute) {
        this.sourceRoute = sourceRoute;
    }

    public Object getSourceRoute() {
        return sourceRoute;
    }
}
