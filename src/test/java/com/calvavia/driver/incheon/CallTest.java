/*
 * Drives the call life cycle end to end against the test servers. It covers an offer arriving as
 * the always-on-top popup, refusal and timeout, acceptance into CallDetails, boarding and ending,
 * cancellation from each side, chat, navigation, the arrival MMS and the mini window. offered and
 * dispatched are the shared setup steps. Each test starts from AppTestBase's fresh state, goes on
 * duty, then checks what the app shows and which frames the dispatch server received. Frame fields
 * are read with Funcs.getInt at fixed offsets.
 */
package com.calvavia.driver.incheon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvavia.driver.incheon.dto.DriverDto;
import com.calvavia.driver.incheon.svc.AlwaysOnTopService;
import com.calvavia.driver.incheon.svc.CoreService;
import com.calvavia.driver.incheon.ui.CallDetails;
import com.calvavia.driver.incheon.ui.ConfirmDialogs;
import com.calvavia.driver.incheon.ui.Mains;
import com.calvavia.driver.incheon.util.Vars;
import com.calvavia.driver.incheon.util.Funcs;
import com.calvavia.stub.Mmsc;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.Charset;
import java.util.Collections;

public class CallTest extends AppTestBase {
    /**
     * Set by onDuty, directly or through offered, and read by the later steps that check the
     * current fragment or find its views.
     */
    private Mains main;

    /** On duty near the start of call 501, which the centre offers. */
    private View offered() throws Exception {
        main = onDuty();
        // The position is fixed after going on duty and before the offer, so the popup measures
        // its distance from here.
        device.fix(126.700, 37.449);
        servers.dispatch.offer(PHONE, 501);
        assertTrue(device.waitFor(() -> device.services.containsKey(AlwaysOnTopService.class), 10000));
        // The popup view lives in the running AlwaysOnTopService and is read by reflection,
        // because the popup is not part of the activity.
        return (View) field(device.services.get(AlwaysOnTopService.class).get(), "mPopupView");
    }

