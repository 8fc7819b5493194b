/*
 * Loads the driver's photo from the file named after DriverDto.phoneNum under Vars.fDir into
 * DriverDto.pic as a Bitmap and DriverDto.iBuf as JPEG bytes. When the file is missing it starts
 * an FTPHandler thread and returns at once with both fields null. Any failure also leaves both
 * null. Vars.fDir and DriverDto.phoneNum must already be set, as InitiateTreater does.
 */
package com.calvavia.driver.incheon.treater;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.handler.FTPHandler;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.Vars;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class LoadDriverPictureTreater implements ITreaters {
	private Context context = null;
	
	public LoadDriverPictureTreater(Context context) {
		this.context = context;
	}

	@Override
	public void treat() {
		
		ByteArrayOutputStream stream = null;
		// Cleared first so a picture from an earlier call cannot survive a failed load.
		DriverDto.pic = null;
		File file;
		try {
			Bitmap bitmap;
			Uri imageUri;
			Log.e("CORE", "IMG :: " + Vars.fDir + "/"+DriverDto.phoneNum+".jpg");
			file = new File(Vars.fDir, DriverDto.phoneNum+".jpg");
			if (file.exists() == false) {
				Log.e("CORE", "IMG NOT EXISTS~~~~~~~~~~~~~~~~");
				DriverDto.iBuf = null;
				DriverDto.pic = null;
				// FTPHandler fetches it into this same file and fills iBuf and pic.
				new FTPHandler((byte) 91, DriverDto.phoneNum).start();
				return;
			} else {
				Log.e("CORE", "IMG EXISTS~~~~~~~~~~~~~~~~");
				imageUri = Uri.fromFile(file);
				stream = new ByteArrayOutputStream();
				try {
					bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
					DriverDto.pic = bitmap;
					// The bitmap is re-encoded at quality 100 rather than copied, so iBuf holds
					// the decoded image's JPEG form.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					DriverDto.iBuf = stream.toByteArray();
				} catch (Exception e) {
					Log.e("CORE", Log.getStackTraceString(e));
					DriverDto.iBuf = null;
					DriverDto.pic = null;
				}			
			}
		} catch(Exception e) {
			Log.e("CORE", Log.getStackTraceString(e));
			DriverDto.iBuf = null;
			DriverDto.pic = null;
		} finally {
			if (DriverDto.pic == null) {
				Log.e("CORE","DRIVERDTO PIC NULL");
			} else {
				Log.e("CORE","DRIVERDTO PIC NOT NULL");
			}
			try {
				// stream is still null on the early-return path and when file setup throws; the
				// empty catch covers that as well as any close error.
				stream.close();
			} catch (Exception e1) {
			}
		}
		
	}

}
