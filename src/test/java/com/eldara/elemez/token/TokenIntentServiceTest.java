/*
 * Calls ServerStandIn.main with enrol set to TOKEN and enrolFile set to a .001 file in external
 * storage. It then sends a connectivity broadcast and advances 10 simulated minutes. The test
 * expects one consent request and one add request, the Token preference equal to TOKEN, a
 * TOKEN_CHANGED_ACTION broadcast and an alarm for DailyAlarmService.
 */
package com.eldara.elemez.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.initialisation.DailyAlarmService;
import com.eldara.elemez.preferences.Token;
import com.eldara.standin.ServerStandIn;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

public class TokenIntentServiceTest extends ElemezTest {

    @Test
    public void registersWithTheTokenFileAndTellsTheApp() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The storage directory is created before its path is handed over as enrolFile.
        storage.mkdirs();
        ServerStandIn.main(new String[] {"enrol=" + TOKEN, "enrolFile=" + new File(storage, ".001")});
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration starts from the connectivity broadcast and must be finished within 10
        // minutes of 1-minute steps.
        device.advance(Duration.ofMinutes(10), Duration.ofMinutes(1));

        assertEquals(1, requested("citizen/consent").size());
        assertEquals(1, requested("citizen/add").size());
        assertEquals(TOKEN, new Token(context).get());
        boolean told = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            // The OR keeps the flag set once any broadcast has the action, so other broadcasts
            // before or after it don't matter.
            told |= TokenIntentService.TOKEN_CHANGED_ACTION.equals(sent.getAction());
        }
        assertTrue(told);
        assertTrue(alarmSet(DailyAlarmService.class));
    }
}
