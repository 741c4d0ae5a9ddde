/*
 * Carries one int count that is fixed once the event is built.
 */
package com.rm.lpsj.event;

/**
 * 刷新购物车数量，cartNumber 为0时重新从服务端获取
 */

public class RushCartNumberEvent {
    private int cartNumber;

    /**
     * Leaves cartNumber at the int default of 0, so getCartNumber returns 0 for events built this
     * way.
     */
    public RushCartNumberEvent() {
    }

    public RushCartNumberEvent(int cartNumber) {
        this.cartNumber = cartNumber;
    }

    public int getCartNumber() {
        return cartNumber;
    }
}
