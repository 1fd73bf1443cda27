/*
 * Installs two packages that share one foreground process. It runs UsageService twice on one day
 * and once past midnight UTC. It checks that only the next-day run submits, reporting the first
 * entry's name, version and count, and that the store keeps both applications.
 */
package com.eldara.elemez.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.storage.UsageStore;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.Collections;

// the app's wall clock follows the simulated one
@Config(instrumentedPackages = "com.eldara")
public class UsageServiceTest extends ElemezTest {

    @Test
    public void countsForegroundApplicationsAndSubmitsThemTheNextDay() throws Exception {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.versionName = "2.1";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        // nonLocalizedLabel gives the label that is read back as the name, without needing string
        // resources.
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(context.getPackageManager()).installPackage(mail);
        // no version name
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(context.getPackageManager()).installPackage(notes);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                mail.packageName, 1, new String[] {mail.packageName, notes.packageName});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        SystemClock.setCurrentTimeMillis(Instant.parse("2024-03-01T10:00:00Z").toEpochMilli());
        run(UsageService.class);
        run(UsageService.class);
        // Nothing is sent on the day the counts are taken.
        assertEquals(0, received("applications/usage").size());
        // This is five minutes past midnight UTC on the next day, so the day has changed since the
        // first two runs.
        SystemClock.setCurrentTimeMillis(Instant.parse("2024-03-02T00:05:00Z").toEpochMilli());
        run(UsageService.class);

        JsonObject usage = received("applications/usage").get(0).getAsJsonArray("applicationUsages").get(0).getAsJsonObject();
        assertEquals("Mail", usage.get("name").getAsString());
        assertEquals("2.1", usage.get("version").getAsString());
        assertEquals(10, usage.get("count").getAsInt());
        // The store still holds both applications after the submission.
        assertEquals(2, new UsageStore(context).getUsage().getApplicationUsages().length);
    }
}
