/*
 * Reports this app's own version name and code plus a list of the installed packages. getDetails
 * runs only when the flags carry an InfrequentChanging, FrequentlyChanging or ApkDetails bit, and
 * it fills the inherited Details, which is reused across calls. The package list comes from
 * getInstalledApplications, which marks each package as system or not through isSystem.
 */
package com.eldara.elemez.details;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.eldara.elemez.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ApkDetailsProvider extends DetailsProvider {

    protected static final String ELEMEZ_VERSION_NAME = "elemez version name";
	protected static final String ELEMEZ_VERSION_CODE = "elemez version code";
	protected static final String APPLICATIONS = "Applications";
    private static final String TAG = ApkDetailsProvider.class.getName();

	public ApkDetailsProvider(Context context) {
		super(context);
	}

	@Override
	public Details getDetails(int flags) {
		// An Unchanging-only pass (flags 1) matches none of the three bits and returns the Details
		// untouched.
		if(shouldIgnoreDetails(flags))
			return details;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			
			details.put(ELEMEZ_VERSION_NAME, packageInfo.versionName);
			// versionCode is an int and is stored as text, so 42 becomes "42".
			details.put(ELEMEZ_VERSION_CODE, String.valueOf(packageInfo.versionCode));
			// Passing false keeps system packages in the list; toArray gives an Object[], which is
			// Serializable as put requires.
			details.put(APPLICATIONS, getInstalledApplications(false).toArray());
			
		} catch (NameNotFoundException e) {
			// Only this app's own package is looked up, so this logs and returns whatever the
			// Details already holds.
			Logger.e(TAG, e.getMessage(), e);
		}
		return details;
	}
	
	public List<ApplicationDetail> getInstalledApplications(boolean userOnly) {
		List<ApplicationDetail> ret = new ArrayList<ApplicationDetail>();        
	    PackageManager packageManager = context.getPackageManager();
	    List<PackageInfo> packages = packageManager.getInstalledPackages(0);
	    
	    for (PackageInfo packageInfo: packages) {
		    boolean system = isSystem(packageInfo);
	    	// A package is skipped only when it is a system package and userOnly is true; with
	    	// false, every package is listed.
	    	if (!(system && userOnly)) {
		    	ApplicationDetail applicationDetail = new ApplicationDetail();
		    	applicationDetail.setName(packageInfo.applicationInfo.loadLabel(packageManager).toString());
		    	applicationDetail.setVersion(packageInfo.versionName);
		    	applicationDetail.setSystem(system);
		    	applicationDetail.setPackage(packageInfo.packageName);
	            ret.add(applicationDetail); 
	    	}
        }
	    return ret;
	}
	
	private boolean shouldIgnoreDetails(int flags) {
		return !hasFlag(flags, ApkDetails) && !hasFlag(flags, InfrequentChanging) && !hasFlag(flags, FrequentlyChanging);
	}
	
	private boolean isSystem(PackageInfo packageInfo) {
		// FLAG_SYSTEM is bit 0, so the masked value is 1 when the flag is set and 0 otherwise.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1; 
	}
	
}
