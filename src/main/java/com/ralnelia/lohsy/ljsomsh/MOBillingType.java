/*
 * Lists payment channels, each carrying the string that getMOBillingType returns.
 */
package com.ralnelia.lohsy.ljsomsh;

public enum MOBillingType {

    Paypal("paypal"),
    Mol("mol"),
    webpay("mol"),
    Mycard("mycard");

    private final String billingType;

    private MOBillingType(String _type) {
        this.billingType = _type;
    }

    public String getMOBillingType() {
        return this.billingType;
    }
}
