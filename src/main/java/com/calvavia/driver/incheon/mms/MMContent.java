package com.calvavia.driver.incheon.mms;

/**
 * One part of a multipart message: its bytes, Content-ID and content type.
 */
public class MMContent {
    byte[] content = new byte[0];
    String contentId = "";
    String type = "";

    public void setContent(byte[] buf, int offset, int length) {
        content = new byte[length];
        System.arraycopy(buf, offset, content, 0, length);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
