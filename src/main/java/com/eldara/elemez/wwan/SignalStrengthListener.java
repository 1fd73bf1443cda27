/*
 * Turns the platform's signal-strength callback into one dBm reading that callers fetch with
 * getSignalStrength. Each callback picks a formula by radio kind: EVDO or CDMA dBm for non-GSM, a
 * conversion of the raw GSM value otherwise, and a reflective getLteRsrp lookup when that yields
 * SIGNAL_ERROR. After one reading the listener unregisters itself, so a fresh reading needs
 * another listen call with LISTEN_SIGNAL_STRENGTHS.
 */
package com.eldara.elemez.wwan;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.reflection.ReflectedClass;
import com.eldara.elemez.reflection.ReflectedMethod;
import com.eldara.elemez.system.ApiLevelProvider;

import java.lang.reflect.InvocationTargetException;

public class SignalStrengthListener extends PhoneStateListener {

    /**
     * Marks a reading that could not be taken; the raw GSM value is compared against it too.
     */
    public static final int SIGNAL_ERROR = 99;

    private static final String TAG = SignalStrengthListener.class.getName();
    private final Context context;
    private ApiLevelProvider apiLevelProvider;
    private TelephonyUtils telephonyUtils;
    /**
     * Methods of SignalStrength gathered once at construction and searched by name for getLteRsrp.
     */
    protected ReflectedMethod[] reflectedMethods;
    /**
     * Latest computed dBm; it stays 0 until the first callback runs.
     */
    private int signalStrength;

    public SignalStrengthListener(Context context, ApiLevelProvider apiLevelProvider) {
        this.apiLevelProvider = apiLevelProvider;
        this.reflectedMethods = new ReflectedClass(SignalStrength.class).getMethods();
        this.context = context;
        telephonyUtils = new TelephonyUtils();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        Logger.v(TAG, "onSignalStrengthsChanged");

        super.onSignalStrengthsChanged(signalStrength);
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (signalStrength.isGsm() == false) {
            if (telephonyUtils.isEvdo(telephonyManager.getNetworkType())) {
                this.signalStrength = signalStrength.getEvdoDbm();
            } else {
                this.signalStrength = signalStrength.getCdmaDbm();
            }
        } else {
            int signal = signalStrength.getGsmSignalStrength();
            if (signal != SIGNAL_ERROR) {
                if (telephonyUtils.is3g(telephonyManager.getNetworkType())) {
                    if (apiLevelProvider.getApiLevel() <= Build.VERSION_CODES.JELLY_BEAN) {
                        // Up to Jelly Bean, 3G raw values are offset by 116: raw 20 gives -96.
                        this.signalStrength = signal - 116;
                    } else {
                        // Raw value to dBm as 2 * raw - 113: raw 10 gives -93.
                        this.signalStrength = (2 * signal - 113);
                    }
                } else {
                    this.signalStrength = (2 * signal - 113);
                }
            } else {
                this.signalStrength = SIGNAL_ERROR;
            }
        }

        // SIGNAL_ERROR from any branch, including a CDMA or EVDO value that equals it, falls back
        // to LTE RSRP.
        if (this.signalStrength == SIGNAL_ERROR) {
            this.signalStrength = getLteSignalStrength(signalStrength);
        }

        Logger.v(TAG, "onSignalStrengthsChanged: signalStrength: "
                + (this.signalStrength != SIGNAL_ERROR
                ? this.signalStrength
                : "SIGNAL_ERROR"));

        // Stops listening, so only the first callback after registration updates the reading.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Invokes the first method named getLteRsrp on the given SignalStrength; returns SIGNAL_ERROR
     * when no such method exists or a reflection exception is thrown.
     */
    private int getLteSignalStrength(SignalStrength signalStrength) {
        Logger.v(TAG, "getLteSignalStrength");
        try {

            for (ReflectedMethod method : reflectedMethods) {
                if (method.getName().equals("getLteRsrp")) {
                    return (Integer) method.invoke(signalStrength);
                }
            }
        } catch (InvocationTargetException e) {
            Logger.w(TAG, "getLteSignalStrength InvocationTargetException");
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "getLteSignalStrength IllegalAccessException");
        }

        return SIGNAL_ERROR;
    }

    public int getSignalStrength() {
        return this.signalStrength;
    }
}
