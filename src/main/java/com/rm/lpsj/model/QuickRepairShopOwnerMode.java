/*
 * Holds one repair order as the shop sees it: the order's id and status, plus the car owner's
 * name, phone, picture, coordinates and distance. All are strings with plain accessors.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 修理店端快修列表的一行：一个快修单。Serializable, it is passed to the detail fragment.
 * status is never null.
 */
public class QuickRepairShopOwnerMode extends BaseLibraryModel {
    private String id;//快修单id
    /**
     * Starts as an empty string, but setStatus accepts any value including null, so the non-null
     * default lasts only until something else is set.
     */
    private String status = "";//状态
    private String userName;//车主名
    private String userPhone;//车主电话
    private String pic;//车主头像
    /**
     * Latitude and longitude are strings that are null until set, so parse them to double only
     * after checking they are present.
     */
    private String userLatitude;//车主纬度
    private String userLongitude;//车主经度
    /**
     * Text like the coordinates, so compare distances as numbers after parsing, not as strings.
     */
    private String distance;//距离（公里）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUserLatitude() {
        return userLatitude;
    }

    public void setUserLatitude(String userLatitude) {
        this.userLatitude = userLatitude;
    }

    public String getUserLongitude() {
        return userLongitude;
    }

    public void setUserLongitude(String userLongitude) {
        this.userLongitude = userLongitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
