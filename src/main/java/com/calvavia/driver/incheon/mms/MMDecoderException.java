/*
 * Checked exception that carries only a message string.
 */
package com.calvavia.driver.incheon.mms;

public class MMDecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public MMDecoderException(String string) {
        super(string);
    }
}
