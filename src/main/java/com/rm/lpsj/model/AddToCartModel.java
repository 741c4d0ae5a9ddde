/*
 * Holds the add-to-cart result, which is only the cart's goods count, kept as a String that
 * callers must parse before any arithmetic.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 加入购物车的结果
 */
public class AddToCartModel extends BaseLibraryModel {
    private String goodsNum;//购物车里的商品数量

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }
}
