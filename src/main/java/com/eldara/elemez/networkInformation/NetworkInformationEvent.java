package com.eldara.elemez.networkInformation;

import com.eldara.elemez.events.Event;

import java.util.List;

/**
 * A batch of stored readings sent as one submission. The list is kept as passed, not copied.
 */
public class NetworkInformationEvent extends Event {

    private final List<NetworkInformation> buckets;

    public NetworkInformationEvent(long eventUtc, final List<NetworkInformation> buckets) {

        super(eventUtc);

        this.buckets = buckets;
    }

    public List<NetworkInformation> getBuckets() {
        return buckets;
    }
}
