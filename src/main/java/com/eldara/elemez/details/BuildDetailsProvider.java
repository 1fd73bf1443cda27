/*
 * Copies the android.os.Build fields that describe the device, its firmware and its build into a
 * Details, keyed by the readable labels declared here. getDetails answers only when the flags
 * carry the Unchanging bit, so in the service it feeds the unchanging submission and nothing from
 * the changing pass. Each key lands in the collector's merged map, where a later provider using
 * the same label would replace the value. getManufacturer and getModel read the same two Build
 * fields directly, without a Details.
 */
package com.eldara.elemez.details;

import android.content.Context;
import android.os.Build;

public class BuildDetailsProvider extends DetailsProvider {

	/**
	 * The labels double as map keys, so renaming one changes the key in the submitted map.
	 */
	protected static final String BOARD = "Board";
	protected static final String BOOTLOADER = "BootLoader";
	protected static final String BRAND = "Brand";
	protected static final String CPU_ABI = "CPU ABI", CPU_ABI2 = "CPU ABI 2";
	protected static final String DEVICE = "Device";
	protected static final String DISPLAY = "Display";
	protected static final String FINGERPRINT = "Fingerprint";
	protected static final String HARDWARE = "Hardware";
	protected static final String HOST = "Host";
	protected static final String ID = "ID";
	protected static final String MANUFACTURER = "Manufacturer";
	protected static final String MODEL = "Model";
	protected static final String PRODUCT = "Product";
	protected static final String RADIO = "Radio";
	protected static final String SERIAL = "Serial Number";
	protected static final String TAGS = "Tags";
	protected static final String TYPE = "Type";
	protected static final String USER = "User";
	protected static final String VERSION_CODENAME = "Version Codename";
	protected static final String VERSION_INCREMENTAL = "Version Incremental";
	protected static final String VERSION_RELEASE = "Version Release";
	protected static final String VERSION_SDK_INT = "Version SDK";
	
	public BuildDetailsProvider(Context context) {
		super(context);
	}

	@Override
	public Details getDetails(int flags) {
		// A fresh Details each call, so flags without the Unchanging bit, such as the changing pass
		// with Unchanging masked off, return none of the values an earlier pass put.
		details = new Details();
		if(shouldIgnoreDetails(flags))
			return details;
		
		details.put(BOARD, Build.BOARD);
		details.put(BOOTLOADER, Build.BOOTLOADER);
		details.put(BRAND, Build.BRAND);
		details.put(CPU_ABI, Build.CPU_ABI);
		details.put(CPU_ABI2, Build.CPU_ABI2);
		details.put(DEVICE, Build.DEVICE);
		details.put(DISPLAY, Build.DISPLAY);
		details.put(FINGERPRINT, Build.FINGERPRINT);
		details.put(HARDWARE, Build.HARDWARE);
		details.put(HOST, Build.HOST);
		details.put(ID, Build.ID);
		details.put(MANUFACTURER, Build.MANUFACTURER);
		details.put(MODEL, Build.MODEL);
		details.put(PRODUCT, Build.PRODUCT);
		details.put(RADIO, Build.RADIO);
		// A null or empty Build value is stored here, and the collector drops it.
		details.put(SERIAL, Build.SERIAL);
		details.put(TAGS, Build.TAGS);
		details.put(TYPE, Build.TYPE);
		details.put(USER, Build.USER);
		details.put(VERSION_CODENAME, Build.VERSION.CODENAME);
		details.put(VERSION_INCREMENTAL, Build.VERSION.INCREMENTAL);
		details.put(VERSION_RELEASE, Build.VERSION.RELEASE);
		// SDK_INT is an int and is stored as text, so an API level of 19 becomes "19".
		details.put(VERSION_SDK_INT, String.valueOf(Build.VERSION.SDK_INT));
		
		return details;
	}
	
	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getModel() {
		return Build.MODEL;
	}
	
	private boolean shouldIgnoreDetails(int flags) {
		// Flags 3 from a boot pass qualify, while flags 2 or 8 from a changing pass return the
		// empty Details.
		return !hasFlag(flags, Unchanging);
	}
}
