/*
 * Immutable pair of an hour label and the seconds counted in it; ordering compares hour strings
 * lexicographically, which UsageStore.delete uses to find the latest hour.
 */
package com.eldara.elemez.utilisation;

import java.io.Serializable;

public class UsageHourly implements Serializable, Comparable {
	
	private final String hour;
	
	private final double total;

	public UsageHourly(String hour, double total) {
		this.hour = hour;
		this.total = total;
	}

	public String getHour() {
		return this.hour;
	}

	public double getTotal() {
		return this.total;
	}

	public int compareTo(Object obj) {		
		return this.hour.compareTo(((UsageHourly)obj).getHour());
	}
}
