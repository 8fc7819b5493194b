/*
 * Keeps the driver's session and settings as static fields, so every class in the process reads
 * and writes one shared copy without passing an instance around. Values set on one thread, such as
 * the image download in FTPHandler, are seen by the others through these same fields. Most fields
 * start at zero, empty text or false; the few non-zero defaults are set on their declarations.
 */
package com.calvavia.driver.incheon.dto;

import android.graphics.Bitmap;

public class DriverDto {

	public static String		name			= "";
	public static String		phoneNum	= "";
	public static String		repNum		= "";
	public static String		bizName		= "";
	public static String		centerName= "";

	public static String		dong			= "";
	public static String		gu				= "";
	public static String		si				= "";
	
	public static byte			penalty		= 0;
	public static byte			cate			= 0;
	public static short			angle			= 0;
	public static short			angler		= 0;
	public static double		dx				= 0;
	public static double		dxr				= 0;
	public static double		dyr				= 0;
	public static double		dy				= 0;

	public static int				nx				= 0;
	public static int				ny				= 0;

	public static byte			gps				= 0;
  public static byte      gpschangesec    = 0;
	public static byte			netCate		= 0;
	public static byte			oldState	= 0;
	public static short			speed			= 0;
	public static short			speedr		= 0;

	public static String		modemNum	= "";
	public static String		carNum		= "";
	public static String		carColor	= "";
	public static String		carInfo		= "";

	public static short			nver			= 0;
	public static short			pver			= 0;

	public static int				pnum			= 0;
	public static int				did				= 0;
	
	/**
	 * Non-zero defaults such as this one are the values in force until something assigns new ones.
	 */
	public static byte			bright		= 10;
	public static byte			waitSec		= 7;
	public static byte			waitTerm  = 0;
	public static byte			waitrankchange = 0;
	public static int				waitDate  = 0;
	public static short			waitAreaID= 0;
	public static short			waitAreaRank= 0;
	public static String		waitAreaName= "";
	public static byte			navi			= 1;
	public static int				bid				= 0;
	public static byte			sms				= 0;
	public static byte			callOrder	= 0;
	public static byte			speakerPhone= 0;
	public static byte			workState	= 1;
	
	public static boolean		isWaitAutoEnter	= false;
	public static boolean		isWaitAlert			= false;

	public static boolean		isUseNotiBar		= true;
	public static boolean		isUseTTS				= false;
	public static boolean		isUseAutoWiFi		= false;
	
	public static boolean		isReadablePhoneNum	= true;
	
	public static int				searchDist	= 2000;
	
	public static String		detail= "";
	
	/**
	 * Filled by FTPHandler after an image download, decoded from the bytes it also stores in iBuf;
	 * null until then.
	 */
	public static Bitmap		pic				= null;
	/**
	 * Raw bytes of the last downloaded image, kept alongside the decoded bitmap in pic.
	 */
	public static byte[]		iBuf			= null;
}
