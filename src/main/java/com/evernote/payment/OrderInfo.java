/*
 * Holds one order's id, amounts, period, recurring flag and a name in Chinese and English as a
 * mutable value object. Amounts stay strings, so no parsing or rounding happens here. Setters are
 * package-private except setOrderDebit, so code in this package fills it in.
 */
package com.evernote.payment;

import java.io.Serializable;

class OrderInfo implements Serializable {

    /**
     * LocalizedName is an inner, non-static class, so each instance keeps a reference to its
     * OrderInfo. Serializing it works because OrderInfo is Serializable too.
     */
    class LocalizedName implements Serializable {

        public String getCn() {
            return cn;
        }

        public String getEn() {
            return en;
        }

        private String cn;
        private String en;


        public void setCn(String cn) {
            this.cn = cn;
        }

        public void setEn(String en) {
            this.en = en;
        }
    }

    public boolean getIsRecurring() {
        return isRecurring;
    }

    public LocalizedName getName() {
        return name;
    }

    public String getOrderDebit() {
        return orderDebit;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTotal() {
        return orderTotal;
    }

    public String getPeriod() {
        return period;
    }

    public String getSaved() {
        return saved;
    }

    void setIsRecurring(boolean isRecurring) {
        this.isRecurring = isRecurring;
    }

    /**
     * Creates the name holder on the first call and reuses it afterwards, overwriting both
     * languages each time.
     */
    void setName(String cn, String en) {
        if (name == null) {
            name = new LocalizedName();
        }
        name.setCn(cn);
        name.setEn(en);
    }

    public void setOrderDebit(String betweenFix) {
        this.orderDebit = betweenFix;
    }

    void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    void setOrderTotal(String orderTotal) {
        this.orderTotal = orderTotal;
    }

    void setPeriod(String period) {
        this.period = period;
    }

    void setSaved(String discount) {
        this.saved = discount;
    }

    private boolean isRecurring;
    private LocalizedName name;
    private String orderDebit;
    private String orderId;
    private String orderTotal;
    private String period;
    private String saved;
}
