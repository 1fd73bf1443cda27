/*
 * Receives a package name with a return code after an install or delete.
 */
package com.eldara.elemez.installer;

public interface IOnPackageObserver {
	
	void installed(String packageName, int returnCode);
	void deleted(String packageName, int returnCode);

}
