/*
 * Reports the running device's Android SDK level through IApiLevelProvider.
 */
package com.eldara.elemez.system;

import android.os.Build;

public class ApiLevelProvider implements IApiLevelProvider {

	@Override
	public int getApiLevel() {
		return Build.VERSION.SDK_INT;
	}

}
