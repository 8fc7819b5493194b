// Stand-in for the centre's FTP server, on Apache FtpServer: it serves the folder it is given
// (<APK_NAME>/img/<phone>.jpg, the drivers' photos) to the user and password FTPHandler gives.
package com.calvavia.stub;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.File;
import java.util.Arrays;

public class FtpStandIn implements AutoCloseable {
    private final FtpServer server;

    public FtpStandIn(File home, int port, String user, String password) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Listens on the loopback address only, so only clients on this machine can reach it,
        // unlike the centre's server, which the app reaches over the network.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        u.setAuthorities(Arrays.asList(new ConcurrentLoginPermission(10, 10)));
        users.save(u);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @Override
    public void close() {
        server.stop();
    }
}
