// Stand-in for the T map SDK (the navigation app is a host program on the device). Its key check
// is a licence check: the key in the code is a placeholder, so the check refuses it, as the real
// service would, and without a passed check no route is started.
package com.skt.Tmap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TMapTapi {
    public interface OnAuthenticationListenerCallback {
        void SKTMapApikeySucceed();

        void SKTMapApikeyFailed(String errorMsg);
    }

    public TMapTapi(Context context) {
    }

    public void setSKTMapAuthentication(String apiKey) {
    }

    public void setOnAuthenticationListener(final OnAuthenticationListenerCallback listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.SKTMapApikeyFailed("invalid api key");
            }
        });
    }

    public boolean invokeRoute(String name, float x, float y) {
        return false;
    }

    public boolean invokeSafeDrive() {
        return false;
    }
}
