/*
 * Checks that StoreService drops the oldest stored messages once the size limit is passed. The
 * limit is twice one message's size, counted as URL, body and "[]": 10 + 7 + 2 = 19 characters, so
 * 38. Of three such messages, only n 2 and n 3 remain.
 */
package com.eldara.reyna.services;

import static org.junit.Assert.assertEquals;

import com.eldara.elemez.ElemezTest;
import com.eldara.reyna.Repository;
import com.eldara.reyna.system.Header;
import com.eldara.reyna.system.Message;

import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class StoreServiceTest extends ElemezTest {

    @Test
    public void storageLimitDropsTheOldestMessages() {
        StoreService.setOffChargeBlackout(context, true);
        StoreService.setStorageSizeLimit(context, 2 * ("http://h/x" + "{\"n\":1}" + "[]").length());
        for (int n = 1; n <= 3; n++) {
            StoreService.start(context, new Message(URI.create("http://h/x"), "{\"n\":" + n + "}", new Header[0]));
            device.settle();
        }

        List<String> kept = new ArrayList<>();
        for (Message message : new Repository(context).getMessages(10)) {
            kept.add(message.getBody());
        }
        assertEquals(List.of("{\"n\":2}", "{\"n\":3}"), kept);
    }
}
