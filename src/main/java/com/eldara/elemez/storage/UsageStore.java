/*
 * Keeps running per-application sample counts in preferences, as one serialized Usage under a
 * single key. Each increment call reads the stored Usage and adds a fixed weight to every distinct
 * application label and version it is given. It then writes back a new Usage stamped with the
 * current time. clear removes the entry, so counting starts again from nothing.
 */
package com.eldara.elemez.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eldara.elemez.applications.ApplicationUsage;
import com.eldara.elemez.applications.Usage;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.system.Clock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class UsageStore {
    /**
     * Weight added to each application on every increment call; it is not a count of packages.
     */
    protected static final int SAMPLE_COUNT = 5;

    protected static final String KEY = UsageStore.class.getName() + "COUNTS";

    protected Context context;
    protected Clock clock;
    protected Random random;

    protected PreferencesRepository preferencesRepository;

    public UsageStore(Context context) {
        this.preferencesRepository = new PreferencesRepository(context);
        this.clock = new Clock();
        this.context = context;
        this.random = new Random();
    }

    public Usage getUsage() {
        return this.preferencesRepository.getSerializable(KEY, Usage.class);
    }

    public void clear() {
        this.preferencesRepository.clear(KEY);
    }

    public void increment(List<PackageInfo> packages) {

        // An empty list returns before anything is read or written, so the stored timestamp keeps
        // its old value.
        if (packages.size() == 0) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();

        Usage oldUsage = this.getUsage();

        ArrayList<ApplicationUsage> applicationUsages = new ArrayList<>();
        if (oldUsage != null) {
            // Copied into a modifiable list because Arrays.asList is fixed-size, and new
            // applications are appended below.
            applicationUsages = new ArrayList<>(Arrays.asList(oldUsage.getApplicationUsages()));
        }

        // Applications are keyed by label and version name, so duplicates count once per call. For
        // example, two entries labelled Mail at version 1.0 add 5 in total, not 10.
        Set<String> alreadyIncremented = new HashSet<>();

        for (PackageInfo pi : packages) {

            String name = pi.applicationInfo.loadLabel(packageManager).toString();
            String version = pi.versionName;

            String key = name + ":" + version;

            if (!alreadyIncremented.contains(key)) {

                alreadyIncremented.add(key);

                ApplicationUsage oldApplicationUsage = findApplicationUsage(name, pi.versionName, applicationUsages);

                if (oldApplicationUsage == null) {

                    applicationUsages.add(new ApplicationUsage(name, version, SAMPLE_COUNT));

                } else {

                    oldApplicationUsage.increment(SAMPLE_COUNT);

                }
            }
        }

        ApplicationUsage[] newUsages = new ApplicationUsage[applicationUsages.size()];
        applicationUsages.toArray(newUsages);

        Usage usage = new Usage(clock.currentTimeMillis(), newUsages);

        this.preferencesRepository.saveSerializable(KEY, usage);
    }

    /**
     * Linear search for an exact match on both label and version. It returns null when nothing
     * matches, and increment then adds a new entry starting at SAMPLE_COUNT.
     */
    private ApplicationUsage findApplicationUsage(String name, String version, List<ApplicationUsage> usages) {
        ApplicationUsage usage = null;

        for (ApplicationUsage u : usages) {
            if (u.getName().contentEquals(name) && TextUtils.equals(u.getVersion(), version)) {
                usage = u;
                break;
            }
        }

        return usage;
    }
}
