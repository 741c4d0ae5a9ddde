/*
 * Holds one shop row for the car owner together with that owner's current repair order at the
 * shop. Every field is a string except the local rating myStar. Shop and order data share one
 * object, so a row with no order still carries the shop fields, while serviceId and cost stay
 * null.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 车主端快修列表的一行：一家修理店，以及当前用户在该店的进行中的快修单。
 * servicestatus is "" when the user has no active order with this shop, never null.
 */
public class QuickRepairCarOwnerMode extends BaseLibraryModel {
    private String id;//修理店id
    private String name;//店名
    private String address;//地址
    private String pic;//图片
    private String contactPhone;//联系电话
    /**
     * A string, so sorting by distance needs numeric parsing; as text "10" sorts before "9".
     */
    private String distance;//距离（公里）
    private String starsNumber;//评价次数
    /**
     * Both totals are strings; a caller that computes the average divides total by count and must
     * handle a count of "0" first.
     */
    private String totalStars;//星星总数
    private String serviceId;//快修单id
    /**
     * Starts as an empty string, so equals checks work before any value is set. setServicestatus
     * does not guard against null, so the empty default holds only while no null is passed in.
     */
    private String servicestatus = "";//快修单状态
    private String cost;//金额
    /**
     * A float with a default of 0, so an unrated row reads 0.0; unlike the other fields, it is not
     * a string.
     */
    private float myStar;//用户在本机选择的评价星数，不来自服务器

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServicestatus() {
        return servicestatus;
    }

    public void setServicestatus(String servicestatus) {
        this.servicestatus = servicestatus;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public float getMyStar() {
        return myStar;
    }

    public void setMyStar(float myStar) {
        this.myStar = myStar;
    }
}
