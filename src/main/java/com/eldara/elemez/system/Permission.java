package com.eldara.elemez.system;

import android.content.Context;
import android.content.pm.PackageManager;

public class Permission {

	private final Context context;

	public Permission(Context context) {
		this.context = context;
	}

	public boolean isGranted(String permission) {
		return this.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
