package com.eldara.reyna.blackout;

/**
 * A daily window from start (included) to stop (excluded); a stop before the start passes
 * midnight, e.g. 2200-0600.
 */
public class TimeRange {

    private final Time start;
    private final Time stop;

    public TimeRange(Time start, Time stop) {
        this.start = start;
        this.stop = stop;
    }

    public boolean contains(Time time) {
        int now = time.getMinuteOfDay();
        int from = this.start.getMinuteOfDay();
        int to = this.stop.getMinuteOfDay();

        if (from <= to) {
            return now >= from && now < to;
        }
        return now >= from || now < to;
    }

    /**
     * HHMM-HHMM, the format the blackout ranges are kept in.
     */
    @Override
    public String toString() {
        return this.start + "-" + this.stop;
    }
}
