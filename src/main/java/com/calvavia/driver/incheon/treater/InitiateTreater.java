/*
 * Fills the app-wide static state in Vars and DriverDto before the rest of the app uses it. It
 * first fetches the Firebase token. While DriverDto.pnum is still 0, it reloads the driver's
 * settings from the default SharedPreferences and works out the phone number and network category.
 * The network category then picks the MMS endpoint, after which the method creates the shared
 * PowerManager and wake lock, measures the screen to size the top layout row, and loads the files
 * directory and two asset fonts. The token, power manager, wake lock, directory and fonts are
 * built only while their Vars field is null or empty, so a repeat call keeps them but re-measures
 * the screen.
 */
package com.calvavia.driver.incheon.treater;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.driver.incheon.util.ITreaters;
import com.calvavia.driver.incheon.util.Vars;
import com.google.firebase.iid.FirebaseInstanceId;

public class InitiateTreater implements ITreaters {
	/**
	 * Used for preferences, system services, the content resolver, resources and assets.
	 */
	Context	context	= null;

	public InitiateTreater(Context context) {
		this.context = context;
	}

	/**
	 * The suppression covers the TelephonyManager reads below; any exception they throw is caught
	 * and sends control to the fallback lookups.
	 */
	@SuppressLint("MissingPermission")
	@Override
	public void treat() {

		if (Vars.fcmID == null || Vars.fcmID.equals("")) {
			Vars.fcmID = FirebaseInstanceId.getInstance().getToken();
		}

		// pnum 0 means no phone number has been resolved yet, so this block runs once per process
		// on success but repeats on the next call if every lookup leaves pnum at 0.
		if (DriverDto.pnum == 0) {
			SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			DriverDto.name = sPrefs.getString("name", "");
			DriverDto.bizName = sPrefs.getString("bizName", "");
			DriverDto.carNum = sPrefs.getString("carNum", "");
			DriverDto.netCate = (byte) (sPrefs.getInt("netCate", 0));
			DriverDto.navi = (byte) (sPrefs.getInt("navi", 1));
			DriverDto.isUseTTS = sPrefs.getBoolean("useTTS", false);
			DriverDto.isUseAutoWiFi = sPrefs.getBoolean("useAutoWiFi", false);
			DriverDto.isUseNotiBar = sPrefs.getBoolean("useNotiBar", true);
			// The distance is stored as text and must parse as a short, otherwise parseShort
			// throws here.
			DriverDto.searchDist = Short.parseShort(sPrefs.getString("searchDist", "10000"));
			// A value saved under the lower-case key is picked up when the main key gave 0.
			if (DriverDto.netCate == 0)
				DriverDto.netCate = (byte) (sPrefs.getInt("netcate", 0));
			DriverDto.sms = (byte) (sPrefs.getInt("sms", 0));
			DriverDto.callOrder = (byte) (sPrefs.getInt("callOrder", 0));
			Vars.paramX = sPrefs.getInt("paramX", 0);
			Vars.paramY = sPrefs.getInt("paramY", 0);
			Vars.Vol = sPrefs.getInt("Vol", 10);
			Vars.iVol = sPrefs.getFloat("iVol", 1.0f);
			// First source is the SIM line number; a null number or a non-numeric result makes
			// this throw and falls through to the profile lookup.
			try {
				TelephonyManager tPhoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String phNum = tPhoneMgr.getLine1Number();
				// A number already in local form is kept; otherwise the first three characters are
				// replaced by 0, e.g. "+XY1012345678" becomes "01012345678".
				if (phNum.startsWith("01")) {
					DriverDto.phoneNum = phNum;
				} else {
					DriverDto.phoneNum = "0" + phNum.substring(3);
				}
				DriverDto.isReadablePhoneNum = true;
				// parseInt drops the leading zero, so "01012345678" gives pnum 1012345678 while
				// phoneNum keeps the text.
				DriverDto.pnum = Integer.parseInt(DriverDto.phoneNum);
			} catch (Exception e) {
				// Fallback: the device owner's profile phone rows, sorted so a primary number
				// comes first.
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, ContactsContract.CommonDataKinds.Phone.MIMETYPE };
				String selection = ContactsContract.CommonDataKinds.Phone.MIMETYPE + "=?";
				try {
					Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY), projection, selection, new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC");
					if (cursor == null) {
						DriverDto.phoneNum = "";
						DriverDto.pnum = 0;
						DriverDto.isReadablePhoneNum = false;
					} else {
						// Only the first row is read and its dashes stripped; an empty cursor or
						// an unparseable number throws into the catch below and pnum stays 0.
						cursor.moveToNext();
						DriverDto.isReadablePhoneNum = true;
						DriverDto.phoneNum = cursor.getString(0).replaceAll("[-]", "");
						DriverDto.pnum = Integer.parseInt(DriverDto.phoneNum);
						cursor.close();						
					}
				} catch (Exception E) {
					E.printStackTrace();
				}

				// Last resort is the number saved by an earlier run; text that will not parse
				// leaves pnum 0.
				if (DriverDto.pnum == 0) {
					DriverDto.phoneNum = sPrefs.getString("phoneNum", "0");
					try {
						DriverDto.pnum = Integer.parseInt(DriverDto.phoneNum);
					} catch (Exception e1) {
						DriverDto.pnum = 0;
					}
				}

				// netCate is re-derived from the operator code only on this fallback path,
				// overriding the preference value; an unlisted code or any failure gives 0.
				try {
					TelephonyManager tPhoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					String mobileCode = tPhoneMgr.getNetworkOperator();
					if (mobileCode.equals("45005")) {
						DriverDto.netCate = 1;
					} else if (mobileCode.equals("45002") || mobileCode.equals("45004") || mobileCode.equals("45008")) {
						DriverDto.netCate = 2;
					} else if (mobileCode.equals("45006")) {
						DriverDto.netCate = 3;
					} else {
						DriverDto.netCate = 0;
					}
				} catch (Exception e1) {
					DriverDto.netCate = 0;
				}

				// commit() writes synchronously, so a later preference read finds the resolved
				// number and category.
				SharedPreferences.Editor editor = sPrefs.edit();
				editor.putString("phoneNum", DriverDto.phoneNum);
				editor.putInt("netCate", DriverDto.netCate);
				editor.commit();
			}
		}

		// MMS URL 등록
		if (DriverDto.netCate == 1) {
			// SKT
			Vars.mmsUrl = "http://omms.nate.com:9082/oma_mms";
			// Each category sets URL, proxy and port together; a netCate outside 1 to 3 leaves all
			// three as they were.
			Vars.mmsProxy = "lteoma.nate.com";
			Vars.mmsPort = 9093;
		} else if (DriverDto.netCate == 2) {
			// KT
			Vars.mmsUrl = "http://mmsc.ktfwing.com:9082";
			Vars.mmsProxy = "";
			Vars.mmsPort = 9093;
		} else if (DriverDto.netCate == 3) {
			// LG
			Vars.mmsUrl = "http://omammsc.uplus.co.kr:9084";
			Vars.mmsProxy = "";
			Vars.mmsPort = 9084;
		}

		if (Vars.pm == null) {
			Vars.pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);			
		}

		// The lock is only created here, not acquired, and needs Vars.pm from just above; the
		// flags also turn the screen on at acquire and keep it on briefly after release.
		if (Vars.wakeLock == null) {
			Vars.wakeLock = Vars.pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, this.getClass().getSimpleName());
		}


		// The short casts keep pixel sizes intact only up to 32767.
		DisplayMetrics dMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		Vars.dens = dMetrics.density;
		Vars.sWidth = (short) dMetrics.widthPixels;
		Vars.sHeight = (short) dMetrics.heightPixels;
		Log.e("INIT", "FIRST MODE :: " + Vars.screenMode + " // WIDTH :: " + Vars.sWidth + " // HEIGHT :: " + Vars.sHeight);
		short param_height;
		// Landscape passes the height and portrait the width to Funcs.getItemHeight, so the row
		// height is derived from the screen side across the current orientation.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			param_height = Funcs.getItemHeight(Vars.sHeight, 416, 54);
		else
			param_height = Funcs.getItemHeight(Vars.sWidth, 416, 54);

		Log.e("INIT", "PARAM HEIGHT :: " + param_height + " // " + context.getResources().getConfiguration().orientation);

		// topParam is rebuilt on every call, so it follows the latest measurement.
		Vars.topParam = new LinearLayout.LayoutParams(Vars.sWidth, param_height);
		// fDir must not be null here, because equals is called on it; only an empty string
		// triggers the internal files directory default.
		if (Vars.fDir.equals("")) {
			Vars.fDir = context.getFilesDir().getAbsolutePath();
		}
		if (Vars.fontNormal == null) {
			Vars.fontNormal = Typeface.createFromAsset(context.getAssets(), "Youth.ttf");
		}
		if (Vars.fontBold == null) {
			// The asset name must match the packaged file exactly, including its trailing extra
			// extension.
			Vars.fontBold = Typeface.createFromAsset(context.getAssets(), "NANUMGOTHICEXTRABOLD.TTF.MP3");
		}
	}

}
