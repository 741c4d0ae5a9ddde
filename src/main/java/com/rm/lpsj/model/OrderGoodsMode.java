/*
 * Holds one line of an order: six strings, each with a getter and a setter and no logic.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 订单里的一个商品
 */
public class OrderGoodsMode extends BaseLibraryModel {
    private String id;//订单商品id，退款用
    private String productName;//商品名称
    private String price;//单价
    /**
     * Price and amount are both strings, and unlike the cart item class nothing here multiplies
     * them, so the caller must work out a line total.
     */
    private String amount;//数量
    private String image;//商品图片地址
    /**
     * Compare as strings. 0 means in progress, so numeric order of the codes does not follow the
     * order of the refund steps.
     */
    private String status;//退款状态：1未退款 0退款中 2已退款

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
