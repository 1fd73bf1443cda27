package com.eldara.elemez.applications;

import java.io.Serializable;

public class ApplicationUsage implements Serializable {
	private String name;
	private String version;
	private int count;

	public ApplicationUsage(String name, String version, int count) {
		this.name = name;
		this.version = version;
		this.count = count;
	}

	public String getName() {
		return this.name;
	}

	public String getVersion() {
		return this.version;
	}

	public void increment(int count) {
		this.count += count;
	}
}
