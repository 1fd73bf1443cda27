/*
 * Holds a clock time as minutes past midnight, so times compare as plain ints; toString zero-pads
 * hours and minutes back into HHMM.
 */
package com.eldara.reyna.blackout;

import java.util.Locale;

public class Time {

    private final int minuteOfDay;

    public Time(int hour, int minute) {
        this.minuteOfDay = hour * 60 + minute;
    }

    public int getMinuteOfDay() {
        return this.minuteOfDay;
    }

    /**
     * HHMM, e.g. 22:00 gives "2200".
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "%02d%02d", this.minuteOfDay / 60, this.minuteOfDay % 60);
    }
}
