/*
 * Tests the development broadcast receiver by sending each of its commands in turn and checking
 * the effect. The commands refresh details, toggle a feature, reset data usage totals, change the
 * log level and change the server host. State that a command changes is set back afterwards where
 * the following steps would see it.
 */
package com.eldara.elemez.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.traffic.Totals;
import com.eldara.reyna.services.StoreService;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashSet;

public class DevelopmentReceiverTest extends ElemezTest {

    @Test
    public void carriesOutEachCommand() throws Exception {
        register();
        broadcast("elemez.intent.action.UpdateDetails");
        assertEquals(2, received("citizen/details").size());

        broadcast("elemez.intent.action.Toggle.Feature", "Feature", "Geolocation");
        assertTrue(new Features(context).Enabled(Features.Feature.Geolocation));
        // Saving an empty set under the features key turns the toggled feature off again.
        new PreferencesRepository(context).saveStrings(Features.PREFERENCES_KEY, new HashSet<>());
        assertTrue(new Features(context).enabledFeatures().isEmpty());

        Totals totals = new Totals(context);
        totals.sent(1234);
        // Totals are saved with a sent amount first so the reset has something to clear; the last
        // sent time reads 0 afterwards.
        totals.save();
        broadcast("elemez.intent.action.ResetDataUsage");
        assertEquals(0, new Totals(context).getLastSentTime());

        // The new level must reach both the app's logger and the store library's logger.
        device.broadcast(new Intent("elemez.intent.action.Logging.Level").putExtra("level", Log.DEBUG));
        assertEquals(Log.DEBUG, Logger.getLevel());
        assertEquals(Log.DEBUG, storeLevel());
        // Both loggers are returned to INFO once the debug level has been checked.
        Logger.setLevel(Log.INFO);
        StoreService.setLogLevel(Log.INFO);

        broadcast("elemez.intent.action.Host", "Host", "http://192.0.2.1/");
        // The new host becomes the base of server URIs and is also written to the store as the
        // batch upload URL.
        assertEquals("http://192.0.2.1/batch", new Server(context).getUri("batch").toString());
        assertEquals("http://192.0.2.1/batch", StoreService.getPreferences(context).getString(StoreService.BATCH_UPLOAD_URL, null));
    }

    /**
     * Reads the level field of com.eldara.reyna.system.Logger by reflection, passing null as the
     * instance because the field is static.
     */
    private static int storeLevel() throws Exception {
        Field level = com.eldara.reyna.system.Logger.class.getDeclaredField("level");
        level.setAccessible(true);
        return level.getInt(null);
    }
}
