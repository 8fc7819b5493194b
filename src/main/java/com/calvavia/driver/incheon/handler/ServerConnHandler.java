/*
 * Keeps one TCP connection to the dispatch server on its own thread, reading length-prefixed
 * packets and queuing each complete packet on Vars.receiveList. run() connects, starts a
 * ServerSender on the output stream, sends the login, then reads the input byte by byte, sleeping
 * 50 ms whenever no byte arrives. Vars.isConn and Vars.isNet are shared flags for the connection
 * state. The loop ends when isKeep or Vars.isNet goes false or a read throws, and each exit from
 * run() ends in stops(), which closes the streams and socket and notifies Vars.coreHandler.
 */
package com.calvavia.driver.incheon.handler;

import android.util.Log;

import com.calvavia.driver.incheon.net.ServerSender;
import com.calvavia.driver.incheon.util.ICommon;
import com.calvavia.driver.incheon.util.SendData;
import com.calvavia.driver.incheon.util.Vars;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ServerConnHandler extends Thread implements ICommon {

    /**
     * Volatile because stops() may clear it from another thread while run() polls it.
     */
    private volatile boolean isKeep = false;

    private Socket sock = null;

    private DataInputStream dis = null;

    private DataOutputStream dos = null;

    private ServerSender sender = null;

    // receive buffer for one packet
    private byte[] buff = new byte[1024 * 30];

    public ServerConnHandler() {

        // Set at construction, before start(); isNet stays false until the login has been sent.
        Vars.isConn = true;
        Vars.isNet = false;

        Log.e("SOCK", "SOCK STARTED.");
    }

    @Override
    public void stops() {

        isKeep = false;

        if (sender != null) {

            sender.stops();
        }

        sender = null;

        try {

            // Each close has its own try, so a null or already closed stream does not halt the
            // teardown; stops() can run twice, from the catch in run() and from its finally.
            dos.close();
        } catch (Exception e) {
        }

        try {

            dis.close();
        } catch (Exception e) {
        }

        try {

            sock.close();
        } catch (Exception e) {
        }

        dos = null;
        dis = null;
        sock = null;

        Vars.isNet = false;

        // Posts message code 3 to the core handler once the socket is torn down.
        Vars.coreHandler.obtainMessage(3, 0, 0).sendToTarget();

        Log.e("SOCK", "SOCK CONN HANDLER STOPPED.");

        Vars.isConn = false;
    }

    /**
     * Thread Main
     */
    @Override
    public void run() {

        isKeep = true;

        try {

            // Host and port come from system properties, with fixed defaults when unset.
            InetSocketAddress socket_builder = new InetSocketAddress(System.getProperty("dispatch.host", "203.0.113.1"), Integer.getInteger("dispatch.port", 5326));

            sock = new Socket();

            if (sock != null) {

                // A connect that fails or takes over 3000 ms throws to the outer catch, and
                // finally still runs stops().
                sock.connect(socket_builder, 3000);
                // a read waits at most 50 ms, so the receive loop still sees stops()
                sock.setSoTimeout(50);

                Log.e("SOCK", "SERVER CONN 1");

                dis = new DataInputStream(new BufferedInputStream(
                        sock.getInputStream()));
                dos = new DataOutputStream(new BufferedOutputStream(
                        sock.getOutputStream()));

                // Server Sender Start
                sender = new ServerSender(dos);
                sender.setDaemon(true);
                sender.start();

                Log.e("SOCK", "SERVER CONN 2");

                SendData.login();

                // Set only after the sender is running and login() has returned; clearing it
                // elsewhere ends the receive loop.
                Vars.isNet = true;

                int buff_size = 0;
                short pck_len = 0;

                try {

                    while (isKeep && Vars.isNet) {

                        int read_data;

                        // read_data() returns -1 whenever nothing came, so this loop ends when
                        // the stream is idle and the outer loop waits 50 ms. A closed or failed
                        // stream throws, which ends the connection below.
                        while ((read_data = read_data()) != -1) {

                            // Byte 0 is kept with the packet but plays no part in the length.
                            buff[buff_size] = (byte) read_data;

                            // bytes 1 and 2 carry the packet length (big endian)
                            if (buff_size == 1) {
                                pck_len = (short) ((read_data & 0xff) << 8);
                            } else if (buff_size == 2) {
                                pck_len = (short) (pck_len | (read_data & 0xff));

                                // a length that does not fit the receive buffer cannot be a packet
                                if (pck_len <= 0 || pck_len > buff.length) {
                                    buff_size = 0;
                                    pck_len = 0;
                                    // continue skips the increment, so the next byte lands at
                                    // index 0 and the bytes read so far are dropped.
                                    continue;
                                }
                            }

                            // The length counts the packet from byte 0: for length 5 the packet is
                            // complete once buff_size reaches 4, that is five bytes at indices 0
                            // to 4.
                            if (pck_len > 0 && buff_size >= (pck_len - 1)) {

                                try {

                                    byte[] tmp = new byte[pck_len];

                                    System.arraycopy(buff, 0, tmp, 0, pck_len);

                                    // complete packet goes to the receive queue
                                    Vars.receiveList.add(tmp);
                                    buff_size = 0;
                                    pck_len = 0;
                                } catch (Exception e) {

                                    Log.e("SOCK 3", Log.getStackTraceString(e));
                                }
                            } else {
                                buff_size++;
                            }
                        }

                        try {
                            sleep(50);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Log.e("SOCK 1 ", Log.getStackTraceString(e));
                    stops();
                }
            }
        } catch (Exception e) {

            Log.e("SOCK 2 ", Log.getStackTraceString(e));

        } finally {
            Log.e("Sock", "Close call");
            stops();
        }
    }

    /**
     * Returns one unsigned byte, or -1 when none came within the socket's 50 ms timeout. The end
     * of the stream and any I/O error are thrown.
     */
    public int read_data() throws IOException {
        int result = -1;
        try {

            result = dis.read();
            // End of stream becomes EOFException, so a -1 returned here only ever means a timeout.
            if (result == -1) throw new EOFException();

        } catch (SocketTimeoutException e) {

        }
        return result;
    }


}
