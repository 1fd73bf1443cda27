/*
 * Contract for obtaining the platform API level as an integer.
 */
package com.eldara.elemez.system;

public interface IApiLevelProvider {

	public int getApiLevel();
}
