/*
 * Mutable area record; Lombok @Data generates getters, setters, equals, hashCode and toString for
 * its six fields.
 */
package com.calvavia.driver.incheon.dto;

import lombok.Data;

@Data
public class AreaDto {
    private byte seq = 0;
    private int wid = 0;
    private int id = 0;
    private String name = "";
    private double dx = 0;
    private double dy = 0;

    /**
     * Resets every field to the value of its initializer.
     */
    public void clear() {
        seq = 0;
        wid = 0;
        id = 0;
        name = "";
        dx = 0;
        dy = 0;
    }
}
