/*
 * Tests the initialisation flow. A token change broadcast schedules none of the recurring services
 * in SCHEDULED until register() has run, and schedules all of them afterwards. A second test
 * pushes a configuration through CONFIGURATION_UPDATED_ACTION. It then checks that passive
 * location updates are requested once and that the world token in the configuration replaces the
 * saved token and leads to an enrolment request.
 */
package com.eldara.elemez.initialisation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.configuration.Configuration;
import com.eldara.elemez.configuration.ConfigurationIntentService;
import com.eldara.elemez.debugLogs.RetriesSchedulerService;
import com.eldara.elemez.flash.FlashStatsSubmitService;
import com.eldara.elemez.installer.UpgradeExtensionIntentService;
import com.eldara.elemez.installer.UpgradeIntentService;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.ram.RamSubmitService;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.token.TokenIntentService;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class InitialisationReceiverTest extends ElemezTest {

    /**
     * These services must each hold a recurring alarm once the device is registered; each is
     * checked both before and after registration.
     */
    private static final Class<?>[] SCHEDULED = {DailyAlarmService.class, HourlyAlarmService.class,
            FifteenMinuteAlarmService.class, FiveMinutesAlarmService.class, QuarterlyAlarmService.class,
            ConfigurationIntentService.class, UpgradeIntentService.class, UpgradeExtensionIntentService.class,
            FlashStatsSubmitService.class, RamSubmitService.class, RetriesSchedulerService.class};

    @Test
    public void schedulesTheRecurringServicesOnceThereIsAToken() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        // With only this file present and no registration, the broadcast must leave every alarm
        // unset.
        Files.write(new File(Environment.getExternalStorageDirectory(), ".001").toPath(), new byte[16]);
        broadcast(TokenIntentService.TOKEN_CHANGED_ACTION);
        for (Class<?> service : SCHEDULED) {
            // The service's simple name is the assertion message, so a failure names the service
            // that was wrongly scheduled.
            assertFalse(service.getSimpleName(), alarmSet(service));
        }

        register();
        broadcast(TokenIntentService.TOKEN_CHANGED_ACTION);
        for (Class<?> service : SCHEDULED) {
            assertTrue(service.getSimpleName(), alarmSet(service));
        }
    }

    @Test
    public void aPushedConfigurationTurnsOnPassiveGeoAndTakesTheNewWorldToken() throws Exception {
        // The device starts with the consent token, which the pushed world token must replace.
        new Token(context).save(CONSENT_TOKEN);
        run(InitialisationIntentService.class);
        // static: a test before may have left passive updates registered
        InitialisationIntentService.locationUpdatePendingIntent = null;
        // The world token is built by the server helper from INVITE and placed in the pushed JSON.
        String worldToken = new Server(context).getEncryptedToken("INVITE");
        // Besides geo.passive.enabled and world.token, the pushed JSON carries a config interval
        // of 600 and a download URL.
        Configuration pushed = new Configuration(new JSONObject("{config:{interval:600},geo:{passive:{enabled:true}},"
                + "download:{url:'http://127.0.0.1/download'},world:{token:'" + worldToken + "'}}"));
        device.broadcast(new Intent(ConfigurationIntentService.CONFIGURATION_UPDATED_ACTION)
                .putExtra(ConfigurationIntentService.CONFIGURATION_UPDATED_NEW_CONFIG, pushed));

        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one passive pending intent is expected, which is why the static field was
        // cleared beforehand.
        assertEquals(1, shadowOf(locations).getLocationUpdatePendingIntents(LocationManager.PASSIVE_PROVIDER).size());
        assertEquals(TOKEN, new Token(context).get());
        // Taking the new token leads to one enrolment request.
        assertEquals(1, requested("citizen/add").size());
    }
}
