/*
 * Plain holder for one address entry: five string fields, each with a getter and a setter and no
 * logic. Every value, including the default flag, stays exactly the string it is given.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * One delivery address of the user. isDefault is "1" for the default address.
 */
public class AddressMode extends BaseLibraryModel {
    private String id;
    private String consignee;
    private String consigneePhone;
    private String consigneeAddress;
    /**
     * A String rather than a boolean, so a check must compare its text and allow for null while it
     * is unset.
     */
    private String isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
