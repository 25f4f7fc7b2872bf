package com.zentero.qcoinpay.json.models;

/**
 * What the game hands the pay screen for one order: the order token and the key (16 characters
 * of AES key, then its IV) that signs and encrypts the requests.
 */
public class PayCredentials {
    public String token;
    public String secKey;

    public PayCredentials(String token, String secKey) {
        this.token = token;
        this.secKey = secKey;
    }
}
