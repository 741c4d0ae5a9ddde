/*
 * Holds the four string fields used for a product in a list, a subset of the detail model's
 * fields, with no brief, pictures or shipping cost.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 商品列表里的一个商品
 */
public class ProductMode extends BaseLibraryModel {
    private String id;//商品id
    private String productName;//商品名称
    private String price;//单价
    private String image;//商品图片地址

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
