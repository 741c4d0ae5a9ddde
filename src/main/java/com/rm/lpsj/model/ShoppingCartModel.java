/*
 * Serializable order record holding the order id, status, code, string amounts and the list of
 * goods in the order.
 */
package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

import java.util.List;

public class ShoppingCartModel extends BaseLibraryModel{
    private String id;
    /**
     * Kept as a plain string; this class defines no status values.
     */
    private String orderStatus;

    /**
     * All amounts are kept as the strings received; no arithmetic or formatting happens here.
     */
    private String actualPayment;//实际支付金额
    private String expressCost;//快递费用
    private String repaymentAmount;//基金支付金额

    private String orderCode;//订单号
    /**
     * Null until set. The getter returns this same list object, so callers that change it change
     * the model.
     */
    private List<ShoppingCartGoodsMode> orderGoodsList;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getExpressCost() {
        return expressCost;
    }

    public void setExpressCost(String expressCost) {
        this.expressCost = expressCost;
    }

    public String getRepaymentAmount() {
        return repaymentAmount;
    }

    public void setRepaymentAmount(String repaymentAmount) {
        this.repaymentAmount = repaymentAmount;
    }

    /**
     * Callers must handle null, since nothing here initialises the list.
     */
    public List<ShoppingCartGoodsMode> getOrderGoodsList() {
        return orderGoodsList;
    }

    public void setOrderGoodsList(List<ShoppingCartGoodsMode> orderGoodsList) {
        this.orderGoodsList = orderGoodsList;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }


}
