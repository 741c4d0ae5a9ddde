/*
 * Holds one past repair record for the car owner. It has the shop's picture, name, address and
 * rating totals, and the record's time, status and cost. It also has this user's own star rating.
 * All fields are strings except stars, a float that defaults to 0.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 车主的快修记录。
 */
public class RecordInfoListForBuyerMode extends BaseLibraryModel {
    private String id;//快修单id
    private String pic;//修理店图片
    private String name;//店名
    private String address;//地址
    /**
     * Milliseconds held as a string: pass the value through Long.parseLong before building a date;
     * a null or empty value throws NumberFormatException.
     */
    private String serviceTime;//服务时间（毫秒）
    private String status;//状态
    /**
     * Only the exact string "1" enables the quick re-report; writing "1".equals(value) also
     * handles null.
     */
    private String isQuickService;//"1" 可再次快速报修
    private String cost;//金额
    /**
     * The user's own rating for this record, kept apart from the shop-wide totals below.
     */
    private float stars;//用户的评价星数
    private String shopStarsNumber;//修理店评价次数
    /**
     * These are shop-wide totals: the average is total over count, so "18" over "4" gives 4.5, and
     * a count of "0" must be checked before dividing.
     */
    private String shopTotalStars;//修理店星星总数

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getIsQuickService() {
        return isQuickService;
    }

    public void setIsQuickService(String isQuickService) {
        this.isQuickService = isQuickService;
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

    public String getShopStarsNumber() {
        return shopStarsNumber;
    }

    public void setShopStarsNumber(String shopStarsNumber) {
        this.shopStarsNumber = shopStarsNumber;
    }

    public String getShopTotalStars() {
        return shopTotalStars;
    }

    public void setShopTotalStars(String shopTotalStars) {
        this.shopTotalStars = shopTotalStars;
    }
}
