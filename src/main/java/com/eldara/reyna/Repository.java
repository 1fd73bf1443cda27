/*
 * Keeps outgoing messages in one SQLite table until they are handled. Writers insert rows, and
 * senders read the oldest rows by ascending id and delete each one by id once it is handled.
 * shrink trims rows from the oldest end. Headers are kept as a Gson JSON array in one text column
 * and parsed back into a Header array on read.
 */
package com.eldara.reyna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.reyna.system.Header;
import com.eldara.reyna.system.Logger;
import com.eldara.reyna.system.Message;
import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The message store, reyna.db, apart from elemez.db. Messages are kept oldest first by id, and
 * their size is the characters of url, body and headers.
 */
public class Repository extends SQLiteOpenHelper {

    private static final String TAG = Repository.class.getName();

    private final Gson gson = new Gson();

    public Repository(Context context) {
        super(context, "reyna.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising and never reuses them, so ordering by id gives insertion
        // order and MIN(id) is the oldest row.
        db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, body TEXT, headers TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(Message message) {
        Logger.v(TAG, "insert");

        ContentValues values = new ContentValues();
        values.put("url", message.getUrl());
        values.put("body", message.getBody());
        values.put("headers", this.gson.toJson(message.getHeaders()));
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be written;
        // either value is set on the message.
        message.setId(getWritableDatabase().insert("message", null, values));
    }

    /**
     * The oldest messages, at most count of them.
     */
    public List<Message> getMessages(int count) {
        List<Message> messages = new ArrayList<Message>();
        // All columns are selected, so the indexes below follow the CREATE TABLE order: 0 id, 1
        // url, 2 body, 3 headers. count goes in as the LIMIT text.
        Cursor cursor = getReadableDatabase().query("message", null, null, null, null, null, "id", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                Message message = new Message(URI.create(cursor.getString(1)), cursor.getString(2),
                        this.gson.fromJson(cursor.getString(3), Header[].class));
                message.setId(cursor.getLong(0));
                messages.add(message);
            }
        } finally {
            // Closing in finally releases the cursor even when URI.create or Gson throws on a
            // malformed row.
            cursor.close();
        }
        return messages;
    }

    public void delete(Long id) {
        Logger.v(TAG, "delete " + id);
        getWritableDatabase().delete("message", "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Deletes the oldest messages until the store is no larger than limit.
     */
    public void shrink(long limit) {
        SQLiteDatabase db = getWritableDatabase();
        // The total is recomputed after every delete, and IFNULL turns an empty table's NULL sum
        // into 0. Example: rows of 600 and 500 characters with a limit of 1000 give 1100, so one
        // delete leaves 500 and the loop ends.
        while (DatabaseUtils.longForQuery(db, "SELECT IFNULL(SUM(LENGTH(url) + LENGTH(body) + LENGTH(headers)), 0) FROM message", null) > limit) {
            Logger.v(TAG, "shrink: deleting the oldest message");
            db.execSQL("DELETE FROM message WHERE id = (SELECT MIN(id) FROM message)");
        }
    }
}
