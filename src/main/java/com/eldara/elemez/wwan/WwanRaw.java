/*
 * One WWAN sample: a signal level with the operator, radio technology and connection flags read at
 * a given time. It is an Event carrying that time and is Serializable; fields marked with
 * SerializedName are written by Gson under the short keys shown, while level, roaming and
 * connected keep their field names. All values are set once in the constructor and only read
 * through getters.
 */
package com.eldara.elemez.wwan;

import com.eldara.elemez.events.Event;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WwanRaw extends Event implements Serializable {

    /**
     * Signal value as supplied by the caller; no range is checked here.
     */
    private double level;

    @SerializedName("non")
    private String networkOperatorName;

    @SerializedName("mcc")
    private String mobileCountryCode;

    @SerializedName("mnc")
    private String mobileNetworkCode;

    @SerializedName("dc")
    private String dataClass;

    @SerializedName("gen")
    private String generation;

    /**
     * Whether the mobile network is available, which is separate from whether it is connected.
     */
    @SerializedName("radio")
    private boolean radioEnabled;

    private boolean roaming;

    private boolean connected;

    public WwanRaw(
            long utc,
            double level,
            String networkOperatorName,
            String mobileCountryCode,
            String mobileNetworkCode,
            String dataClass,
            String generation,
            boolean radioEnabled,
            boolean roaming,
            boolean connected) {

        super(utc);

        this.level = level;
        this.networkOperatorName = networkOperatorName;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetworkCode = mobileNetworkCode;
        this.dataClass = dataClass;
        this.generation = generation;
        this.radioEnabled = radioEnabled;
        this.roaming = roaming;
        this.connected = connected;

    }

    public double getLevel() {
        return this.level;
    }

    public String getNetworkOperatorName() {
        return this.networkOperatorName;
    }

    public String getMobileCountryCode() {
        return this.mobileCountryCode;
    }

    public String getMobileNetworkCode() {
        return this.mobileNetworkCode;
    }

    public String getDataClass() {
        return this.dataClass;
    }

    public String getGeneration() {
        return this.generation;
    }

    public boolean isRadioEnabled() {
        return this.radioEnabled;
    }

    public boolean isRoaming() {
        return this.roaming;
    }

    public boolean isConnected() {
        return this.connected;
    }
}
