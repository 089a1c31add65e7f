/*
 * Immutable purchase request passed from the game into the SDK: an amount, a callback string and
 * the game's order id.
 */
package com.soldetix.init.bean;

/**
 * 商品对象，amount 为金额（元）
 */
public class PurchaseBean {
    /**
     * In yuan. InitTest expects a purchase of 6 to be sent as amt "60".
     */
    private int amount;
    private String callback;
    private String orderId;

    public PurchaseBean(int amount, String callback, String orderId) {
        this.amount = amount;
        this.callback = callback;
        this.orderId = orderId;
    }

    public int getAmount() {
        return amount;
    }

    public String getCallback() {
        return callback;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "PurchaseBean{amount=" + amount + ", callback=" + callback + ", orderId=" + orderId + "}";
    }
}
