/*
 * Sends one PDU per call. send opens a connection to the URL given through setMMSCURL, either
 * directly or through the HTTP proxy at proxy:port when httpMode is true. It posts the bytes as
 * application/vnd.wap.mms-message and returns the HTTP status wrapped in an MMResponse. Connection
 * failures and timeouts surface as exceptions.
 */
package com.calvavia.driver.incheon.mms;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * Posts an encoded PDU to the MMSC over HTTP, through the carrier's proxy when httpMode asks.
 */
public class MMSender {
    private String mmscUrl = "";

    public void setMMSCURL(String mmscUrl) {
        this.mmscUrl = mmscUrl;
    }

    public MMResponse send(byte[] data, boolean httpMode, String proxy, int port) throws Exception {
        URL url = new URL(mmscUrl);
        HttpURLConnection conn = (HttpURLConnection) (httpMode
                ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, port)))
                : url.openConnection());
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
            // Fixed-length streaming sends the body unbuffered with its length announced, so the
            // bytes written must be exactly data.length.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            return new MMResponse(conn.getResponseCode());
        } finally {
            conn.disconnect();
        }
    }
}
