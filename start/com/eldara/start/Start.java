/*
 * The start: brings the app up under Robolectric, its Android host here, and plays a device for a
 * simulated length of time against the server stand-in. Run only when asked (README), not a test.
 *
 * Arguments (key=value): host=<server base URL>, token=<the .001 file the stand-in wrote>,
 * time=<simulated length, e.g. 6h or 90m>, and, when given, properties=<an elemez.properties file>
 * and broadcast=<action>[,<key>[:<type>]=<extra>...] (repeatable), the type one of int, long,
 * boolean or bundle (of strings, given as name=value;name=value), a string when none is given.
 */
package com.eldara.start;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// the app's own calls to System.currentTimeMillis follow the simulated clock too
@Config(instrumentedPackages = {"com.eldara.elemez.", "com.eldara.reyna."})
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String host = null;
        Duration time = Duration.ofHours(1);
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Intent> broadcasts = new ArrayList<>();
        for (String arg : System.getProperty("start.args", "").split("\n")) {
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.startsWith("host=")) {
                host = value;
            } else if (arg.startsWith("time=")) {
                time = Duration.parse("PT" + value.toUpperCase());
            } else if (arg.startsWith("token=") || arg.startsWith("properties=")) {
                files.add(new File(value));
                names.add(arg.startsWith("token=") ? ".001" : "elemez.properties");
            } else if (arg.startsWith("broadcast=")) {
                String[] parts = value.split(",");
                Intent intent = new Intent(parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    String[] key = parts[i].substring(0, parts[i].indexOf('=')).split(":");
                    String extra = parts[i].substring(parts[i].indexOf('=') + 1);
                    switch (key.length > 1 ? key[1] : "string") {
                        case "int" -> intent.putExtra(key[0], Integer.parseInt(extra));
                        case "long" -> intent.putExtra(key[0], Long.parseLong(extra));
                        case "boolean" -> intent.putExtra(key[0], Boolean.parseBoolean(extra));
                        case "bundle" -> {
                            Bundle bundle = new Bundle();
                            for (String pair : extra.split(";")) {
                                bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                            }
                            intent.putExtra(key[0], bundle);
                        }
                        default -> intent.putExtra(key[0], extra);
                    }
                }
                broadcasts.add(intent);
            }
        }

        // the simulated clock begins at the epoch: set it to this machine's time, as a device's is
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Device device = new Device(System.out);
        device.grantPermissions();
        // the first search directory is external storage, where TokenFileProvider and ConfigurationFile look
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        for (int i = 0; i < files.size(); i++) {
            Files.copy(files.get(i).toPath(), new File(storage, names.get(i)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        if (host != null) {
            device.broadcast(new Intent("elemez.intent.action.Host").putExtra("Host", host));
        }
        device.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // other apps' broadcasts come once the device has had ten minutes to register
        Duration first = time.compareTo(Duration.ofMinutes(10)) < 0 ? time : Duration.ofMinutes(10);
        device.advance(first, Duration.ofMinutes(1));
        for (Intent intent : broadcasts) {
            device.broadcast(intent);
        }
        device.advance(time.minus(first), Duration.ofMinutes(1));
    }
}
