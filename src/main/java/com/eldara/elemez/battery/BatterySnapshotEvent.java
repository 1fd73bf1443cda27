/*
 * Event carrying a batch of stored battery snapshots for one upload, stamped with the time the
 * batch was sent.
 */
package com.eldara.elemez.battery;

import com.eldara.elemez.events.Event;

public class BatterySnapshotEvent extends Event {

    private BatterySnapshot[] buckets;

    public BatterySnapshotEvent(long utc, BatterySnapshot[] buckets) {
        super(utc);
        this.buckets = buckets;
    }

    public BatterySnapshot[] getBuckets() {
        return buckets;
    }
}
