/*
 * On passes with the InfrequentChanging bit, reads a long from preferences and adds it under
 * "EFWN" only when it is above zero.
 */
package com.eldara.elemez.details;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;

public class ResourceDetailsProvider extends DetailsProvider {

	public ResourceDetailsProvider(Context context) {
		super(context);
	}

	@Override
	public Details getDetails(int flags) {
		if(hasFlag(flags, InfrequentChanging)) {
			PreferencesRepository preferencesRepository = new PreferencesRepository(context);
			long efwn = preferencesRepository.getLong("RESOURCE_CURRENT_EFWN");
			// A value of zero or below adds no entry.
			if (efwn > 0) {
				details.put("EFWN", efwn);
			}
		}
		return details;
	}
}
