/*
 * Holds one past repair record for the shop: the car owner's picture, name and phone, the record's
 * time, status and cost, and the rating given. Everything is a string except stars, a float that
 * is 0 until set.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 修理店的快修记录。
 */
public class RecordInfoListForSellerMode extends BaseLibraryModel {
    private String id;//快修单id
    private String pic;//车主头像
    private String name;//车主名
    private String userPhone;//车主电话
    /**
     * Milliseconds since the epoch, stored as text, so parse it to long before formatting a date.
     */
    private String serviceTime;//服务时间（毫秒）
    private String status;//状态
    private String cost;//金额
    /**
     * A float, unlike the string rating totals held in the buyer-side record.
     */
    private float stars;//评价星数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public float getStars() {
        return stars;
    }

    public void setStars(float stars) {
        this.stars = stars;
    }
}
