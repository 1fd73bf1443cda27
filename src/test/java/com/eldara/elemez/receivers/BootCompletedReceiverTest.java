/*
 * Sends boot-completed twice. The first broadcast comes before register() with batch uploads
 * disallowed, and nothing may reach citizen/rebooted. Before the second broadcast the test
 * disables BatteryLowReceiver, saves an upgrade last-updated value and saves a time-sync
 * elapsed-realtime point. After that boot the receiver must be enabled again, the upgrade value
 * deleted and TimeShift unavailable. The test also expects one reboot report and one unchanging
 * details request.
 */
package com.eldara.elemez.receivers;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.battery.BatteryLowReceiver;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.preferences.UpgradeSharedPreferences;
import com.eldara.elemez.time.TimeShift;

import org.junit.Test;

public class BootCompletedReceiverTest extends ElemezTest {

    @Test
    public void bootEnablesResetsReportsRebootAndStartsServices() throws Exception {
        properties("batch-upload-allowed=false");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // No reboot report before registration, even though the boot was handled.
        assertEquals(0, received("citizen/rebooted").size());

        register();
        PackageManager packages = context.getPackageManager();
        ComponentName low = new ComponentName(context, BatteryLowReceiver.class);
        // Flags 0 uses the default behaviour of setComponentEnabledSetting.
        packages.setComponentEnabledSetting(low, COMPONENT_ENABLED_STATE_DISABLED, 0);
        new UpgradeSharedPreferences(context, UpgradeSharedPreferences.LAST_UPDATED_SHARED_PREFERENCES_KEY).save(7);
        // An elapsed-realtime sync point saved before the boot; after it, TimeShift must report no
        // usable shift.
        new PreferencesRepository(context).saveLong(TimeShift.TimeSyncElapsedRealtime, 5L);
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(low));
        assertFalse(new UpgradeSharedPreferences(context, UpgradeSharedPreferences.LAST_UPDATED_SHARED_PREFERENCES_KEY).exists());
        assertFalse(new TimeShift(context).isAvailable());
        assertEquals(1, received("citizen/rebooted").size());
        // Only the unchanging details are requested on boot, marked by unchanging=true in the
        // query.
        assertEquals(1, requested("citizen/details?unchanging=true").size());
    }
}
