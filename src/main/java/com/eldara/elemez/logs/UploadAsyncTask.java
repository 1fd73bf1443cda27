/*
 * Packages a folder of log files into a zip, uploads it and reports the outcome as a notification.
 * The folder path comes from the starting intent's "LogsPath" extra. doInBackground runs the zip,
 * upload and cleanup off the main thread and always returns a message string rather than throwing.
 * onPostExecute shows that string to the user.
 */
package com.eldara.elemez.logs;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.eldara.elemez.R;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.Server;

import java.io.File;
import java.io.IOException;

import org.apache.http.conn.HttpHostConnectException;

public class UploadAsyncTask extends AsyncTask<Object, Integer, String> {

    private static final String TAG = "com.eldara.elemez.logs.UploadAsyncTask";
    private final Context context;
    private final String logsFolder;
    protected Server server;
    protected NotificationManager notificationManager;
    protected Zip zip;

    public UploadAsyncTask(Context context, Intent intent) {
        Logger.v(TAG, "construction");
        this.context = context;
        this.server = new Server(this.context);
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.zip = new Zip();

        // Can be null when the extra is absent; doInBackground checks this before any file work.
        this.logsFolder = intent.getStringExtra("LogsPath");
    }

    @Override
    protected String doInBackground(Object... unused) {
        Logger.v(TAG, "doInBackground");

        String message = "";
        try {
            if (this.logsFolder == null) {
                throw new IllegalArgumentException(this.context.getString(R.string.missing_log_path_exception));
            }

            // The zip is written inside the folder being compressed; passing true deletes each
            // original file once it has been added.
            String zipFileName = this.logsFolder + "/mlog.zip";
            this.zip.compress(this.logsFolder, zipFileName, true);

            this.server.upload(new File(zipFileName), "upload/log");

            // Reached only after upload returns normally; if the upload fails, the zip stays in
            // the folder while the original files are already gone.
            deleteLogsFolder();
            message = this.context.getString(R.string.logs_uploaded);
        } catch (HttpHostConnectException exception) {
            // HttpHostConnectException is an IOException, so this catch must come before the
            // IOException one to produce the no-network text.
            message = this.context.getString(R.string.no_network_exception);
        } catch (IOException exception) {
            message = exception.getMessage();
            // Only this exact message is swapped for the log-generation-failed text; any other
            // IOException message is shown as it is.
            if ("ZIP file must have at least one entry".equals(message)) {
                message = this.context.getString(R.string.log_generation_failed_exception);
            }
        } catch (Exception exception) {
            message = exception.getMessage();
        }

        return message;
    }

    @Override
    protected void onPostExecute(String message) {
        Logger.v(TAG, "onPostExecute: " + message);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder.setSmallIcon(R.drawable.ic_stat_av_upload);
        builder.setContentTitle(this.context.getString(R.string.about) + " " + this.context.getString(R.string.submit_diagnostics));
        builder.setContentText(message);
        builder.setSound(notificationSound);

        // The id is fixed at 0, so each result replaces the previous upload notification instead
        // of adding another.
        notificationManager.notify(0, builder.build());
    }

    private void deleteLogsFolder() {
        File directory = new File(this.logsFolder);

        File[] children = directory.listFiles();
        // Deletes only direct children and relies on compress having already removed any
        // subfolders, since File.delete fails on a non-empty directory.
        for (File child: children) {
            child.delete();
        }
        directory.delete();
    }
}
