/*
 * Holds named Serializable values in a HashMap, where putting an existing key replaces its value,
 * and exposes them wrapped in an ImmutableHashMap.
 */
package com.eldara.elemez.details;

import java.io.Serializable;
import java.util.HashMap;

public class Details {

	protected HashMap<String, Serializable> details;
	
	public Details() {
		details = new HashMap<String, Serializable>();
	}
	
	public void put(String key, Serializable value) {
		details.put(key, value);
	}
	
	public ImmutableHashMap<String, Serializable> getElements() {
		return new ImmutableHashMap<String, Serializable>(details);
	}
}
