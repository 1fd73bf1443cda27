/*
 * Installs one APK file and returns an integer result code.
 */
package com.eldara.elemez.installer;

import android.content.Context;

public interface IApkInstaller {
	
	int install(Context context, String fileName);

}
