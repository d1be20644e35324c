/*
 * The base checked exception for the ring protocol code, which ParseException extends; it only
 * carries an optional message.
 */
package com.midaza.ring.ble.protocol;

public class RingException extends Exception {

    private static final long serialVersionUID = -6998637131283554562L;

    public RingException() {
    }

    public RingException(String detailMessage) {
        super(detailMessage);
    }
}
