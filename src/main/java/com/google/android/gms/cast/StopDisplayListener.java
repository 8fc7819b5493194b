/*
 * Handles completion of a stop task for a CastRemoteDisplayLocalService. It passes a success or
 * failure message to zzeb. On failure it also reports Status 2202 to the Callbacks held in zzeuw.
 * In both cases it then calls access$4800 with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class StopDisplayListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService displayService;

    StopDisplayListener(CastRemoteDisplayLocalService service) {
        this.displayService = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.displayService.zzeb("remote display stopped");
        } else {
            this.displayService.zzeb("Unable to stop the remote display, result unsuccessful");
            // The error callback is reached only when zzeuw currently holds one.
            if (this.displayService.zzeuw.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.displayService.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$4800(this.displayService, null);
    }
}
