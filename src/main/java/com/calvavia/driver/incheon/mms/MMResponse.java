package com.calvavia.driver.incheon.mms;

/**
 * What the MMSC answered to a posted PDU.
 */
public class MMResponse {
    private final int responseCode;

    MMResponse(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
