/*
 * Immutable, serializable payload for a cycle count change. It holds the time of the report, the
 * number of whole cycles added since the last report, and a total cycle count that the service
 * shown leaves null.
 */
package com.eldara.elemez.battery;

import java.io.Serializable;

public class BatteryCycleCount implements Serializable {

    private final long utc;
    private final Integer increment;
    private final Integer cycles;

    public BatteryCycleCount(long utc, Integer increment, Integer cycles) {
        this.utc = utc;
        this.increment = increment;
        this.cycles = cycles;
    }
    public long getUtc() {
        return utc;
    }
    public Integer getIncrement() {
        return increment;
    }
    public Integer getCycles() {
        return cycles;
    }
}
