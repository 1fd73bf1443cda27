package com.eldara.elemez.token;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.preferences.Token;

import org.junit.Test;

public class TokenIntentServiceTest extends ElemezTest {

    @Test
    public void registersWithTheTokenFileAndTellsTheApp() throws Exception {
        standInWritesTokenFile(TOKEN);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        device.advance(java.time.Duration.ofMinutes(10), java.time.Duration.ofMinutes(1));

        assertEquals(TOKEN, new Token(context).get());
        assertEquals(1, requested("citizen/add").size());
    }

    private void standInWritesTokenFile(String token) throws Exception {
        java.io.File storage = android.os.Environment.getExternalStorageDirectory();
        storage.mkdirs();
        com.eldara.standin.ServerStandIn.main(new String[] {"enrol=" + token,
                "enrolFile=" + new java.io.File(storage, ".001")});
    }
}
