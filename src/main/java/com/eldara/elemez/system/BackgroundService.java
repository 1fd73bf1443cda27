/*
 * Queues each start request's intent onto a private HandlerThread and processes them one at a time
 * in arrival order. onCreate starts the thread and ServiceHandler before calling onCreating.
 * onStartCommand posts the intent as a Message, and handleMessage routes it through onHandleIntent
 * to onProcessIntent. onDestroy quits the looper and then calls onDestroying.
 */
package com.eldara.elemez.system;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.eldara.elemez.logger.Logger;

public abstract class BackgroundService extends Service {

    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the background looper, not the main thread.
            onHandleIntent((Intent) msg.obj);
        }
    }


    private String tag = "com.eldara.elemez.system.BackgroundService";

    public BackgroundService(String tag) {
        super();
        this.tag = tag;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.v(this.tag, "onCreate");

        super.onCreate();

        // Must come before onCreating so the handler exists before subclass setup or any start
        // command.
        this.initialiseServiceHandler();

        this.onCreating();
    }

    @Override

    public int onStartCommand(Intent intent, int flags, int startId) {
        Message msg = this.serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        this.serviceHandler.sendMessage(msg);
        // START_STICKY lets the system restart the service after killing it, and that restart can
        // deliver a null intent, so onProcessIntent must accept null.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.v(this.tag, "onDestroy");
        this.serviceLooper.quit();
        this.onDestroying();
    }

    private volatile Looper serviceLooper;
    public volatile ServiceHandler serviceHandler;

    protected abstract void onCreating();
    protected abstract void onDestroying();

    protected abstract void onProcessIntent(Intent intent) throws Exception;

    public void onHandleIntent(Intent intent) {
        try {
            this.onProcessIntent(intent);
        } catch (Exception exception) {
            // Exceptions are logged and swallowed so the looper keeps serving later messages.
            Logger.e(this.tag, "onHandleIntent", exception);
        }
    }

    private void initialiseServiceHandler() {
        HandlerThread thread = new HandlerThread(this.tag);
        thread.start();

        this.serviceLooper = thread.getLooper();
        this.serviceHandler = new ServiceHandler(this.serviceLooper);
    }
}
