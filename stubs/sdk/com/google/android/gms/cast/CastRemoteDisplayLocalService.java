// Stand-in for Google Cast's remote display service (the remote display is a device): only the
// members that StopDisplayListener uses. zzeb logs, zzeuw holds the callbacks, access$4800 hands
// the service its display.
package com.google.android.gms.cast;

import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService {
    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }

    WeakReference<Callbacks> zzeuw = new WeakReference<>(null);
    Object display;

    void zzeb(String message) {
        Log.d("CastRemoteDisplay", message);
    }

    static void access$4800(CastRemoteDisplayLocalService service, Object display) {
        service.display = display;
    }
}
