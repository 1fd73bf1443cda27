/*
 * Runs on the IntentService worker thread. Each start opens a Repository, reads StoreService's
 * shared preferences and picks batch or single sending, and the repository is closed whatever
 * happens. Single sending re-reads the oldest row after each success and pauses between sends.
 * Batch sending records its upload time in preferences and calls itself again after each success.
 * When a batch is not yet due, it sets a wakeup alarm instead.
 */
package com.eldara.reyna.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.eldara.reyna.Dispatcher;
import com.eldara.reyna.Dispatcher.Result;
import com.eldara.reyna.Repository;
import com.eldara.reyna.Thread;
import com.eldara.reyna.messageProvider.Batch;
import com.eldara.reyna.messageProvider.BatchMessage;
import com.eldara.reyna.system.Logger;
import com.eldara.reyna.system.Message;
import com.google.gson.Gson;

import java.net.URI;
import java.util.List;

/**
 * Sends the stored messages oldest first, one by one or, when batch upload is allowed, as one
 * batch at most once per interval. A sent or permanently refused message is deleted; any other
 * result stops the run and keeps it.
 */
public class ForwardService extends IntentService {

    private static final String TAG = ForwardService.class.getName();

    private static final String LAST_BATCH_UPLOAD = "LAST_BATCH_UPLOAD";
    private static final long PAUSE = 1000;
    private static final int BATCH_MESSAGES = 100;
    private static final int BATCH_SIZE = 300 * 1024;

    /**
     * The pause between single sends goes through this instance; it is protected and not final, so
     * a subclass can replace it.
     */
    protected Thread thread = new Thread();

    public ForwardService() {
        super(TAG);
    }

    public static void start(Context context) {
        Logger.v(TAG, "start");
        context.startService(new Intent(context, ForwardService.class));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.v(TAG, "onHandleIntent");
        Repository repository = new Repository(this);
        try {
            SharedPreferences preferences = StoreService.getPreferences(this);
            if (preferences.getBoolean(StoreService.BATCH_UPLOAD, false)) {
                sendBatch(repository, preferences);
            } else {
                sendMessages(repository);
            }
        } catch (InterruptedException e) {
            Logger.w(TAG, "onHandleIntent interrupted");
        } finally {
            repository.close();
        }
    }

    private void sendMessages(Repository repository) throws InterruptedException {
        List<Message> messages = repository.getMessages(1);
        while (!messages.isEmpty()) {
            Message message = messages.get(0);
            // Any result other than OK or PERMANENT_ERROR leaves the message stored and ends this
            // run at once.
            if (!isDone(Dispatcher.sendMessage(this, message))) {
                return;
            }
            repository.delete(message.getId());

            // The next message is fetched afresh, so messages stored meanwhile are picked up, and
            // the sleep is skipped after the last one.
            messages = repository.getMessages(1);
            if (!messages.isEmpty()) {
                this.thread.sleep(PAUSE);
            }
        }
    }

    private void sendBatch(Repository repository, SharedPreferences preferences) {
        long now = System.currentTimeMillis();
        // Missing keys read as 0, so the first batch is due at once. Example: a last upload at
        // 1,000,000 ms with an interval of 60,000 is due at 1,060,000.
        long due = preferences.getLong(LAST_BATCH_UPLOAD, 0) + preferences.getLong(StoreService.BATCH_UPLOAD_INTERVAL, 0);
        if (now < due) {
            Logger.v(TAG, "sendBatch: not due");
            // messages waiting are sent when the batch falls due
            if (!repository.getMessages(1).isEmpty()) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The alarm fires after the remaining wait on the elapsed clock: with now at
                // 1,030,000 and due at 1,060,000, that is 30,000 ms ahead. The same PendingIntent
                // is used each time, so setting the alarm again replaces the earlier one.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + due - now,
                        PendingIntent.getService(this, 0, new Intent(this, ForwardService.class), 0));
            }
            return;
        }

        List<Message> messages = repository.getMessages(BATCH_MESSAGES);
        if (messages.isEmpty()) {
            return;
        }

        Batch batch = new Batch();
        for (Message message : messages) {
            batch.add(message);
        }
        Gson gson = new Gson();
        String body = gson.toJson(batch);
        // The batch shrinks one event at a time while its JSON exceeds BATCH_SIZE characters. It
        // never drops below one event, so a single oversized message is still sent.
        while (body.length() > BATCH_SIZE && batch.getEvents().size() > 1) {
            batch.removeLastMessage();
            body = gson.toJson(batch);
        }

        // the batch goes with the headers of its oldest message
        Message request = new Message(URI.create(preferences.getString(StoreService.BATCH_UPLOAD_URL, null)),
                body, messages.get(0).getHeaders());
        if (isDone(Dispatcher.sendMessage(this, request))) {
            // Only the events still in the batch are deleted; messages trimmed off above stay
            // stored for a later batch.
            for (BatchMessage event : batch.getEvents()) {
                repository.delete(event.getId());
            }
            // With a positive interval, the recursive call finds the batch not due and sets the
            // alarm if messages remain. With an interval of 0, it keeps sending batches until the
            // store is empty.
            preferences.edit().putLong(LAST_BATCH_UPLOAD, now).commit();
            sendBatch(repository, preferences);
        }
    }

    private static boolean isDone(Result result) {
        // A permanent error counts as done, so a refused message is dropped instead of blocking
        // the messages behind it.
        return result == Result.OK || result == Result.PERMANENT_ERROR;
    }
}
