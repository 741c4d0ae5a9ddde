/*
 * Plain holder for one order: fifteen string fields for codes, statuses, consignee, times and
 * money, plus the list of goods in the order. Each accessor only reads or writes its own field,
 * with no parsing or checks. Statuses, timestamps and amounts therefore stay strings that callers
 * must interpret and convert themselves.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

import java.util.List;

/**
 * 订单详情，修改订单状态后也作为EventBus事件发送
 */
public class OrderDetailMode extends BaseLibraryModel {
    private String id;//订单id
    private String orderCode;//订单号
    /**
     * Separate from payStatus; the two are read and written independently, and neither is derived
     * from the other.
     */
    private String orderStatus;//订单状态
    private String payStatus;//支付状态
    private String consignee;//收货人
    private String consigneePhone;//收货人电话
    private String consigneeAddress;//收货地址
    private String createTime;//下单时间
    /**
     * Has no default, so it is null until set and display code must handle that case.
     */
    private String payTime;//付款时间
    private String sendTime;//发货时间
    private String totalPrice;//订单总额
    /**
     * Stored apart from totalPrice and expressCost; nothing here derives one from the others, so
     * all three must be set separately.
     */
    private String actualPayment;//实际支付金额
    private String expressCost;//快递费用
    /**
     * The accessors keep this spelling as getExpressConpany and setExpressConpany, so callers must
     * use the names as written.
     */
    private String expressConpany;//快递公司
    private String expressNumber;//快递单号
    /**
     * Null until set; getOrderGoodsList returns this very list, not a copy, so changes made
     * through it change the order.
     */
    private List<OrderGoodsMode> orderGoodsList;//订单商品

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getExpressConpany() {
        return expressConpany;
    }

    public void setExpressConpany(String expressConpany) {
        this.expressConpany = expressConpany;
    }

    public String getExpressNumber() {
        return expressNumber;
    }

    public void setExpressNumber(String expressNumber) {
        this.expressNumber = expressNumber;
    }

    public List<OrderGoodsMode> getOrderGoodsList() {
        return orderGoodsList;
    }

    public void setOrderGoodsList(List<OrderGoodsMode> orderGoodsList) {
        // Stores the caller's list by reference, so later changes to that list show up here.
        this.orderGoodsList = orderGoodsList;
    }
}
