package com.melrelix.easyfinder.payment.base;

class PaymentPlaceholder {
    PaymentPlaceholder() {
        super();
    }
}
