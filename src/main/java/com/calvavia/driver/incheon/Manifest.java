/*
 * Holds one permission-name string constant, grouped under a nested permission class.
 */
package com.calvavia.driver.incheon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvavia.driver.incheon.permission.C2D_MESSAGE";
    }
}
