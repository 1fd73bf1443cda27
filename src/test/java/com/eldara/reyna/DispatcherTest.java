/*
 * Exercises Dispatcher.canSend against the blackout settings kept by StoreService. These are daily
 * time ranges held separately for Wi-Fi and mobile, roaming, a one-off mobile window given by
 * start and end times, and blackouts tied to charging state. The active network is set through the
 * ConnectivityManager shadow, and the time of day is chosen by shifting the default time zone.
 */
package com.eldara.reyna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.eldara.elemez.ElemezTest;
import com.eldara.reyna.Dispatcher.Result;
import com.eldara.reyna.services.StoreService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DispatcherTest extends ElemezTest {

    private static final long HOUR = 3600000L;
    /**
     * Captured when the test object is built, so restoreZone can undo the shifts made by at();
     * otherwise later tests would run in a shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(this.zone);
    }

    @Test
    public void timeRangesHoldTheirOwnNetwork() {
        // This range crosses midnight: both 23:30 and 03:00 are expected to fall inside it.
        StoreService.setWlanBlackout(context, "2200-0600");
        StoreService.setWwanBlackout(context, "1100-1300");
        // With Wi-Fi active only the Wi-Fi range applies: 12:00 lies in the mobile range 1100-1300
        // yet gives OK.
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(Result.BLACKOUT_TIME, at(23, 30));
        assertEquals(Result.BLACKOUT_TIME, at(3, 0));
        assertEquals(Result.OK, at(12, 0));
        network(ConnectivityManager.TYPE_MOBILE);
        // Switching to mobile swaps the ranges: now 12:00 is blocked and 23:30, inside the Wi-Fi
        // range, is not.
        assertEquals(Result.BLACKOUT_TIME, at(12, 0));
        assertEquals(Result.OK, at(23, 30));
    }

    @Test
    public void roamingOneOffWindowAndChargingStateHoldSending() {
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE);
        // Roaming blocks sending before any roaming setting is made; setting the roaming blackout
        // to false lifts it.
        mobile.setRoaming(true);
        assertEquals(Result.BLACKOUT_TIME, Dispatcher.canSend(context));
        StoreService.setWwanRoamingBlackout(context, false);
        assertEquals(Result.OK, Dispatcher.canSend(context));

        long now = System.currentTimeMillis();
        // A window from one hour before now to one hour after it blocks sending.
        StoreService.setNonRecurringWwanBlackoutStartTime(context, now - HOUR);
        StoreService.setNonRecurringWwanBlackoutEndTime(context, now + HOUR);
        assertEquals(Result.BLACKOUT_TIME, Dispatcher.canSend(context));
        // An end one millisecond in the past already releases the window.
        StoreService.setNonRecurringWwanBlackoutEndTime(context, now - 1);
        assertEquals(Result.OK, Dispatcher.canSend(context));

        // This blocks while no battery broadcast reports the device as plugged in.
        StoreService.setOffChargeBlackout(context, true);
        assertEquals(Result.BLACKOUT_TIME, Dispatcher.canSend(context));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // The sticky battery broadcast with EXTRA_PLUGGED set to AC counts as charging, which
        // lifts the off-charge blackout.
        assertEquals(Result.OK, Dispatcher.canSend(context));
        // While plugged in, the on-charge blackout blocks instead.
        StoreService.setOnChargeBlackout(context, true);
        assertEquals(Result.BLACKOUT_TIME, Dispatcher.canSend(context));
    }

    private NetworkInfo network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        return info;
    }

    /** canSend at that local time of day: the default zone is shifted, as Dispatcher reads the wall clock. */
    private Result at(int hour, int minute) {
        // The offset is the target time of day minus now, folded into [-12h, 12h) so
        // SimpleTimeZone accepts it, and now plus the offset lands exactly on hour:minute. For
        // example, at 10:00 UTC with a target of 23:30: 13.5h + 12h = 25.5h, mod 24h = 1.5h, minus
        // 12h = -10.5h, and 10:00 - 10.5h is 23:30 the day before.
        long offset = Math.floorMod(hour * HOUR + minute * 60000L - System.currentTimeMillis() + 12 * HOUR, 24 * HOUR) - 12 * HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        return Dispatcher.canSend(context);
    }
}
