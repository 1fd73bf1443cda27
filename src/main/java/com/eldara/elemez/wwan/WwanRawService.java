/*
 * Records one WWAN sample per start into WwanStore. Starting the service registers
 * SignalStrengthListener in onStart; processIntent then unregisters it and gathers the listener's
 * latest dBm value, network type labels, operator name and codes from TelephonyManager, and flags
 * from the mobile NetworkInfo, storing them with a timestamp. The level is whatever the listener
 * last computed, which is 0 if no callback has arrived yet.
 */
package com.eldara.elemez.wwan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.ApiLevelProvider;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class WwanRawService extends WakefulService {

    private static final String TAG = WwanRawService.class.getName();
    /**
     * Store built with the service itself as context; samples written here are read back in
     * batches by WwanRawSubmitService.
     */
    protected WwanStore wwanStore = new WwanStore(new Store(this));
    protected Clock clock = new Clock();
    protected TelephonyManager telephonyManager;
    protected ConnectivityManager connectivityManager;
    protected SignalStrengthListener signalStrengthListener;
    private TelephonyUtils telephonyUtils;

    public WwanRawService() {
        super(TAG);

        ApiLevelProvider apiLevelProvider = new ApiLevelProvider();
        // The listener lives as long as this service instance, so its last reading carries over
        // between intents handled by the same instance.
        this.signalStrengthListener = new SignalStrengthListener(this, apiLevelProvider);
        this.telephonyUtils = new TelephonyUtils();
    }

    /**
     * Starts the service through WakefulServiceHelper with an explicit intent that carries no
     * extras.
     */
    public static void start(Context context) {
        Logger.v(TAG, "start");

        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, WwanRawService.class);

        WakefulServiceHelper.startWakefulService(context, serviceIntent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.v(TAG, "onStart");
        super.onStart(intent, startId);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Each signal-strength callback stores a reading in the listener and then unregisters it.
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    protected void processIntent(Intent intent) {

        // The sample's timestamp is taken before any telephony queries.
        long utc = clock.currentTimeMillis();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Unregisters in case no callback has arrived since onStart, so the listener does not stay
        // registered.
        telephonyManager.listen(signalStrengthListener, PhoneStateListener.LISTEN_NONE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        int networkType = telephonyManager.getNetworkType();
        String dataClass = telephonyUtils.mapToString(networkType);
        String generation = telephonyUtils.mapToGeneration(networkType);
        int level = signalStrengthListener.getSignalStrength();

        String networkOperatorName = "";
        String mobileCountryCode = "";
        String mobileNetworkCode = "";

        // For CDMA phones the operator name and both codes stay empty.
        if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
            if (isEmptyOrWhiteSpace(networkOperatorName)) {
                networkOperatorName = "";
            }

            String networkOperator = telephonyManager.getNetworkOperator();
            // Needs more than 3 characters: the first 3 become the country code and the rest goes
            // to extractOperatorCodeFromProviderId, so "310260" gives "310" and "260".
            if (isEmptyOrWhiteSpace(networkOperator) == false && networkOperator.length() > 3) {
                mobileCountryCode = networkOperator.substring(0, 3);
                mobileNetworkCode = telephonyUtils.extractOperatorCodeFromProviderId(networkOperator);
            }
        }

        // These flags come from the TYPE_MOBILE NetworkInfo, not from the currently active
        // network; without a mobile network each is false.
        boolean radioEnabled = mobileNetwork != null && mobileNetwork.isAvailable();
        boolean roaming = mobileNetwork != null && mobileNetwork.isRoaming();
        boolean connected = mobileNetwork != null && mobileNetwork.isConnected();

        wwanStore.addWwanRaw(
                utc,
                level,
                networkOperatorName,
                mobileCountryCode,
                mobileNetworkCode,
                dataClass,
                generation,
                radioEnabled,
                roaming,
                connected);
    }

    /**
     * True for null, empty or whitespace-only strings; TextUtils.isEmpty handles null before trim
     * is reached.
     */
    private boolean isEmptyOrWhiteSpace(String value) {
        return TextUtils.isEmpty(value) || value.trim().isEmpty();
    }

}
