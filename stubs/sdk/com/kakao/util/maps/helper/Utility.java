// Stand-in for the Kakao map SDK's helper: this app's package info from the device.
package com.kakao.util.maps.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Utility {
    public static PackageInfo getPackageInfo(Context context, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }
}
