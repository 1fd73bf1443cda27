package com.eldara.elemez.networkInformation;

import com.eldara.elemez.events.Event;

import java.io.Serializable;

/**
 * One Wi-Fi reading. Its utc comes from Event and is the store's primary key, so two readings
 * taken in the same millisecond collapse to one row.
 */
public class NetworkInformation extends Event implements Serializable {

    private final String dnsName;
    private final String ssid;
    private final String bssid;
    private final String ipAddress;

    public NetworkInformation(long utc, String dnsName, String ssid, String bssid, String ipAddress) {

        super(utc);

        this.dnsName = dnsName;
        this.ssid = ssid;
        this.bssid = bssid;
        this.ipAddress = ipAddress;
    }

    public String getDnsName() {
        return this.dnsName;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getBssid() {
        return this.bssid;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }
}
