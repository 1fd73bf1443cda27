/*
 * Copies blackout settings from the configuration file into the Reyna store, one setter per kind
 * of blackout. setBlackout applies six of them in a fixed order; setRegistrationWwanBlackout is
 * separate and not part of that call. A missing range setting replaces the stored value instead of
 * leaving an old one in place.
 */
package com.eldara.elemez.server;

import android.content.Context;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.system.Clock;
import com.eldara.reyna.blackout.TimeRange;
import com.eldara.reyna.services.StoreService;

public class ReynaBlackoutHandler {
    protected ConfigurationFile configurationFile;
    protected Clock clock;

    public ReynaBlackoutHandler() {
        this.configurationFile = new ConfigurationFile();
        this.clock = new Clock();
    }

    public void setBlackout(Context context) {
        setCellularDataBlackout(context);
        setWlanBlackoutRanges(context);
        setWwanBlackoutRanges(context);
        setWwanRoamingBlackout(context);
        setOnChargeBlackout(context);
        setOffChargeBlackout(context);
    }

    public void setCellularDataBlackout(Context context) {
        // A null range from the configuration resets the stored cellular blackout.
        TimeRange timeRange = this.configurationFile.getBlackoutRange();
        if (timeRange != null) {
            StoreService.setCellularDataBlackout(context, timeRange);
        } else {
            StoreService.resetCellularDataBlackout(context);
        }
    }

    public void setWlanBlackoutRanges(Context context) {
        String ranges = this.configurationFile.getWlanBlackoutRanges();
        if (ranges != null) {
            StoreService.setWlanBlackout(context, ranges);
        } else {
            StoreService.setWlanBlackout(context, "");
        }
    }

    public void setWwanBlackoutRanges(Context context) {
        String ranges = this.configurationFile.getWwanBlackoutRanges();
        if (ranges != null) {
            StoreService.setWwanBlackout(context, ranges);
        } else {
            StoreService.setWwanBlackout(context, "");
        }
    }

    public void setWwanRoamingBlackout(Context context) {
        // The boolean flags are written unconditionally, so each call overwrites the stored flag.
        boolean wwanRoamingBlackout = this.configurationFile.getWwanRoamingBlackout();
        StoreService.setWwanRoamingBlackout(context, wwanRoamingBlackout);
    }

    public void setOnChargeBlackout(Context context) {
        boolean onChargeBlackout = this.configurationFile.getOnChargeBlackout();
        StoreService.setOnChargeBlackout(context, onChargeBlackout);
    }

    public void setOffChargeBlackout(Context context) {
        boolean offChargeBlackout = this.configurationFile.getOffChargeBlackout();
        StoreService.setOffChargeBlackout(context, offChargeBlackout);
    }

    public void setRegistrationWwanBlackout(Context context) {
        long registrationWwanBlackout = this.configurationFile.getRegistrationWwanBlackout();
        // A value of 0 sets nothing and leaves any stored window as is. Any other value is a
        // duration added to the current time, so 600000 read at time T gives a non-recurring
        // window from T to T+600000 milliseconds.
        if (registrationWwanBlackout != 0) {
            long now = this.clock.currentTimeMillis();
            StoreService.setNonRecurringWwanBlackoutStartTime(context, now);
            StoreService.setNonRecurringWwanBlackoutEndTime(context, now + registrationWwanBlackout);
        }
    }
}
