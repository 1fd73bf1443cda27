package com.eldara.elemez.networkInformation;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Samples the connected Wi-Fi network and stores one reading per run, no more often than the
 * configured collection interval allows.
 */
public class NetworkInformationService extends WakefulService {

    private static final String TAG = NetworkInformationService.class.getName();
    protected NetworkInformationStore networkInformationStore;
    protected Clock clock;
    protected ServiceThrottle serviceThrottle;

    public NetworkInformationService() {

        super(TAG);

        this.networkInformationStore = new NetworkInformationStore(new Store(this));
        this.clock = new Clock();

        ConfigurationFile configurationFile = new ConfigurationFile();
        this.serviceThrottle = new ServiceThrottle(this, TAG, configurationFile.getNetworkInformationCollectionInterval(), true);
    }

    public static void start(Context context) {

        Logger.v(TAG, "start");

        Intent intent = new Intent();
        intent.setClass(context, NetworkInformationService.class);

        WakefulServiceHelper.startWakefulService(context, intent);
    }

    @Override
    protected void processIntent(Intent intent) {

        Logger.v(TAG, "processIntent");

        // The throttle is checked before Wi-Fi, so a run that finds Wi-Fi off or no network still
        // passes through it.
        if (this.serviceThrottle.canProceedAndSetLastRun()) {

            Logger.v(TAG, "serviceThrottle.canProceedAndSetLastRun");

            WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {

                Logger.v(TAG, "wifiManager.isWifiEnabled");

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // -1 means the device is not associated with any network, and nothing is stored
                // then.
                if (wifiInfo.getNetworkId() != -1) {

                    Logger.v(TAG, "wifiManager has valid networkId");

                    String ipAddress = "127.0.0.1";
                    // getIpAddress holds the first octet in its lowest byte.
                    int ip = wifiInfo.getIpAddress();
                    byte[] byteip = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};

                    String dnsName;
                    try {
                        InetAddress address = InetAddress.getByAddress(byteip);
                        // This is a reverse lookup. When no name is found it returns the address
                        // text.
                        dnsName = address.getCanonicalHostName();
                        ipAddress = address.getHostAddress();
                    } catch (UnknownHostException e) {
                        dnsName = "localhost";
                    }

                    // getSSID wraps UTF-8 names in double quotes. Every quote is removed,
                    // including any inside the name.
                    String ssid = wifiInfo.getSSID().replace("\"", "");
                    String bssid = wifiInfo.getBSSID();

                    Logger.v(TAG, String.format("ssid %s, bssid %s", ssid, bssid));
                    this.networkInformationStore.add(this.clock.currentTimeMillis(), dnsName, ssid, bssid, ipAddress);
                }
            }
        }
    }
}
