/*
 * Tests StopDisplayListener against the stubbed CastRemoteDisplayLocalService. A successful task
 * should log the stop, clear the service's display and leave the callbacks untouched. A failed
 * task should log the failure and hand the callbacks a Status with code 2202.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class StopDisplayListenerTest {
    @Test
    public void reportsSuccessAndTellsCallbacksOfFailure() {
        CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
        Status[] told = new Status[1];
        CastRemoteDisplayLocalService.Callbacks callbacks = status -> told[0] = status;
        // The local callbacks variable keeps a strong reference, so the weak reference cannot be
        // cleared while the test runs.
        service.zzeuw = new WeakReference<>(callbacks);
        service.display = "display";

        new StopDisplayListener(service).onComplete(Tasks.forResult(null));
        assertEquals("remote display stopped", ShadowLog.getLogsForTag("CastRemoteDisplay").get(0).msg);
        assertNull(told[0]);
        assertNull(service.display);

        // Log entries accumulate under the tag, so the failure message is the second one, at index
        // 1.
        new StopDisplayListener(service).onComplete(Tasks.forException(new Exception("lost")));
        assertEquals("Unable to stop the remote display, result unsuccessful", ShadowLog.getLogsForTag("CastRemoteDisplay").get(1).msg);
        assertEquals(2202, told[0].getStatusCode());
    }
}
