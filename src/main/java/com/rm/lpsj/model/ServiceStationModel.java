/*
 * Holds one station entry with plain accessors and no logic, leaving every conversion to the
 * caller, from the coordinates to the average rating.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * One station of serviceStation/findServiceStationList(NotLogin). Every field is a string; the
 * coordinates are decimal strings ("" = no marker), distance is in km, and the average rating is
 * totalStars / starsNumber.
 */
public class ServiceStationModel extends BaseLibraryModel {
    private String id;//站点id
    private String name;//名称
    private String address;//地址
    /**
     * Check this before showing a call action; TextUtils.isEmpty catches both null and the empty
     * string.
     */
    private String contactPhone;//联系电话，空串时不显示拨打
    private String latitude;//纬度
    /**
     * Parse with Double.parseDouble only after checking for empty, because an empty string throws
     * NumberFormatException.
     */
    private String longitude;//经度
    private String distance;//距离（公里）
    private String pic;//图片URL
    private String starsNumber;//评价次数
    /**
     * For the average, divide as doubles: a totalStars of "23" and a starsNumber of "5" give 4.6.
     * A starsNumber of "0" gives Infinity, or NaN when the total is also 0, so test the count
     * first.
     */
    private String totalStars;//评价星数总和

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getStarsNumber() {
        return starsNumber;
    }

    public void setStarsNumber(String starsNumber) {
        this.starsNumber = starsNumber;
    }

    public String getTotalStars() {
        return totalStars;
    }

    public void setTotalStars(String totalStars) {
        this.totalStars = totalStars;
    }
}
