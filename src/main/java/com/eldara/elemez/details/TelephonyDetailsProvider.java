/*
 * Reports telephony facts: the MAC and IMEI on passes with Unchanging, and SIM and network
 * operator data on passes with InfrequentChanging. getDetails builds a fresh Details, fetches the
 * TelephonyManager and runs the two helpers in turn, and each helper checks its own bit. Missing
 * values are mostly written as "unknown" rather than left out, so the collector keeps them.
 */
package com.eldara.elemez.details;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;

public class TelephonyDetailsProvider extends DetailsProvider {
	
	protected static final String SIMOperator = "SIM Operator Code";
	protected static final String SIMOperatorName = "SIM Operator Name";
	protected static final String SIMState = "SIM State";
	protected static final String SIMSerial = "SIM Serial Number";
	protected static final String MAC = "MAC";
	protected static final String IMEI = "IMEI";
	protected static final String NetworkCountryIso = "Network Country ISO";
	protected static final String NetworkOperator = "Network Operator Code";
	protected static final String NetworkOperatorName = "Network Operator Name";
	
	/**
	 * Maps TelephonyManager SIM_STATE constants to text; a state outside the six entries gives
	 * null from SparseArray.get, and the collector drops that.
	 */
	protected SparseArray<String> stateMappings;
	
	public TelephonyDetailsProvider(Context context) {
		super(context);
		
		stateMappings = new SparseArray<String>();
		stateMappings.put(TelephonyManager.SIM_STATE_ABSENT, "absent");
		stateMappings.put(TelephonyManager.SIM_STATE_NETWORK_LOCKED, "network locked");
		stateMappings.put(TelephonyManager.SIM_STATE_PIN_REQUIRED, "PIN locked");
		stateMappings.put(TelephonyManager.SIM_STATE_PUK_REQUIRED, "PUK locked");
		stateMappings.put(TelephonyManager.SIM_STATE_READY, "ready");
		stateMappings.put(TelephonyManager.SIM_STATE_UNKNOWN, "unknown");
	}

	@Override
	public Details getDetails(int flags) {
		// A fresh Details each call, so MAC and IMEI from an Unchanging pass don't go out again.
		details = new Details();
		// Flags 8 from a package-change pass carry neither bit and return the empty Details.
		if(shouldIgnoreDetails(flags))
			return details;
		
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		getUnchangingDetails(telephonyManager, flags);
		getInfrequentChangingDetails(telephonyManager, flags);
		return details;
	}

	private void getUnchangingDetails(TelephonyManager telephonyManager,
			int flags) {
		if(hasFlag(flags, Unchanging)) {
			SchemeLocator schemeLocator = new SchemeLocator(context);
			// The MAC comes through SchemeLocator's preference cache rather than straight from the
			// Wi-Fi service.
			details.put(MAC, schemeLocator.getMACAddress());
			details.put(IMEI, telephonyManager.getDeviceId());
		}
	}
	
	protected String setUnknownIfNullOrEmpty(String value) {
		// Both null and "" become "unknown"; any other text passes through unchanged.
		if(value == null || TextUtils.isEmpty(value))
			return "unknown";
		return value;
	}

	private void getInfrequentChangingDetails(TelephonyManager telephonyManager,
			int flags) {
		String simOperator = "unknown";
        String simOperatorName = "unknown";
        String simSerial = "unknown";
		String networkOperator = "unknown";
		String networkOperatorName = "unknown";
		String networkCountryIso = "unknown";

		if (hasFlag(flags, InfrequentChanging)) {			
			int simState = telephonyManager.getSimState();
            // SIM operator, name and serial are read only for a ready SIM; in any other state they
            // keep their "unknown" defaults.
            if(simState == TelephonyManager.SIM_STATE_READY) {
                simOperator = telephonyManager.getSimOperator();
                simOperatorName = telephonyManager.getSimOperatorName();
                simSerial = telephonyManager.getSimSerialNumber();
            }

            networkCountryIso = telephonyManager.getNetworkCountryIso();
            networkOperator = telephonyManager.getNetworkOperator();
            networkOperatorName = telephonyManager.getNetworkOperatorName();

			// The SIM values do not go through setUnknownIfNullOrEmpty, so a null returned for a
			// ready SIM is stored as null and then dropped by the collector.
			details.put(SIMOperator, simOperator);
			details.put(SIMOperatorName, simOperatorName);
			details.put(SIMState, stateMappings.get(simState));		
			details.put(SIMSerial, simSerial);
			// Network values are read whatever the SIM state, and null or empty ones are replaced
			// with "unknown".
			details.put(NetworkCountryIso, setUnknownIfNullOrEmpty(networkCountryIso));
			details.put(NetworkOperator, setUnknownIfNullOrEmpty(networkOperator));
			details.put(NetworkOperatorName, setUnknownIfNullOrEmpty(networkOperatorName));
		}
	}
	private boolean shouldIgnoreDetails(int flags) {
		// Either bit is enough: flags 1 from the unchanging pass and 2 from boot's changing pass
		// both proceed.
		return !hasFlag(flags, Unchanging) && !hasFlag(flags, InfrequentChanging);
	}
}
