/*
 * Picks an identifier for the device: the IMEI under scheme "IMEI" when the telephony service
 * reports one, otherwise the Wi-Fi MAC address under scheme "MAC". The MAC is read from
 * WifiManager and kept in preferences when it is non-empty, so later calls read the stored copy.
 */
package com.eldara.elemez.details;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eldara.elemez.preferences.PreferencesRepository;

public class SchemeLocator {
	
	public final static String IMEI_SCHEME = "IMEI";

	private final static String MAC_SCHEME = "MAC";
    private final static String CACHED_MAC_PREFERENCES_KEY = "com.eldara.elemez.details.SchemeLocator.MAC";

	private final Context context;
    private final PreferencesRepository preferencesRepository;

    public SchemeLocator(Context context) {
		this.context = context;
        preferencesRepository = new PreferencesRepository(context);
	}

	public Id getId() {
		Id id = getImeiBasedId();
		// getImeiBasedId returns null for both a null and an empty IMEI, and either case falls
		// back to the MAC.
		if (id == null)
			id = getMacAddressBasedId();
		return id;
	}
	
	public String getMACAddress() {
        String cachedMac = preferencesRepository.getString(CACHED_MAC_PREFERENCES_KEY);
        // A null stored value triggers a fresh read. A null or empty read is not stored, so the
        // next call asks WifiManager again.
        if(cachedMac == null) {
            cachedMac = getMACAddressFromManager();
            if(!TextUtils.isEmpty(cachedMac)) {
                preferencesRepository.saveString(CACHED_MAC_PREFERENCES_KEY, cachedMac);
            }
        }
		return cachedMac;
	}

    public String getSerialNumber(){
        return Build.SERIAL;
    }

    private String getMACAddressFromManager() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

	private Id getImeiBasedId() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		// Returning null rather than an Id with an empty value is what tells getId to fall back.
		return !TextUtils.isEmpty(imei) ? new Id(IMEI_SCHEME, imei) : null;
	}

	private Id getMacAddressBasedId() {
		return new Id(MAC_SCHEME, getMACAddress());
	}
	
}
