/*
 * Carries one goods id, set only by the constructor and read back unchanged through getGoodsId.
 */
package com.rm.lpsj.event;

/**
 * 商品已下架或被删除，goodsId 为该商品的id
 */

public class ProductDeletedEvent {
    private String goodsId;

    public ProductDeletedEvent(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
