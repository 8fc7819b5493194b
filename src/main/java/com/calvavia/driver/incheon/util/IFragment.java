/*
 * Implemented by Waits, which returns 85 from getType and rebinds its views on refreshData.
 */
package com.calvavia.driver.incheon.util;

public interface IFragment {
    byte getType();

    void refreshData(byte type);
}
