/*
 * Reverse-geocodes one point on a background thread and stores a shortened address line in
 * Vars.loca. The first argument is passed to the geocoder as longitude and the second as latitude.
 * If no address comes back or the text cannot be cut as expected, Vars.loca keeps its old value
 * and the error is logged.
 */
package com.calvavia.driver.incheon.handler;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.driver.incheon.util.Vars;

import java.util.List;

public class GoogleAddressHandler extends AsyncTask<Double, Void, Void> {

	@Override
	protected Void doInBackground(Double... latlng) {
		try {
			Geocoder geo = new Geocoder(Vars.mContext);
			List<Address> list = geo.getFromLocation(latlng[1], latlng[0], 1);
			if(list != null) {
				if(list.size() != 0) {
					String str = list.get(0).getAddressLine(0);
					String[] arStr = str.split(" ");
					// The first word is dropped and the second is shortened: four characters keep
					// the 1st and 3rd, so ABCD becomes AC, and any other length keeps the first
					// two; a one-word line throws here.
					if(arStr[1].length() == 4) arStr[1] = arStr[1].substring(0, 1)+arStr[1].substring(2, 3);
					else arStr[1] = arStr[1].substring(0, 2);
					Vars.loca = arStr[1]+" ";
					// The remaining words are joined with single spaces and the trailing space is
					// trimmed.
					for(byte i = 2; i < arStr.length; i++) Vars.loca += arStr[i]+" ";
					Vars.loca = Vars.loca.trim();
				}
			}
		}
		catch(Exception e) {
			Log.e("GEO", Log.getStackTraceString(e));
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void v) {
		super.onPostExecute(v);
	}
}
