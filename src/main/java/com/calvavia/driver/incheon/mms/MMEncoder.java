/*
 * Serialises an MMMessage into the byte PDU that MMSender posts. Call setMessage, then
 * encodeMessage, then getMessage; getMessage returns null until encodeMessage has run.
 * encodeMessage writes the headers in a fixed order into one ByteArrayOutputStream and ends them
 * with Content-Type, because the multipart body follows directly after it. The static helpers
 * supply the shared encodings: zero-terminated UTF-8 text, length-prefixed values, long integers
 * and uintvars. Well-known types are looked up in TYPES and go out as one octet, and unknown types
 * go out as text. Unknown charsets and every other parameter are dropped.
 */
package com.calvavia.driver.incheon.mms;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an MMMessage in the binary MMS encapsulation: the headers (field code | 0x80, then the
 * value), Content-Type last, then the multipart body of WSP (part count, and for each part the
 * header and data lengths, its content type, its Content-ID and its data).
 */
public class MMEncoder {
    static final int MESSAGE_TYPE = 0x8C, TRANSACTION_ID = 0x98, MMS_VERSION = 0x8D, DATE = 0x85, FROM = 0x89,
            TO = 0x97, DELIVERY_REPORT = 0x86, READ_REPLY = 0x90, SENDER_VISIBILITY = 0x94, MESSAGE_CLASS = 0x8A,
            PRIORITY = 0x8F, CONTENT_TYPE = 0x84, PART_CONTENT_ID = 0xC0, ADDRESS_PRESENT = 0x80, YES = 0x80, NO = 0x81,
            CHARSET = 0x81;

    /** Well-known content types and their assigned numbers. */
    static final Map<String, Integer> TYPES = new HashMap<>();
    /** Character sets by their MIBenum. */
    static final Map<String, Integer> CHARSETS = new HashMap<>();

    static {
        // Codes are stored without the high bit, and writeContentType ORs in 0x80, so text/plain
        // goes out as the single octet 0x83.
        TYPES.put("text/html", 0x02);
        TYPES.put("text/plain", 0x03);
        TYPES.put("image/gif", 0x1D);
        TYPES.put("image/jpeg", 0x1E);
        TYPES.put("image/png", 0x20);
        TYPES.put("application/vnd.wap.multipart.mixed", 0x23);
        TYPES.put("application/vnd.wap.multipart.related", 0x33);
        // Keys are lower case because writeContentType lowercases the charset value and strips its
        // quotes before the lookup.
        CHARSETS.put("us-ascii", 3);
        CHARSETS.put("euc-kr", 38);
        CHARSETS.put("utf-8", 106);
    }

    /**
     * Must be set through setMessage before encodeMessage runs, since encodeMessage reads every
     * field from it.
     */
    private MMMessage message = null;
    /**
     * Holds the result of the last encodeMessage; each run replaces it with a new array.
     */
    private byte[] pdu = null;

    public void setMessage(MMMessage message) {
        this.message = message;
    }

