/*
 * Contract for reading the platform API level as an int; ApiLevelProvider reads it from Build.
 */
package com.eldara.elemez.installer;

public interface IApiLevelProvider {
    public int getApiLevel();
}
