package com.bridevo.mocar.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.LatLng;

/**
 * 一个POI的信息
 */
public class PoiInfo implements Parcelable {
    private String name;
    private String uid;
    private String address;
    private String phoneNum;
    private String city;
    private LatLng location;
    private CoordType type;

    public PoiInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public CoordType getType() {
        return type;
    }

    public void setType(CoordType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.uid);
        dest.writeString(this.address);
        dest.writeString(this.phoneNum);
        dest.writeString(this.city);
        dest.writeParcelable(this.location, flags);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    protected PoiInfo(Parcel in) {
        this.name = in.readString();
        this.uid = in.readString();
        this.address = in.readString();
        this.phoneNum = in.readString();
        this.city = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CoordType.values()[tmpType];
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel source) {
            return new PoiInfo(source);
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
