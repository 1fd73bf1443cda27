/*
 * Merges the output of five providers into one Details for a given flags value and stamps it with
 * the current time under "updated". Providers run in list order. A key is copied only when its
 * value is not null and is not an empty String.
 */
package com.eldara.elemez.details;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailsCollector implements IDetailsProvider {
	
	protected ArrayList<IDetailsProvider> providers;
	
	public DetailsCollector(Context context) {
		providers = new ArrayList<IDetailsProvider>();
		providers.add(new ApkDetailsProvider(context));
		providers.add(new BuildDetailsProvider(context));
		providers.add(new TelephonyDetailsProvider(context));
		providers.add(new ResourceDetailsProvider(context));
		providers.add(new LocalizationDetailsProvider(context));
	}
	
	@Override
	public Details getDetails(int flags) {
		Details collectedDetails = new Details();
		// The timestamp is stored as a Long, boxed from currentTimeMillis.
		collectedDetails.put("updated", System.currentTimeMillis());
		
		for (IDetailsProvider detailsProvider : providers) {
			Details details = detailsProvider.getDetails(flags);
			ImmutableHashMap<String, Serializable> elements = details.getElements();
			for (String key : elements.keySet()) {
				Serializable value = elements.get(key);
				addIfValueNotNull(collectedDetails, key, value);
			}
		}
		return collectedDetails;
	}
	
	private void addIfValueNotNull(Details details, String key, Serializable value) {
		// Only values of exact class String are tested for emptiness, so a Long of 0 or an empty
		// Object[] still passes.
		if (value != null && (value.getClass() != String.class || !TextUtils.isEmpty((String)value)))
			details.put(key, value);
	}
}
