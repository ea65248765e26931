/*
 * Holds one keyword suggestion: the matched key, address, location, coordinate type, uid and an
 * attribution string, in public fields that also have getters and setters. It is Parcelable:
 * writeToParcel and the Parcel constructor move all six fields in one fixed order, with the enum
 * stored as an integer code.
 */
package com.bridevo.mocar.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridevo.mocar.util.CoordType;
import com.bridevo.mocar.util.LatLng;

/**
 * 建议查询结果类
 */
public class SuggestionInfo implements Parcelable {
    /**
     * Sug的关键字
     */
    public String key;

    /**
     * 建议结果地址信息
     */
    public String address;

    /**
     * 建议结果坐标
     */
    public LatLng pt;

    /**
     * 建议结果坐标类型
     */
    public CoordType type;

    /**
     * 建议POI查询的uid
     */
    public String uid;

    public String attribution;


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * getLocation and setLocation read and write the field pt.
     */
    public LatLng getLocation() {
        return pt;
    }

    public void setLocation(LatLng pt) {
        this.pt = pt;
    }

    public CoordType getType() {
        return type;
    }

    public void setType(CoordType type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    /**
     * Static accessor that returns the same object as the CREATOR field.
     */
    public static Parcelable.Creator<SuggestionInfo> getCREATOR() {
        return CREATOR;
    }

    public SuggestionInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.address);
        // writeParcelable also records the class name, so the read side needs a class loader that
        // can find LatLng.
        dest.writeParcelable(this.pt, flags);
        // Writes -1 for a null type and the ordinal otherwise; a value of 2 is read back as
        // CoordType.values()[2], so reordering CoordType's constants changes what existing parcels
        // decode to.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.uid);
        dest.writeString(this.attribution);
    }

    /**
     * Reads key, address, pt, type, uid and attribution in writeToParcel's order; any mismatch
     * would shift every later value.
     */
    protected SuggestionInfo(Parcel in) {
        this.key = in.readString();
        this.address = in.readString();
        // Uses LatLng's class loader to resolve the class name that writeParcelable stored.
        this.pt = in.readParcelable(LatLng.class.getClassLoader());
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CoordType.values()[tmpType];
        this.uid = in.readString();
        this.attribution = in.readString();
    }

    public static final Creator<SuggestionInfo> CREATOR = new Creator<SuggestionInfo>() {
        @Override
        public SuggestionInfo createFromParcel(Parcel source) {
            return new SuggestionInfo(source);
        }

        @Override
        public SuggestionInfo[] newArray(int size) {
            return new SuggestionInfo[size];
        }
    };
}
