/*
 * Holds one product's details: scalar fields as strings, plus two picture lists of the same model
 * type, one for the top carousel and one for the body. goodsCount travels with the object but is
 * filled in locally, so it stays null until a caller sets it.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

import java.util.List;

/**
 * 商品详情
 */
public class ProductDetailMode extends BaseLibraryModel {
    private String id;//商品id
    private String productName;//商品名称
    private String price;//单价
    private String image;//商品图片地址
    private String brief;//简介
    private String expressCost;//快递费用
    /**
     * Kept as a string like the other numbers, so it must be parsed before it is used as a
     * quantity.
     */
    private String goodsCount;//选择的购买数量，服务端不下发
    /**
     * Both picture lists may be null until set, and their getters return the stored list itself,
     * not a copy.
     */
    private List<BannerModel> bannerPicList;//顶部轮播图
    private List<BannerModel> briefPicList;//详情图片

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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(String goodsCount) {
        this.goodsCount = goodsCount;
    }

    public List<BannerModel> getBannerPicList() {
        return bannerPicList;
    }

    public void setBannerPicList(List<BannerModel> bannerPicList) {
        this.bannerPicList = bannerPicList;
    }

    public List<BannerModel> getBriefPicList() {
        return briefPicList;
    }

    public void setBriefPicList(List<BannerModel> briefPicList) {
        this.briefPicList = briefPicList;
    }
}
