/*
 * A ParseException subtype with no constructor of its own, so only the no-argument form exists.
 */
package com.midaza.ring.ble.protocol;

public class InvalidMagicException extends ParseException {
    private static final long serialVersionUID = 5579696007117953754L;

}
