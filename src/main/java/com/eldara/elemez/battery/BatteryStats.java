/*
 * Immutable, serializable result of the stats calculation: the time of the newest reading used and
 * the average discharge in level units per hour.
 */
package com.eldara.elemez.battery;

import java.io.Serializable;

public class BatteryStats implements Serializable {

    private final long utc;
    private final double discharge;

    public BatteryStats(long utc, double discharge) {
        this.utc = utc;
        this.discharge = discharge;
    }

    public long getUtc() {
        return utc;
    }

    public double getDischarge() {
        return discharge;
    }
}
