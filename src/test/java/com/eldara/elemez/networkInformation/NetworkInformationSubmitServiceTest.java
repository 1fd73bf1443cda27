/*
 * Allows network information collection with a WLAN reading every 600000 ms (10 min) and a report
 * every 3600000 ms (1 h). It gives the shadow WifiManager a fixed connection and runs
 * ConfigurationAlarmSchedulerService, which must set alarms for both the collecting service and
 * the submitting service. Across 65 simulated minutes exactly one wlan/info message is expected.
 * It must hold at least three buckets, and the first bucket must carry the SSID, BSSID and IP
 * address set here.
 */
package com.eldara.elemez.networkInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.configuration.ConfigurationAlarmSchedulerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

// ServiceThrottle's clock follows the simulated clock only when instrumented
@Config(instrumentedPackages = "com.eldara.elemez.system")
public class NetworkInformationSubmitServiceTest extends ElemezTest {

    @Test
    public void collectsReadingsAndSubmitsThemInBatchesOfThreeOrMore() throws Exception {
        register();
        properties("network-information-collection-allowed=true",
                "network-information-wlan-collection-interval=600000",
                "network-information-wlan-reporting-recurring-interval=3600000");
        // The SSID goes in as UTF-8 bytes; the first bucket must report it back as plain "office".
        WifiInfo wifi = new WifiInfo.Builder().setNetworkId(1).setSsid("office".getBytes(StandardCharsets.UTF_8))
                .setBssid("02:00:00:00:00:01").build();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // The collection and reporting alarms come from the configuration scheduler, not from
        // starting the two services directly.
        run(ConfigurationAlarmSchedulerService.class);
        assertTrue(alarmSet(NetworkInformationService.class));
        assertTrue(alarmSet(NetworkInformationSubmitService.class));
        // 65 minutes in 1-minute steps covers one 60-minute report but not two, hence one message.
        // At a 10-minute collection interval there is room for several readings, and the test
        // requires at least three.
        device.advance(Duration.ofMinutes(65), Duration.ofMinutes(1));

        List<JsonObject> sent = received("wlan/info");
        assertEquals(1, sent.size());
        JsonArray readings = sent.get(0).getAsJsonArray("buckets");
        assertTrue(readings.size() >= 3);
        assertEquals("office", readings.get(0).getAsJsonObject().get("ssid").getAsString());
        assertEquals("02:00:00:00:00:01", readings.get(0).getAsJsonObject().get("bssid").getAsString());
        // The IP address set on the shadow WifiInfo must be reported in dotted form.
        assertEquals("10.1.2.3", readings.get(0).getAsJsonObject().get("ipAddress").getAsString());
    }
}
