/*
 * Serializable reading of battery level and charging status at one moment, ordered by timestamp so
 * that lists of readings sort oldest first.
 */
package com.eldara.elemez.battery;

import java.io.Serializable;

/**
 *
 * BatteryLevel holds the time of a reading, the battery charge level and the charging status
 *
 */
public class BatteryLevel implements Serializable, Comparable<BatteryLevel> {

    /**
     * These fields are package-private and not final, unlike the fields of the other payload
     * classes in this package.
     */
    long utc;
    int level;
    int status;


    public BatteryLevel(long utc, int level, int status) {
        this.utc = utc;
        this.level = level;
        this.status = status;
    }

    /**
     * getUtc()
     * Get the time that the battery status was read at
     *
     * @return the time in UTC based time
     */
    public long getUtc() {return utc;}

    /**
     * getLevel()
     * Get the battery charge level
     *
     * @return the amount of charge currently available in the battery
     */
    public int getLevel() {
        return level;
    }

    /**
     * getStatus()
     * Get the charging status of the battery
     *
     * @return status of the battery
     */
    public int getStatus() {
        return status;
    }

    /**
     * Orders readings by ascending utc by boxing both timestamps. Equal times compare as 0
     * regardless of level or status, so Collections.sort keeps such readings in their existing
     * relative order.
     */
    @Override
    public int compareTo(BatteryLevel batteryLevel) {
        Long utc = getUtc();
        Long otherUtc = batteryLevel.getUtc();
        return utc.compareTo(otherUtc);
    }
}
