/*
 * Keeps the names of enabled features as a set of strings in preferences under a single key.
 * Enabling reads the current set, adds the enum name and writes the whole set back, while Enabled
 * reads the set and tests membership.
 */
package com.eldara.elemez.development;

import android.content.Context;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;

import java.util.Set;

public class Features {
	public enum Feature {
		None,
		Geolocation,
		DoNotRemove
	}

	protected static final String PREFERENCES_KEY = "ELEMEZ_FEATURES";

	private final Context context;
	private final PreferencesRepository preferencesRepository;

	public Features(Context context) {
		this.context = context;
		this.preferencesRepository = new PreferencesRepository(this.context);
	}

	public void Enable(Feature feature) {
		Set<String> features = this.enabledFeatures();
		// Stored as the enum constant name, and adding a feature that is already present leaves
		// the set unchanged.
		features.add(feature.toString());

		this.preferencesRepository.saveStrings(PREFERENCES_KEY, features);
	}

	public boolean Enabled(Feature feature) {
		Set<String> set = this.enabledFeatures();
		return set.contains(feature.toString());
	}

	public void clear() {
		this.preferencesRepository.clear(PREFERENCES_KEY);
	}

	public Set<String> enabledFeatures() {
		Set<String> set = preferencesRepository.getStrings(PREFERENCES_KEY);
		Logger.v("com.eldara.elemez.development.enabledFeatures", set.toString());
		return set;
	}
}
