/*
 * One callback, onResult, that hands over a result of any type as an Object.
 */
package com.calvavia.driver.incheon.util;

public interface ResultListener {
    void onResult(Object result);
}
