/*
 * The device's part, played under Robolectric: it has a battery, delivers broadcasts, runs every
 * service the app starts, fires due alarms as simulated time passes, and names each on its output.
 */
package com.eldara.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Device {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadow = shadowOf(this.application);
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final PrintStream out;
    private final long started = SystemClock.elapsedRealtime();
    private int broadcastsSeen;

    public Device(PrintStream out) {
        this.out = out;
        // due alarms fire as the main looper's clock passes them
        ShadowAlarmManager.setAutoSchedule(true);
        // like any device it has a battery
        this.battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // it stays sticky, but is not one of the broadcasts the app sent
        this.shadow.clearBroadcastIntents();
    }

    /** Sets the battery's state, which the system tells of in a sticky broadcast (scale 100). */
    public void battery(int level, int status, int plugged) {
        this.application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** Grants every permission the manifest asks for, as a device's owner would. */
    public void grantPermissions() throws Exception {
        String[] permissions = this.application.getPackageManager().getPackageInfo(
                this.application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        this.shadow.grantPermissions(permissions);
    }

    /** Sends a broadcast as the system or another app would, then runs what it starts. */
    public void broadcast(Intent intent) {
        this.say("broadcast " + intent.getAction() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        this.broadcastsSeen++;
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // the battery's state replaces the one before, as the system's sticky broadcast does
            this.application.sendStickyBroadcast(intent);
        } else if (intent.getData() == null) {
            this.application.sendBroadcast(intent);
        } else {
            // Robolectric registers the manifest's receivers without their data schemes, so a
            // broadcast with data goes to each receiver the package manager resolves from the manifest
            for (ResolveInfo receiver : this.application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                this.broadcastsSeen++;
                this.application.sendBroadcast(new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            }
            this.broadcastsSeen--;
        }
        this.settle();
    }

    /** Lets simulated time pass, firing each alarm when it falls due. */
    public void advance(Duration duration, Duration step) {
        long end = SystemClock.elapsedRealtime() + duration.toMillis();
        while (SystemClock.elapsedRealtime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step.toMillis(), end - SystemClock.elapsedRealtime())));
            this.settle();
        }
    }

    /** Runs the main looper, the broadcasts and the started services until nothing is left to do. */
    public void settle() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = this.shadow.getBroadcastIntents();
            for (; this.broadcastsSeen < sent.size(); this.broadcastsSeen++) {
                this.say("broadcast sent " + sent.get(this.broadcastsSeen).getAction());
            }
            Intent stopped = this.shadow.getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> controller = this.running.remove(stopped.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
                continue;
            }
            Intent started = this.shadow.getNextStartedService();
            if (started == null) {
                return;
            }
            this.run(started);
        }
    }

    /** Runs one service start as Android would: an IntentService handles it and ends, others stay. */
    @SuppressWarnings("unchecked")
    public void run(Intent intent) {
        String name = intent.getComponent().getClassName();
        this.say("service " + name + (intent.getAction() == null ? "" : " " + intent.getAction()));
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
            boolean once = IntentService.class.isAssignableFrom(type);
            ServiceController<? extends Service> controller = once ? null : this.running.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                if (!once) {
                    this.running.put(name, controller);
                }
            }
            // the handler is called here, on this thread, instead of on the service's own thread
            Method handle = handler(type);
            if (handle == null) {
                controller.withIntent(intent).startCommand(0, 1);
            } else {
                handle.invoke(controller.get(), intent);
            }
            if (once) {
                controller.destroy();
            }
        } catch (Exception e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            this.say("  " + name + " failed: " + cause);
        }
    }

    private static Method handler(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onHandleIntent", Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return null;
    }

    private void say(String line) {
        this.out.println("[device " + (SystemClock.elapsedRealtime() - this.started) / 1000 + "s] " + line);
    }
}
