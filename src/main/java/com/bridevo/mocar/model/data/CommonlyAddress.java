/*
 * Serializable location record. Gson maps its fields to the JSON keys lat, lng, content, position
 * and title. The class is marked deprecated.
 */
package com.bridevo.mocar.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 位置数据
 */
@Deprecated
public class CommonlyAddress implements Serializable {
    /**纬度*/
    @SerializedName("lat")
    public double lat;
    /**经度*/
    @SerializedName("lng")
    public double lng;
    /**位置信息*/
    @SerializedName("content")
    public  String content;
    /**位置类型*/
    @SerializedName("position")
    public int position;
    /**位置标题*/
    @SerializedName("title")
    public String title;

    public CommonlyAddress(double lat, double lng, String content, int position, String title) {
        this.lat = lat;
        this.lng = lng;
        this.content = content;
        this.position = position;
        this.title = title;
    }

    /**
     * Sets only title and content. lat, lng and position keep their default of 0.
     */
    public CommonlyAddress(String title, String content) {
        super();
        this.content = content;
        this.title = title;
    }
}
