/*
 * Holds what MMEncoder writes. The setters only store values, and MMEncoder reads the
 * package-private fields directly, so the setters impose no checks and no call order. Strings and
 * lists start empty. The date starts null, which makes the encoder leave out the Date header. The
 * byte fields start at 0 and are written exactly as they stand.
 */
package com.calvavia.driver.incheon.mms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The headers and parts of an MMS message; MMEncoder writes it as a PDU. Byte values are the
 * encoded values of the MMS encapsulation (for example message type 0x80 is m-send-req).
 */
public class MMMessage {
    byte version;
    byte messageType;
    String transactionId = "";
    Date date = null;
    String from = "";
    /**
     * addToAddress appends, so duplicates are kept and each one becomes its own TO header.
     */
    List<String> to = new ArrayList<>();
    boolean deliveryReport = false;
    boolean readReply = false;
    byte senderVisibility;
    byte messageClass;
    byte priority;
    String contentType = "";
    /**
     * Parts are encoded in the order addContent added them, and the part count written is this
     * list's size.
     */
    List<MMContent> contents = new ArrayList<>();

    public void setVersion(byte version) {
        this.version = version;
    }

    public void setMessageType(byte messageType) {
        this.messageType = messageType;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void addToAddress(String address) {
        to.add(address);
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }

    public void setReadReply(boolean readReply) {
        this.readReply = readReply;
    }

    public void setSenderVisibility(byte senderVisibility) {
        this.senderVisibility = senderVisibility;
    }

    public void setMessageClass(byte messageClass) {
        this.messageClass = messageClass;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addContent(MMContent content) {
        contents.add(content);
    }
}
