/*
 * Interface with one method, treat, which takes and returns nothing.
 */
package com.calvavia.driver.incheon.util;

public interface ITreaters {
    void treat();
}
