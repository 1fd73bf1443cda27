/*
 * Runs TokenIntentService with no setup and expects no citizen/consent request. It then processes
 * CONSENT_TOKEN, which must cause one consent request and no citizen/add request. Processing
 * "UNKNOWN" must cause one add request, while the stored Token stays null and no broadcast is
 * sent.
 */
package com.eldara.elemez.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.preferences.Token;

import org.junit.Test;

public class TokenHandlerTest extends ElemezTest {

    @Test
    public void registersOnlyAKnownTokenWithConsent() throws Exception {
        run(TokenIntentService.class);
        assertTrue(requested("citizen/consent").isEmpty());

        new TokenHandler(context).process(CONSENT_TOKEN);
        // Settling lets the work started by process finish before the requests are counted.
        device.settle();
        assertEquals(1, requested("citizen/consent").size());
        assertTrue(requested("citizen/add").isEmpty());

        new TokenHandler(context).process("UNKNOWN");
        device.settle();
        assertEquals(1, requested("citizen/add").size());
        // The add request does not store the token.
        assertNull(new Token(context).get());
        assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
    }
}
