/*
 * Broadcasts a ResourceAlert carrying an EFWN extra of 7. The test checks that the value is saved
 * under EFWN_REPOSITORY_KEY and that DetailsIntentService then reports it as EFWN in the changing
 * details message.
 */
package com.eldara.elemez.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.details.DetailsIntentService;
import com.eldara.elemez.preferences.PreferencesRepository;

import org.junit.Test;

public class ResourceAlertReceiverTest extends ElemezTest {

    @Test
    public void savesTheValueAndReportsItInDetails() throws Exception {
        register();
        // The extra is put as an int but read back below with getLong, so the receiver must store
        // it as a long.
        device.broadcast(new Intent("elemez.intent.action.ResourceAlert").putExtra("elemez.intent.extra.EFWN", 7));
        assertEquals(7, new PreferencesRepository(context).getLong(ResourceAlertReceiver.EFWN_REPOSITORY_KEY));

        run(DetailsIntentService.class);
        // The value travels in the unchanging=false details, not the unchanging ones.
        assertEquals(7, received("citizen/details?unchanging=false").get(0).get("EFWN").getAsLong());
    }
}
