/*
 * Stateless helpers that map TelephonyManager network type constants to labels, generation classes
 * and yes/no tests, and split an operator id into its network code. Unknown inputs produce an
 * empty string or false rather than an exception. The 3G test is built on the generation mapping,
 * so both share one set of type groups.
 */
package com.eldara.elemez.wwan;

import android.telephony.TelephonyManager;

import com.eldara.elemez.logger.Logger;

public class TelephonyUtils {

    private static final String TAG = TelephonyUtils.class.getName();

    /**
     * Returns the characters after the first three when 2 or 3 remain, else empty: "310260" gives
     * "260", while "3101" leaves "1" and gives "". A null argument throws at length().
     */
    public String extractOperatorCodeFromProviderId(String networkOperator) {
        Logger.v(TAG, "extractOperatorCodeFromProviderId: " + networkOperator);

        String operatorCode = "";

        // Shorter than 3 would make substring(3) throw, so it is rejected first.
        if (networkOperator.length() < 3) {
            Logger.v(TAG, "extractOperatorCodeFromProviderId: operator code invalid, returning empty");
            return "";
        } else {
            // With exactly 3 characters this is empty and gets rejected by the length check below.
            operatorCode = networkOperator.substring(3, networkOperator.length());
            if (operatorCode.length() < 2 || operatorCode.length() > 3) {
                Logger.v(TAG, "extractOperatorCodeFromProviderId: operator code invalid, returning empty");
                operatorCode = "";
            } else {
                Logger.v(TAG, "extractOperatorCodeFromProviderId: operator code: " + operatorCode);
            }
        }

        return operatorCode;
    }

    /**
     * Groups network types into "2G", "3G" or "4G"; any other value, including
     * NETWORK_TYPE_UNKNOWN, maps to an empty string.
     */
    public String mapToGeneration(int networkType) {

        Logger.v(TAG, "mapToGeneration");
        String generation = "";
        // CDMA-family types (1xRTT, CDMA, EVDO, eHRPD) share groups with GSM-family ones, so the
        // result does not tell which family a network belongs to.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                generation = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                generation = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = "4G";
                break;
            default:
                generation = "";
                break;
        }
        return generation;
    }

    /**
     * Gives a display label per network type; NETWORK_TYPE_UNKNOWN yields "Unknown" while unlisted
     * values yield an empty string, so callers can tell the two apart.
     */
    public String mapToString(int networkType) {
        Logger.v(TAG, "mapToString");
        String dataClass = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                dataClass = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                dataClass = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                dataClass = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                dataClass = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                dataClass = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                dataClass = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                dataClass = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                dataClass = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                dataClass = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                dataClass = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                dataClass = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                dataClass = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                dataClass = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                dataClass = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                dataClass = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                dataClass = "Unknown";
                break;
            default:
                dataClass = "";
                break;
        }
        return dataClass;
    }

    /**
     * True only for EVDO revisions 0, A and B; eHRPD is not counted.
     */
    public boolean isEvdo(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
        }
        return false;
    }

    /**
     * Counts every type mapToGeneration files under "3G", which covers EVDO and eHRPD as well as
     * UMTS and the HSPA types.
     */
    public boolean is3g(int networkType) {
        String generation = mapToGeneration(networkType);
        return generation.equals("3G");
    }

}
