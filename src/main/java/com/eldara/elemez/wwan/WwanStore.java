/*
 * Stores raw mobile-network readings in the wwanRaw SQLite table, one row per utc timestamp, and
 * reads them back as WwanRaw objects. create builds the table, addWwanRaw writes one row through a
 * freshly opened writable database that it closes afterwards, and getBuckets and delete go through
 * a UtcStoreReader bound to the same helper and table name. Booleans are stored as 1 or 0 and
 * turned back into booleans on read.
 */
package com.eldara.elemez.wwan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.storage.UtcStoreReader;

import java.util.ArrayList;
import java.util.List;

public class WwanStore {

    private final static String TAG = WwanStore.class.getName();

    private SQLiteOpenHelper openHelper;
    private UtcStoreReader<WwanRaw> storeReader;

    public WwanStore(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
        // The reader shares this helper and must name the same table that create builds and
        // addWwanRaw writes to.
        this.storeReader = new UtcStoreReader<WwanRaw>(this.openHelper, "wwanRaw");
    }

    public static void create(SQLiteDatabase db) {
        // utc is the primary key, so a second insert with the same timestamp breaks the constraint
        // and execSQL throws instead of adding a row.
        db.execSQL("CREATE TABLE " + "wwanRaw" + " (" +
                "utc INTEGER PRIMARY KEY ASC, " +
                "level REAL, " +
                "operatorName TEXT, " +
                "mobileCountryCode TEXT, " +
                "mobileNetworkCode TEXT, " +
                "dataClass TEXT, " +
                "generation TEXT, " +
                "available INTEGER, " +
                "roaming INTEGER, " +
                "connected INTEGER);");
    }

    public void addWwanRaw(long utc,
                           double level,
                           String operatorName,
                           String mobileCountryCode,
                           String mobileNetworkCode,
                           String dataClass,
                           String generation,
                           boolean available,
                           boolean roaming,
                           boolean connected) {
        // The database is opened for each insert and closed in finally, so it is closed even when
        // execSQL throws.
        SQLiteDatabase db = this.openHelper.getWritableDatabase();
        try {
            StringBuilder insert = new StringBuilder();
            insert.append("INSERT INTO wwanRaw (utc, level, operatorName, mobileCountryCode, mobileNetworkCode, dataClass, generation, available, roaming, connected) VALUES (");
            insert.append("?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
            insert.append(");");

            // values are bound rather than concatenated; null strings are stored as the text "null"
            db.execSQL(insert.toString(), new Object[] {
                    utc,
                    level,
                    String.valueOf(operatorName),
                    String.valueOf(mobileCountryCode),
                    String.valueOf(mobileNetworkCode),
                    String.valueOf(dataClass),
                    String.valueOf(generation),
                    available ? 1 : 0,
                    roaming ? 1 : 0,
                    connected ? 1 : 0 });
        }
        finally {
            db.close();
        }
    }

    /**
     * Returns null, not an empty list, when the reader gives no cursor; callers must check for
     * both.
     */
    public List<WwanRaw> getBuckets() {
        List<WwanRaw> result = null;
        Cursor cursor = this.storeReader.getBuckets();
        if (cursor == null) {
            Logger.v(TAG, "getBuckets null");
        }
        else {
            try {
                Logger.v(TAG, "getBuckets mapping");

                result = new ArrayList<WwanRaw>();
                while (cursor.moveToNext()) {
                    // Columns are read by position 0 to 9, in the order create declares them, so
                    // adding or reordering columns means changing this mapping too.
                    result.add(new WwanRaw(cursor.getLong(0),
                            cursor.getDouble(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(6),
                            (cursor.getInt(7) == 1) ? true : false,
                            (cursor.getInt(8) == 1) ? true : false,
                            (cursor.getInt(9) == 1) ? true : false));
                }
            }
            finally {
                // Closed in finally so the cursor is released even if mapping a row throws.
                cursor.close();
            }
        }

        return result;
    }

    public void delete(List<WwanRaw> buckets) {
        Logger.v(TAG, "delete buckets");
        this.storeReader.delete(buckets);
    }
}
