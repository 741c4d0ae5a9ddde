/*
 * Holds one picture address in picDic, stored as given with no validation or prefixing.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 一张图片（轮播图或商品详情图）
 */
public class BannerModel extends BaseLibraryModel {
    private String picDic;//图片地址

    public String getPicDic() {
        return picDic;
    }

    public void setPicDic(String picDic) {
        this.picDic = picDic;
    }
}
