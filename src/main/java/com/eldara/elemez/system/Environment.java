/*
 * Wraps Android's data directory lookup behind an instance method.
 */
package com.eldara.elemez.system;

import java.io.File;

public class Environment {

	public File getDataDirectory() {
			return android.os.Environment.getDataDirectory();
	}

}
