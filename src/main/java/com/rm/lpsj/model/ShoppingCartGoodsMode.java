/*
 * Holds one cart item and its selection flag, and getMoney works out the item's subtotal from the
 * string price and amount. selected is a plain boolean that is false until set.
 */
package com.rm.lpsj.model;

import android.text.TextUtils;

import com.dradabex.baselibrary.base.BaseLibraryModel;
import com.dradabex.baselibrary.control.ArithmeticUtils;

/**
 * 购物车里的一个商品
 */
public class ShoppingCartGoodsMode extends BaseLibraryModel {
    private String id;//购物车商品id
    private String productId;//商品id
    private String productName;//商品名称
    private String price;//单价
    private String amount;//数量
    private String expressCost;//快递费用
    private String image;//商品图片地址
    private boolean selected;//是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 单价 × 数量，保留两位小数；单价或数量为空时为0
     */
    public double getMoney() {
        // TextUtils.isEmpty is true for both null and "", so an item missing either value returns
        // 0 instead of throwing.
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(amount)) {
            return 0;
        }
        // Double.valueOf throws NumberFormatException on text that is not a number; otherwise a
        // price of "12.5" and an amount of "3" give 37.5.
        return ArithmeticUtils.mul(Double.valueOf(price), Double.valueOf(amount), 2);
    }
}
