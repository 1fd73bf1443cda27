/*
 * Reports the device's SDK level from Build.VERSION.SDK_INT, as IApiLevelProvider requires.
 */
package com.eldara.elemez.installer;

import android.os.Build;

public class ApiLevelProvider implements IApiLevelProvider {
    @Override
    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }
}
