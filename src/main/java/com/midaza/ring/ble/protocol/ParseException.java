/*
 * A checked exception thrown by the model parsers for malformed bytes; it only forwards an
 * optional message.
 */
package com.midaza.ring.ble.protocol;

public class ParseException extends RingException {
    private static final long serialVersionUID = 3252215739558297081L;

    public ParseException() {
    }

    public ParseException(String detailMessage) {
        super(detailMessage);
    }
}
