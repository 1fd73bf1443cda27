/*
 * Tests the configuration download service. A first run saves and applies the server's
 * configuration and announces it with CONFIGURATION_UPDATED_ACTION, and a repeat run that fetches
 * the same configuration sends no second announcement. The helpers read broadcasts and the alarm
 * schedule from Robolectric shadows.
 */
package com.eldara.elemez.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.initialisation.InitialisationIntentService;
import com.eldara.reyna.services.StoreService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class ConfigurationIntentServiceTest extends ElemezTest {

    @Test
    public void savesANewConfigurationAndAppliesIt() throws Exception {
        register();
        run(InitialisationIntentService.class);
        // A storage limit is set beforehand so the test can show that applying the new
        // configuration removes it from the store.
        StoreService.setStorageSizeLimit(context, 1000);
        run(ConfigurationIntentService.class);

        assertEquals(1, updates().size());
        // The configuration interval is in seconds while the alarm runs in milliseconds: 3600
        // becomes 3600000.
        assertEquals(3600, new Configuration(context).getConfigurationInterval());
        assertEquals(3600000L, configurationAlarmInterval());
        assertFalse(StoreService.getPreferences(context).contains(StoreService.STORAGE_SIZE_LIMIT));
    }

    @Test
    public void anUnchangedConfigurationChangesNothing() throws Exception {
        register();
        run(ConfigurationIntentService.class);
        run(ConfigurationIntentService.class);

        // Both runs fetch the configuration, but only the first changes it, so only one update
        // broadcast goes out.
        assertEquals(2, requested("configuration").size());
        assertEquals(1, updates().size());
    }

    /**
     * Collects every broadcast carrying the update action, in the order sent.
     */
    private List<Intent> updates() {
        return shadowOf(context).getBroadcastIntents().stream()
                .filter(i -> ConfigurationIntentService.CONFIGURATION_UPDATED_ACTION.equals(i.getAction())).toList();
    }

    /**
     * Returns the repeat interval of the alarm scheduled for ConfigurationIntentService, or 0 if
     * none is set.
     */
    private long configurationAlarmInterval() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ConfigurationIntentService.class.getName())) {
                return alarm.interval;
            }
        }
        return 0;
    }
}
