/*
 * Base class holding the Context and the Details each provider fills.
 */
package com.eldara.elemez.details;

import android.content.Context;

public abstract class DetailsProvider implements IDetailsProvider {

	protected Context context;
	protected Details details;
	
	public DetailsProvider(Context context) {
		this.context = context;
		details = new Details();
	}
	
	/**
	 * Returns true only if every bit of flagToBeChecked is set: hasFlag(3, 2) is true and
	 * hasFlag(8, 2) is false.
	 */
	protected boolean hasFlag(int flags, int flagToBeChecked) {
		return (flags & flagToBeChecked) == flagToBeChecked;
	}
}
