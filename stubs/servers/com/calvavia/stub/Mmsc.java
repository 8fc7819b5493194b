// Stand-in for a carrier's MMSC (a carrier's server, which can't be had here): it takes the HTTP
// POST of an MMS PDU, reads it (message type, transaction id, from, to, each part's type,
// Content-ID and bytes), keeps it in `received`, and answers 200 with an m-send-conf for that
// transaction.
package com.calvavia.stub;

import com.calvavia.driver.incheon.mms.MMDecoderException;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mmsc implements AutoCloseable {
    public static class Part {
        public String type = "", contentId = "";
        public byte[] data;
    }

    public static class Pdu {
        public int messageType;
        public String transactionId = "", from = "", contentType = "";
        public final List<String> to = new ArrayList<>();
        public final List<Part> parts = new ArrayList<>();
    }

    public final List<Pdu> received = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Mmsc(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] answer;
            int status = 200;
            try {
                Pdu pdu = new Reader(body.toByteArray()).pdu();
                received.add(pdu);
                ByteArrayOutputStream conf = new ByteArrayOutputStream();
                conf.write(new byte[]{(byte) 0x8C, (byte) 0x81, (byte) 0x98});
                conf.write(pdu.transactionId.getBytes(StandardCharsets.US_ASCII));
                conf.write(new byte[]{0, (byte) 0x8D, (byte) 0x90, (byte) 0x92, (byte) 0x80});
                answer = conf.toByteArray();
            } catch (MMDecoderException | RuntimeException e) {
                status = 400;
                answer = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mms";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Reads the binary MMS encapsulation. */
    static class Reader {
        private final byte[] b;
        private int i = 0;

        Reader(byte[] b) {
            this.b = b;
        }

        /**
         * Only the header fields named in this switch are read. Any other field ends in an
         * MMDecoderException and a 400 answer, where a carrier's MMSC would take any standard MMS
         * header.
         */
        Pdu pdu() throws MMDecoderException {
            Pdu pdu = new Pdu();
            while (true) {
                int field = next();
                switch (field) {
                    case 0x8C: pdu.messageType = next(); break;
                    case 0x98: pdu.transactionId = text(); break;
                    case 0x8D: case 0x86: case 0x90: case 0x94: case 0x8A: case 0x8F: next(); break;
                    case 0x85: {
                        int n = next();
                        i += n;
                        break;
                    }
                    case 0x89: {
                        int end = valueLength() + i;
                        if (next() == 0x80) pdu.from = text();
                        i = end;
                        break;
                    }
                    case 0x97: pdu.to.add(text()); break;
                    case 0x84:
                        pdu.contentType = contentType();
                        for (int n = uintvar(); n > 0; n--) {
                            Part part = new Part();
                            int headersLength = uintvar(), dataLength = uintvar(), end = i + headersLength;
                            part.type = contentType();
                            while (i < end) {
                                // A part header other than the single code accepted here fails the
                                // whole PDU, which a full MMS decoder would not do.
                                if (next() != 0xC0) throw new MMDecoderException("unknown part header at " + (i - 1));
                                if (b[i] == '"') i++;
                                part.contentId = text();
                            }
                            part.data = java.util.Arrays.copyOfRange(b, i, i + dataLength);
                            i += dataLength;
                            pdu.parts.add(part);
                        }
                        return pdu;
                    default:
                        throw new MMDecoderException("unknown header field " + Integer.toHexString(field));
                }
            }
        }

        private int next() throws MMDecoderException {
            if (i >= b.length) throw new MMDecoderException("short PDU");
            return b[i++] & 0xff;
        }

        private String text() throws MMDecoderException {
            int start = i;
            while (next() != 0) ;
            return new String(b, start, i - 1 - start, StandardCharsets.UTF_8);
        }

        private int uintvar() throws MMDecoderException {
            int v = 0, c;
            do {
                c = next();
                v = (v << 7) | (c & 0x7F);
            } while ((c & 0x80) != 0);
            return v;
        }

        private int valueLength() throws MMDecoderException {
            int n = next();
            return n == 31 ? uintvar() : n;
        }

        private String contentType() throws MMDecoderException {
            int first = b[i] & 0xff;
            if (first >= 0x80) return type(next());
            if (first >= 0x20) return text();
            int end = valueLength() + i;
            String type = (b[i] & 0xff) >= 0x80 ? type(next()) : text();
            while (i < end) {
                // Any charset code other than the one matched here is recorded as utf-8, whatever
                // it stands for.
                if (next() == 0x81) type += "; charset=" + (next() == (0x80 | 38) ? "euc-kr" : "utf-8");
            }
            return type;
        }

        private static String type(int code) {
            // Only four content-type codes get names. Every other code comes back as its hex text,
            // not as the media type a full decoder would give.
            switch (code & 0x7F) {
                case 0x02: return "text/html";
                case 0x03: return "text/plain";
                case 0x1E: return "image/jpeg";
                case 0x23: return "application/vnd.wap.multipart.mixed";
                default: return "0x" + Integer.toHexString(code & 0x7F);
            }
        }
    }
}
