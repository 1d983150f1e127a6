/*
 * Receives the outcome of a payment, or null when none was obtained.
 */
package com.welnelin.vendor.payment;

public interface PaymentResultListener {
    void onPaymentResult(PayResult result);
}
