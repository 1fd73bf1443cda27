/*
 * Callback receiving a package name and the install's return code.
 */
package com.eldara.elemez.installer;

public interface IOnPackageInstalled {
	
	void installed(String packageName, int returnCode);

}
