/*
 * Downloads one file over FTP on its own thread, choosing between two jobs by code. Code 91
 * fetches filename.jpg from the image folder into Vars.fDir, keeps its bytes in DriverDto.iBuf,
 * decodes them into DriverDto.pic and then sends message 83 to Vars.coreHandler. Any other code
 * fetches the package file from the update folder into the directory named by filename, first
 * removing an older copy. The host and port come from the ftp.host and ftp.port system properties
 * when they are set.
 */
package com.calvavia.driver.incheon.handler;

import android.graphics.BitmapFactory;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Finals;
import com.calvavia.driver.incheon.util.Vars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

public class FTPHandler extends Thread {

	/**
	 * 91 selects the image job; for any other value, filename names a target directory rather than
	 * a file.
	 */
	private byte				code	= 91;
	private String			filename	= "";
	
	public FTPHandler(byte code, String filename) {
		this.code	= code;
		this.filename = filename;
	}
	
	@Override
	public void run() {
		FTPClient client = new FTPClient();
		try {
			client.connect(System.getProperty("ftp.host", "203.0.113.10"), Integer.getInteger("ftp.port", 21));
			client.login("ftpuser", "FTP_PASSWORD_PLACEHOLDER");
			// Binary type and passive mode are set before any transfer so the bytes arrive
			// unchanged and this side opens the data connection.
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			client.setBufferSize(1048576);
			client.enterLocalPassiveMode();

			String serverPath = Finals.APK_NAME+".apk";
			if(code == 91) serverPath = filename+".jpg";

			File updateFile;
			if(code == 91) {
				updateFile = new File(Vars.fDir, serverPath);
				client.cwd(Finals.APK_NAME+"/img");
			}
			else {
				updateFile = new File(filename, serverPath);
				if(updateFile.exists()) updateFile.delete();
				client.cwd(Finals.APK_NAME+"/update");
			}
			FileOutputStream fos = new FileOutputStream(updateFile);

			if(code != 91) {
				// The package is streamed straight to disk in 1 KB chunks instead of being held in
				// memory.
				InputStream inputStream = client.retrieveFileStream(serverPath);
				int readBytes = 0;
				byte[] buffer = new byte[1024];
				while((readBytes = inputStream.read(buffer)) > 0) fos.write(buffer, 0, readBytes);
				inputStream.close();
			}
			else {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The image is buffered in memory because the same bytes are written to the file,
				// kept in iBuf and decoded; a failed retrieve still writes and decodes whatever
				// was buffered, and the decode gives null for bytes that are not an image.
				if(client.retrieveFile(serverPath, out)) System.out.println("FILE DOWNLOAD SUCCESS.");
				else System.out.println("FILE DOWNLOAD FAIL.");
				out.writeTo(fos);
				DriverDto.iBuf = out.toByteArray();
				DriverDto.pic = BitmapFactory.decodeByteArray(DriverDto.iBuf, 0, DriverDto.iBuf.length);
				System.out.println("IBUF LEN :: "+DriverDto.iBuf.length);
				out.close();
			}

			fos.close();
			client.logout();
			client.disconnect();
		}
		catch (Exception e) {
      e.printStackTrace();
		}
		finally {
			// The control connection is closed on the error paths too.
			try { client.disconnect(); } catch (Exception e) { }
			// Message 83 is sent after the image job whether it succeeded or threw, so the
			// receiver learns that the attempt ended, not that it worked.
			if(code == 91 && Vars.coreHandler != null) Vars.coreHandler.obtainMessage(83, code, 0).sendToTarget();
		}
	}
}
