/*
 * Candidate paths to search, external storage first, as a new array each call.
 */
package com.eldara.elemez.system;

public class SearchDirectories {
	
	public static String[] getSearchDirectories() {
		return new String[] {
				android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
				"/mnt/ext_sdcard",
				"/system/etc",
				"/system",
				"/enterprise/usr/elemez"
		};
	}

}