    public void encodeMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MESSAGE_TYPE);
        out.write(message.messageType);
        out.write(TRANSACTION_ID);
        writeText(out, message.transactionId);
        out.write(MMS_VERSION);
        out.write(message.version);
        if (message.date != null) {
            out.write(DATE);
            // The date goes out in whole seconds, which is getTime milliseconds divided by 1000,
            // as a long integer; a null date leaves out the header.
            writeLong(out, message.date.getTime() / 1000);
        }
        out.write(FROM);
        byte[] from = message.from.getBytes(StandardCharsets.US_ASCII);
        // The value length counts the address-present token and the terminating zero on top of the
        // address bytes, so a 23-character address gives 25, which fits in one octet because it is
        // under 31.
        writeValueLength(out, from.length + 2);
        out.write(ADDRESS_PRESENT);
        writeText(out, message.from);
        // Each recipient gets its own TO header, in list order; an empty list writes none.
        for (String to : message.to) {
            out.write(TO);
            writeText(out, to);
        }
        out.write(DELIVERY_REPORT);
        out.write(message.deliveryReport ? YES : NO);
        out.write(READ_REPLY);
        out.write(message.readReply ? YES : NO);
        out.write(SENDER_VISIBILITY);
        out.write(message.senderVisibility);
        out.write(MESSAGE_CLASS);
        out.write(message.messageClass);
        out.write(PRIORITY);
        out.write(message.priority);
        out.write(CONTENT_TYPE);
        writeContentType(out, message.contentType);

        // The body is a uintvar part count, then for each part the header length, the data length,
        // the headers and the data.
        writeUintvar(out, message.contents.size());
        for (MMContent part : message.contents) {
            // Part headers are built in their own buffer first because their length has to be
            // written before them.
            ByteArrayOutputStream headers = new ByteArrayOutputStream();
            writeContentType(headers, part.type);
            headers.write(PART_CONTENT_ID);
            headers.write('"');
            writeText(headers, part.contentId);
            writeUintvar(out, headers.size());
            writeUintvar(out, part.content.length);
            out.write(headers.toByteArray(), 0, headers.size());
            out.write(part.content, 0, part.content.length);
        }
        pdu = out.toByteArray();
    }

    public byte[] getMessage() {
        return pdu;
    }

    /** A well-known type alone is one byte; with parameters it takes the general form. */
    private static void writeContentType(ByteArrayOutputStream out, String contentType) {
        // Splitting on ';' separates the media type from its parameters; of those parameters, only
        // a charset whose value is in CHARSETS is kept.
        String[] parts = contentType.split(";");
        String type = parts[0].trim().toLowerCase();
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        Integer code = TYPES.get(type);
        if (code != null) value.write(0x80 | code);
        else writeText(value, type);
        for (int i = 1; i < parts.length; i++) {
            String[] param = parts[i].trim().split("=", 2);
            Integer charset = param.length == 2 && param[0].trim().equalsIgnoreCase("charset")
                    ? CHARSETS.get(param[1].trim().replace("\"", "").toLowerCase()) : null;
            if (charset != null) {
                value.write(CHARSET);
                value.write(0x80 | charset);
            }
        }
        // A bare well-known type is a single octet, and anything longer is length-prefixed. For
        // example, 'text/plain; charset=euc-kr' builds 83 81 A6 and is written as 03 83 81 A6,
        // while 'image/jpeg' writes only 9E.
        if (value.size() > 1) writeValueLength(out, value.size());
        out.write(value.toByteArray(), 0, value.size());
    }

    /**
     * A text string is its UTF-8 bytes followed by a zero octet, so an empty string is the single
     * zero.
     */
    private static void writeText(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0);
    }

    /** Long-integer: the count of octets, then the value big-endian. */
    private static void writeLong(ByteArrayOutputStream out, long value) {
        // n starts at 1 so that zero still takes one octet, and it stops at 8. For example, 300 is
        // 0x012C, so the output is 02 01 2C.
        int n = 1;
        while (n < 8 && (value >>> (8 * n)) != 0) n++;
        out.write(n);
        for (int i = n - 1; i >= 0; i--) out.write((int) (value >>> (8 * i)));
    }

    private static void writeValueLength(ByteArrayOutputStream out, int length) {
        // A length under 31 is one octet. 31 is the marker that a uintvar follows, so 200 becomes
        // 1F 81 48.
        if (length < 31) {
            out.write(length);
        } else {
            out.write(31);
            writeUintvar(out, length);
        }
    }

    /** Seven bits an octet, high bit set on all but the last. */
    private static void writeUintvar(ByteArrayOutputStream out, int value) {
        // shift starts at 28, the top 7-bit group of a 32-bit int, and drops until it finds a
        // non-zero group. So 300 writes 82 2C and 0 writes 00.
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) out.write(0x80 | ((value >>> shift) & 0x7F));
        out.write(value & 0x7F);
    }
}
