package com.qihoo.gamecenter.sdk.pay;

import android.content.Intent;

/**
 * Holds the order a payment left open while the user recharges 360 coins for it: committed
 * before the recharge starts, cleared once the payment answers.
 */
public class PayOrderBuilder {

    public static class OrderBuilder {

        private static Intent current;

        private final Intent order;

        public OrderBuilder(Intent payIntent) {
            this.order = new Intent(payIntent);
        }

        /** Keeps this order as the open one. */
        public void commit() {
            current = order;
        }

        /** The open order's intent, or null. */
        public static Intent getCurrent() {
            return current;
        }

        public static void clear() {
            current = null;
        }
    }
}
