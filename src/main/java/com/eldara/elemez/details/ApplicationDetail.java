package com.eldara.elemez.details;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplicationDetail implements Serializable {
	private String name;
	private String version;
	private boolean system;
	@SerializedName("package")
	private String packageName;

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}
}
