/*
 * Holds one category's id and name as strings, each with a plain getter and setter and no other
 * behaviour.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 商品分类
 */
public class ProductCategoryMode extends BaseLibraryModel {
    private String id;//分类id
    private String name;//分类名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
