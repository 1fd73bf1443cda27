/*
 * Checks how ForwardService drains the messages stored in Repository. With batch upload
 * configured, two immediate runs make one batch request and deliver two of three large messages;
 * the third waits for the next batch interval. Against a local HTTP server that answers with the
 * status named in the path, a 404 drops its message, while a 500 keeps its message and ends the
 * run.
 */
package com.eldara.reyna.services;

import static org.junit.Assert.assertEquals;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.server.Server;
import com.eldara.reyna.Repository;
import com.eldara.reyna.system.Header;
import com.eldara.reyna.system.Message;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// ForwardService's System.currentTimeMillis follows the simulated clock only when instrumented
@Config(instrumentedPackages = "com.eldara.reyna.services")
public class ForwardServiceTest extends ElemezTest {

    @Test
    public void sendsOneBoundedBatchPerInterval() throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // The interval is 3600000 ms, one hour, which is what the advance below waits for.
        StoreService.setBatchUploadConfiguration(context, true, new Server(context).getUri("batch"), 3600000L);
        Repository repository = new Repository(context);
        for (int n = 1; n <= 3; n++) {
            // Each body carries about 120 KiB of 'x' along with an "n" field, so received messages
            // can be told apart by n.
            repository.insert(new Message(new Server(context).getUri("big"),
                    "{\"n\":" + n + ",\"v\":\"" + "x".repeat(120 * 1024) + "\"}", new Header[0]));
        }

        run(ForwardService.class);
        // A second run straight after the first makes no further batch request, as the hour has
        // not passed.
        run(ForwardService.class);
        assertEquals(1, requested("batch").size());
        assertEquals(2, received("big").size());

        // nothing else starts it: the waiting message goes when the next batch falls due
        device.advance(Duration.ofHours(1), Duration.ofMinutes(10));
        assertEquals(2, requested("batch").size());
        assertEquals(3, received("big").get(2).get("n").getAsInt());
    }

    @Test
    public void dropsRefusedMessagesAndStopsAtAServerError() throws Exception {
        // Synchronised because the handler runs on the HTTP server's own threads.
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // The status is the path without its slash, so "/404" answers 404; -1 sends no body.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)), -1);
            exchange.close();
        });
        server.start();
        try {
            Repository repository = new Repository(context);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Inserted in this order; the "/200" message is never asked for, because forwarding
            // stops at the 500.
            for (String status : new String[] {"404", "500", "200"}) {
                repository.insert(new Message(URI.create(base + status), "{}", new Header[0]));
            }
            run(ForwardService.class);

            assertEquals(List.of("/404", "/500"), asked);
            List<String> kept = new ArrayList<>();
            for (Message message : repository.getMessages(10)) {
                kept.add(message.getUrl());
            }
            // The refused 404 message is gone, while the 500 and the unsent 200 messages stay, in
            // their original order.
            assertEquals(List.of(base + "500", base + "200"), kept);
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
