/*
 * Immutable, serializable reading of battery percentage and plug state at one time. Each instance
 * corresponds to one row of the snapshot table, and instances order by timestamp.
 */
package com.eldara.elemez.battery;

import java.io.Serializable;

public class BatterySnapshot implements Serializable, Comparable {

    private final long utc;
    private final int percentage;
    private final int plugged;

    public BatterySnapshot(long utc, int percentage, int plugged) {
        this.utc = utc;
        this.percentage = percentage;
        this.plugged = plugged;
    }

    public long getUtc() {
        return utc;
    }

    public int getPercentage() {
        return percentage;
    }

    public int getPlugged() {
        return plugged;
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast to BatterySnapshot, so comparing against any other type throws
        // ClassCastException; ordering is by ascending utc.
        Long anotherUtc = ((BatterySnapshot) another).getUtc();
        Long myUtc = utc;
        return myUtc.compareTo(anotherUtc);
    }
}
