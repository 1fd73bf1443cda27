package com.eldara.elemez;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.eldara.elemez.configuration.ConfigurationFile;
import com.eldara.elemez.preferences.Token;
import com.eldara.elemez.server.Server;
import com.eldara.standin.ServerStandIn;
import com.eldara.start.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base: the app under Robolectric with its manifest, played by the start's Device, sending to
 * the server stand-in on this machine. The stand-in knows TOKEN, and asks CONSENT_TOKEN for consent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ElemezTest {

    protected static final String TOKEN = "TOKEN1";
    protected static final String CONSENT_TOKEN = "TOKEN2";
    private static File record;
    private static int port;

    protected Application context;
    protected Device device;

    @Before
    public void startDevice() throws Exception {
        this.context = RuntimeEnvironment.getApplication();
        this.device = new Device(new PrintStream(OutputStream.nullOutputStream()));
        this.device.grantPermissions();
        if (record == null) {
            record = File.createTempFile("record", ".jsonl");
            File config = File.createTempFile("config", ".json");
            Files.writeString(config.toPath(), "{\"config\":{\"interval\":3600},\"geo\":{\"passive\":{\"enabled\":false}},"
                    + "\"download\":{\"url\":\"http://127.0.0.1/download\"}}");
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            ServerStandIn.main(new String[] {"port=" + port, "record=" + record, "config=" + config,
                    "tokens=" + TOKEN + "," + CONSENT_TOKEN, "consent=" + CONSENT_TOKEN, "latest=1.0.5",
                    "tlt.INVITE=" + TOKEN});
        }
        // Truncating the shared record for each test keeps received and requested from seeing
        // requests made by earlier tests.
        Files.write(record.toPath(), new byte[0]);
        new Server(this.context).setHost("http://127.0.0.1:" + port + "/");
        ConfigurationFile.resetPropertiesFile();
        // activeAlarms is static, so it is cleared to keep alarms from one test out of the next.
        com.eldara.elemez.initialisation.AlarmManager.activeAlarms.clear();
    }

    /** The device as registered: the token saved. */
    protected void register() {
        new Token(this.context).save(TOKEN);
    }

    /** Places elemez.properties in the first search directory (external storage). */
    protected void properties(String... lines) throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        Files.writeString(new File(storage, ConfigurationFile.elemezPropertiesFileName).toPath(), String.join("\n", lines));
        ConfigurationFile.resetPropertiesFile();
    }

    /** Delivers a broadcast through the manifest, with string extras given as key, value pairs. */
    protected void broadcast(String action, String... extras) {
        Intent intent = new Intent(action);
        // extras must come in key, value pairs; an odd count makes extras[i + 1] run past the end
        // of the array.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        this.device.broadcast(intent);
    }

    /** Runs a service as its alarm or caller starts it, then what it starts in turn. */
    protected void run(Class<?> service) {
        this.device.run(new Intent(this.context, service));
        this.device.settle();
    }

    /** The bodies the stand-in received for a path, sent alone or inside a batch. */
    protected List<JsonObject> received(String path) throws Exception {
        List<JsonObject> result = new ArrayList<>();
        // Each line of the record is one JSON request carrying at least path and method; lines for
        // other methods than POST are skipped.
        for (String line : Files.readAllLines(record.toPath())) {
            JsonObject request = JsonParser.parseString(line).getAsJsonObject();
            String requested = request.get("path").getAsString();
            if (!"POST".equals(request.get("method").getAsString())) {
                continue;
            }
            // The body field holds JSON as a string and is parsed again; a request without a body
            // is used whole.
            JsonElement body = request.has("body") ? JsonParser.parseString(request.get("body").getAsString()) : request;
            // A request to the batch path is opened up into its events, keeping each one whose url
            // ends in /path. Example: path battery/low matches an event url ending in
            // /battery/low.
            if (requested.equals("batch")) {
                for (JsonElement event : body.getAsJsonObject().getAsJsonArray("events")) {
                    if (event.getAsJsonObject().get("url").getAsString().endsWith("/" + path)) {
                        result.add(event.getAsJsonObject().getAsJsonObject("body"));
                    }
                }
            } else if (requested.equals(path) || requested.startsWith(path + "?")) {
                // This is reached for an exact path or one followed by a query string. A body that
                // parses to something other than an object falls back to the request itself.
                result.add(body.isJsonObject() ? body.getAsJsonObject() : request);
            }
        }
        return result;
    }

    /** The requests of any method the stand-in received for a path. */
    protected List<String> requested(String path) throws Exception {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(record.toPath())) {
            String requested = JsonParser.parseString(line).getAsJsonObject().get("path").getAsString();
            // The match is the same as in received, but it covers every method and returns the
            // path with any query, so tests can check counts and query parameters.
            if (requested.equals(path) || requested.startsWith(path + "?")) {
                result.add(requested);
            }
        }
        return result;
    }

    /** Whether an alarm is set for the service. */
    protected boolean alarmSet(Class<?> service) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms whose intent names a component are compared, and the class name must
            // equal the service's fully qualified name.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
