/*
 * Carries a batch of WWAN samples under one timestamp, keeping the list passed in rather than a
 * copy.
 */
package com.eldara.elemez.wwan;

import com.eldara.elemez.events.Event;

import java.util.List;

public class WwanEvent extends Event {

    private List<WwanRaw> buckets;

    public WwanEvent(long utc, List<WwanRaw> buckets) {
        super(utc);

        this.buckets = buckets;

    }

    public List<WwanRaw> getBuckets(){
        return this.buckets;
    }

}
