/*
 * Interface with one method, stops, which takes and returns nothing.
 */
package com.calvavia.driver.incheon.util;

public interface ICommon {
    void stops();
}