    private View dispatched() throws Exception {
        // cbT12 accepts the offer. This step only returns once fragment 25 is showing and the
        // popup service has stopped.
        offered().findViewById(R.id.cbT12).performClick();
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 25 && !device.services.containsKey(AlwaysOnTopService.class), 5000));
        return ((CallDetails) main.getFr()).getView();
    }

    @Test
    public void offerShowsPopupWithRouteAndRefuseSends23() throws Exception {
        View popup = offered();
        // Because the device sits near the call's start, the distance line reads below one
        // kilometre.
        assertTrue(text(popup, R.id.cbT01), text(popup, R.id.cbT01).matches("여기서 0\\.[0-9]km"));
        assertEquals("인천시청", text(popup, R.id.cbT02));
        assertEquals("남동구 구월동 123-4", text(popup, R.id.cbT03));
        assertEquals("부평역", text(popup, R.id.cbT04));
        assertEquals("15", text(popup, R.id.cbT06));

        // cbT11 refuses. Frame 23 carries call 501 at offset 8 and reason 1 at offset 28, and the
        // popup service stops afterwards.
        popup.findViewById(R.id.cbT11).performClick();
        byte[] refuse = received(23);
        assertEquals(501, Funcs.getInt(refuse, 8));
        assertEquals(1, refuse[28]);
        assertTrue(device.waitFor(() -> !device.services.containsKey(AlwaysOnTopService.class), 3000));
    }

    @Test
    public void offerTimesOutWith23Reason2() throws Exception {
        main = onDuty();
        // waitSec is lowered after going on duty and before the offer, so the offer expires within
        // the 8 s that received waits. The frame then carries reason 2.
        DriverDto.waitSec = 2;
        servers.dispatch.offer(PHONE, 501);
        assertEquals(2, received(23)[28]);
    }

    @Test
    public void acceptDispatchesAndOpensCallDetails() throws Exception {
        View detail = dispatched();
        // After acceptance, the app's entry carries id 9001, not the offer number 501. The server
        // marks 501 as res 1, and workState 2 is what Waits shows as 배차.
        assertEquals(9001, Vars.callTodayList.get(0).getId());
        assertEquals(1, servers.dispatch.calls.get(501).res);
        assertEquals("인천시청", text(detail, R.id.cdT01));
        assertEquals("부평역", text(detail, R.id.cdT03));
        assertEquals(2, DriverDto.workState);
    }

    @Test
    public void callCancelledByItsCustomerShowsMessageThatClosesItself() throws Exception {
        View popup = offered();
        // The server withdraws the call before the driver taps accept. The app answers with a
        // ConfirmDialogs message that finishes by itself within 10 s.
        servers.dispatch.withdraw(501);
        popup.findViewById(R.id.cbT12).performClick();
        assertTrue(device.waitFor(() -> device.activities.containsKey(ConfirmDialogs.class), 5000));
        ConfirmDialogs dialog = (ConfirmDialogs) device.activities.get(ConfirmDialogs.class).get();
        assertEquals("고객에 의해 취소된 콜입니다.", text(dialog.getWindow().getDecorView(), R.id.cfdT11));
        assertTrue(device.waitFor(dialog::isFinishing, 10000));
    }

    @Test
    public void runningCallBoardsAfterUnlockAndEnds() throws Exception {
        View detail = dispatched();
        // cdV11 dials the customer's number with ACTION_CALL.
        detail.findViewById(R.id.cdV11).performClick();
        device.idle();
        assertEquals(Intent.ACTION_CALL, device.others.get(0).getAction());
        assertEquals("tel:01055556666", device.others.get(0).getData().toString());

        // The first tap on cdT92 leaves res at 1.
        detail.findViewById(R.id.cdT92).performClick();
        device.idle();
        assertEquals(1, Vars.callTodayList.get(0).getRes());
        ((CallDetails) main.getFr()).counter = 0;
        // The test zeroes CallDetails.counter and then waits until cdT92 has a click listener
        // again before tapping it.
        assertTrue(device.waitFor(() -> detail.findViewById(R.id.cdT92).hasOnClickListeners(), 3000));
        detail.findViewById(R.id.cdT92).performClick();
        // The second tap moves the call to res 2 and sends frame 28, and the server follows with
        // res 2.
        assertEquals(2, Vars.callTodayList.get(0).getRes());
        received(28);
        assertTrue(device.waitFor(() -> servers.dispatch.calls.get(501).res == 2, 3000));

        assertEquals("운행 완료", text(detail, R.id.cdT92));
        // The third tap, now labelled 운행 완료, ends the call at res 3 on both sides and returns to
        // Waits.
        detail.findViewById(R.id.cdT92).performClick();
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85 && servers.dispatch.calls.get(501).res == 3, 3000));
        assertEquals(3, Vars.callTodayList.get(0).getRes());
    }

    @Test
    public void navigationByTheChosenApp() throws Exception {
        View detail = dispatched();
        // navi 3 builds a kakaonavi URI with the percent-encoded name and the start's coordinates.
        DriverDto.navi = 3;
        detail.findViewById(R.id.cdV12).performClick();
        device.idle();
        String uri = device.others.get(0).getData().toString();
        assertTrue(uri, uri.startsWith("kakaonavi://navigate?name=%EC%B6%9C%EB%B0%9C%EC%A7%80&x=126.705&y=37.45"));

        // T map's key is a placeholder, so its licence check refuses it and no route starts.
        DriverDto.navi = 1;
        // A minimal PackageInfo and a launcher ResolveInfo make the shadow package manager report
        // the package as installed and launchable.
        shadowOf(device.app.getPackageManager()).installPackage(packageInfo("com.skt.tmap.ku"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.skt.tmap.ku");
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(launch, resolveInfo("com.skt.tmap.ku"));
        detail.findViewById(R.id.cdV12).performClick();
        device.idle();
        // No further intent is sent: others still holds only the earlier one, tmapTapi has been
        // created, and tag CD logs the failure.
        assertEquals(1, device.others.size());
        assertNotNull(field(main, "tmapTapi"));
        assertEquals("티맵 인증 실패", ShadowLog.getLogsForTag("CD").get(0).msg);
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = name;
        return p;
    }

    private static android.content.pm.ResolveInfo resolveInfo(String pkg) {
        android.content.pm.ResolveInfo r = new android.content.pm.ResolveInfo();
        r.activityInfo = new android.content.pm.ActivityInfo();
        r.activityInfo.packageName = pkg;
        r.activityInfo.name = pkg + ".Main";
        return r;
    }

    @Test
    public void driverCancelsWithReason() throws Exception {
        View detail = dispatched();
        // cdT91 opens the cancel dialog and cadT02 picks a reason. Frame 93 carries call 9001 at
        // offset 8 and reason 1 at offset 12. The app and the server both end at res 4.
        detail.findViewById(R.id.cdT91).performClick();
        device.idle();
        Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.cadT02).performClick();
        byte[] f = received(93);
        assertEquals(9001, Funcs.getInt(f, 8));
        assertEquals(1, f[12]);
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85, 3000));
        assertEquals(4, Vars.callTodayList.get(0).getRes());
        assertEquals(4, servers.dispatch.calls.get(501).res);
    }

    @Test
    public void centreBoardsAndEndsTheRunningCall() throws Exception {
        dispatched();
        // A board from the server sets workState 3 and returns to Waits. Waits shows the panel
        // because the first call has res 2.
        servers.dispatch.board(PHONE);
        assertTrue(device.waitFor(() -> DriverDto.workState == 3 && main.getCurrFragment() == 85, 3000));
        assertEquals(2, Vars.callTodayList.get(0).getRes());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wtL11).getVisibility());
        main.findViewById(R.id.wtL11).performClick();
        device.idle();
        // Tapping the panel opens the details, already showing the end button.
        assertEquals("운행 완료", text(main.getFr().getView(), R.id.cdT92));

        servers.dispatch.done(PHONE);
        assertTrue(device.waitFor(() -> Vars.callTodayList.get(0).getRes() == 3, 3000));
        // The frame count is captured before the tap, so an earlier frame 24 cannot satisfy the
        // check.
        int from = driver().frames.size();
        main.findViewById(R.id.maV01).performClick();
        // A done from the server sets res 3. Tapping maV01 returns to Waits, which hides the panel
        // because 3 is neither 1 nor 2. Frame 24 then carries 0 at offset 8.
        assertTrue(device.waitFor(() -> main.getCurrFragment() == 85 && main.findViewById(R.id.wtL11).getVisibility() == View.GONE, 3000));
        assertEquals(0, Funcs.getInt(received(24, from), 8));
    }

    @Test
    public void dispatcherCancelIsAckedTwice() throws Exception {
        dispatched();
        servers.dispatch.cancel(PHONE, "고객 요청");
        // The first ack arrives together with the dialog and carries 9001 in slot 1, and the call
        // is marked res 4.
        assertTrue(device.waitFor(() -> driver().acks.size() == 1 && device.activities.containsKey(ConfirmDialogs.class), 5000));
        assertEquals(9001, driver().acks.get(0)[1]);
        assertEquals(4, Vars.callTodayList.get(0).getRes());
        ConfirmDialogs dialog = (ConfirmDialogs) device.activities.get(ConfirmDialogs.class).get();
        assertEquals("수행 중인 [123-4 인천시청] 콜이 취소되었습니다.", text(dialog.getWindow().getDecorView(), R.id.cfdT11));
        Object ring = field(dialog, "playThread");
        assertNotNull(ring);
        Configuration turned = new Configuration(dialog.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        device.activities.get(ConfirmDialogs.class).configurationChange(turned);
        // After a turn to landscape the dialog keeps the same playThread, so the ring is not
        // restarted.
        assertSame(ring, field(dialog, "playThread"));
        dialog.findViewById(R.id.cfdT21).performClick();
        // cfdT21 sends the second ack and finishes the dialog.
        assertTrue(device.waitFor(() -> driver().acks.size() == 2, 3000));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void chatLineShowsAndQuickReplyGoesToCustomer() throws Exception {
        dispatched();
        servers.dispatch.chat(PHONE, "어디쯤 오세요?");
        assertTrue(device.waitFor(() -> field0(main, "msgs") != null, 3000));
        // The message dialog is a field of Mains and is read by reflection. It lists the single
        // incoming line.
        Dialog msgs = (Dialog) field0(main, "msgs");
        assertEquals(1, ((ListView) msgs.findViewById(R.id.mdgLV11)).getAdapter().getCount());
        msgs.findViewById(R.id.mdgT11).performClick();
        byte[] f = received(41);
        // The quick reply mdgT11 sends frame 41 with the customer's number as an int at offset 4;
        // 01055556666 loses its leading zero. The server's chat then holds the reply text.
        assertEquals(1055556666, Funcs.getInt(f, 4));
        assertTrue(device.waitFor(() -> driver().chat.contains("곧 도착합니다"), 3000));
    }

    /**
     * Wraps the checked exceptions of field so it can be called inside waitFor lambdas.
     */
    private static Object field0(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void arrivalNoticeSendsFrame33AndMmsWithPhoto() throws Exception {
        View detail = dispatched();
        // The test waits until DriverDto.iBuf is set before sending, because the MMS carries a
        // JPEG part whose first byte it checks.
        assertTrue(device.waitFor(() -> DriverDto.iBuf != null, 5000));
        // Points the app at the test MMSC.
        Vars.mmsUrl = servers.mmsc.url();
        detail.findViewById(R.id.cdV13).performClick();
        device.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.smsdT01).performClick();

        // Frame 33 carries call 9001 at offset 8 and 5 at offset 12.
        byte[] f = received(33);
        assertEquals(9001, Funcs.getInt(f, 8));
        assertEquals(5, f[12]);
        assertTrue(device.waitFor(() -> servers.mmsc.received.size() == 1, 10000));
        Mmsc.Pdu pdu = servers.mmsc.received.get(0);
        assertEquals(0x80, pdu.messageType);
        // The transaction id is the call id zero-padded to ten digits. Both numbers drop their
        // leading 0, take +82 and end with /TYPE=PLMN.
        assertEquals("0000009001", pdu.transactionId);
        assertEquals("+821012345678/TYPE=PLMN", pdu.from);
        assertEquals(Collections.singletonList("+821055556666/TYPE=PLMN"), pdu.to);
        assertEquals("image/jpeg", pdu.parts.get(0).type);
        assertEquals("<0>", pdu.parts.get(0).contentId);
        assertEquals(0xFF, pdu.parts.get(0).data[0] & 0xff);
        // The text part declares euc-kr, so it is decoded with that charset before its wording is
        // checked.
        assertEquals("text/plain; charset=euc-kr", pdu.parts.get(1).type);
        String text = new String(pdu.parts.get(1).data, Charset.forName("EUC-KR"));
        assertTrue(text, text.startsWith("배차된 인천12가3456 차량이 약 5 분 후 도착할 예정입니다."));
    }

    @Test
    public void miniWindowWhileBehindOtherApps() throws Exception {
        dispatched();
        ActivityManager am = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo(device.app.getPackageName(), 1, null);
        // A cached importance makes the process look as though it is behind other apps, so
        // CoreService shows its mini window.
        behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(behind));
        Object core = device.services.get(CoreService.class).get();
        View minis = (View) field(core, "minis");
        assertTrue(device.waitFor(minis::isShown, 5000));

        // A drag from x 10 to x 110 moves the window by 100, and that offset is stored as paramX.
        minis.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        minis.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 60, 0));
        minis.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 110, 60, 0));
        device.idle();
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(device.app).getInt("paramX", 0));

        // miV04 boards the call from the mini window: it sends frame 28 and sets res 2, like the
        // second tap on cdT92.
        minis.findViewById(R.id.miV04).performClick();
        received(28);
        assertEquals(2, Vars.callTodayList.get(0).getRes());
    }
}
