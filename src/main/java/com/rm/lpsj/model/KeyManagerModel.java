/*
 * Plain holder for a key's id, name and type, all strings with plain getters and setters.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * 钥匙，type：1蓝牙锁 2GPS锁 3机械锁
 */
public class KeyManagerModel extends BaseLibraryModel {
    private String id;
    private String name;//钥匙名称
    /**
     * The type codes are strings, so compare them with equals against "1", "2" or "3", not as
     * ints.
     */
    private String type;//钥匙类型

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
