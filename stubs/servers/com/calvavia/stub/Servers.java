// Starts the four stand-in servers on this machine (dispatch, route page, MMSC, FTP) with a data
// file, prints the settings that point the app at them, and reads the centre's commands from
// standard input.
package com.calvavia.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class Servers implements AutoCloseable {
    public static final String FTP_USER = "ftpuser", FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER", APK_NAME = "driver_incheon";

    public final DispatchServer dispatch;
    public final RoutePage route;
    public final Mmsc mmsc;
    public final FtpStandIn ftp;
    public final int ftpPort;

    /** Port 0 takes free ports. */
    public Servers(Path data, Path ftpHome, int dispatchPort, int routePort, int mmscPort, int ftpPort) throws Exception {
        dispatch = new DispatchServer(data, dispatchPort);
        route = new RoutePage(routePort);
        mmsc = new Mmsc(mmscPort);
        if (ftpPort == 0) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
                ftpPort = s.getLocalPort();
            }
        }
        this.ftpPort = ftpPort;
        File img = ftpHome.resolve(APK_NAME + "/img").toFile();
        img.mkdirs();
        // Each driver in the data file gets a photo file, and a placeholder is drawn where none
        // exists yet, so any phone in the data can be fetched over FTP.
        for (DispatchServer.Driver d : dispatch.drivers.values()) photo(new File(img, d.phone + ".jpg"));
        ftp = new FtpStandIn(ftpHome.toFile(), ftpPort, FTP_USER, FTP_PASSWORD);
    }

    /** A plain placeholder photo where a driver has none: one solid shape. */
    static void photo(File file) throws IOException {
        if (file.exists()) return;
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x90, 0xA4, 0xAE));
        g.fillRect(0, 0, 60, 80);
        g.setColor(new Color(0x37, 0x47, 0x4F));
        g.fillOval(10, 10, 40, 60);
        g.dispose();
        ImageIO.write(image, "jpg", file);
    }

    /** The system properties that point the app at these servers. */
    public void point() {
        System.setProperty("dispatch.host", "127.0.0.1");
        System.setProperty("dispatch.port", String.valueOf(dispatch.getPort()));
        System.setProperty("route.url", route.url());
        System.setProperty("ftp.host", "127.0.0.1");
        System.setProperty("ftp.port", String.valueOf(ftpPort));
        System.setProperty("mms.url", mmsc.url());
    }

    @Override
    public void close() throws Exception {
        dispatch.close();
        route.close();
        mmsc.close();
        ftp.close();
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/servers/sample-data.txt");
        Path home = Files.createDirectories(Paths.get("target/ftp-home"));
        Servers s = new Servers(data, home, Integer.getInteger("dispatch.port", 5326), Integer.getInteger("route.port", 8081),
                Integer.getInteger("mms.port", 8082), Integer.getInteger("ftp.port", 2121));
        System.out.println("dispatch.host=127.0.0.1 dispatch.port=" + s.dispatch.getPort() + " route.url=" + s.route.url()
                + " ftp.host=127.0.0.1 ftp.port=" + s.ftpPort + " mms.url=" + s.mmsc.url());
        System.out.println("commands: offer PHONE GID | withdraw GID | notice PHONE ID TITLE TEXT | chat PHONE TEXT | cancel PHONE TEXT | board PHONE | done PHONE");
        s.dispatch.commands(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // stdin closed: keep serving until killed
        Thread.currentThread().join();
    }
}
