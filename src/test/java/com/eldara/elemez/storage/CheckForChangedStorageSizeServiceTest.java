/*
 * Feeds storage size limits from two sources and reads the limit StoreService keeps, with -1
 * standing for none. One source is the properties file, applied on FILE_CHANGED; the other is
 * server configuration, applied on CONFIGURATION_UPDATED. While the file sets a limit it wins, and
 * the stored value is that limit minus 204800. After the properties are rewritten without a limit,
 * the server's value minus 204800 applies. A server section with no limit, or with a limit of -1,
 * leaves no limit.
 */
package com.eldara.elemez.storage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.configuration.Configuration;
import com.eldara.elemez.configuration.ConfigurationIntentService;
import com.eldara.reyna.services.StoreService;

import org.json.JSONObject;
import org.junit.Test;

public class CheckForChangedStorageSizeServiceTest extends ElemezTest {

    private static final String FILE_CHANGED = "elemez.intent.action.ConfigurationFileChanged";

    @Test
    public void theFileLimitWinsOverTheServerOneWhichWinsOverTheReset() throws Exception {
        register();
        properties("storage-size-limit=1000000");
        broadcast(FILE_CHANGED);
        // 1000000 - 204800 = 795200.
        assertEquals(1000000 - 204800, limit());

        push("{androidTotalLimit:3000000}");
        // A server limit does not replace one set by the file.
        assertEquals(1000000 - 204800, limit());

        properties("group=north");
        broadcast(FILE_CHANGED);
        // 3000000 - 204800 = 2795200, taken from the server limit pushed earlier.
        assertEquals(3000000 - 204800, limit());

        push("{}");
        // An empty storage section removes the limit.
        assertEquals(-1, limit());

        push("{androidTotalLimit:2000000}");
        push("{androidTotalLimit:-1}");
        // A later -1 clears the 2000000 limit instead of keeping it.
        assertEquals(-1, limit());
    }

    private void push(String storage) throws Exception {
        // Builds a complete configuration with interval, geo, download and storage sections;
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings.
        Configuration configuration = new Configuration(new JSONObject("{config:{interval:3600},geo:{passive:{enabled:false}},"
                + "download:{url:'http://127.0.0.1/download'},storage:" + storage + "}"));
        device.broadcast(new Intent(ConfigurationIntentService.CONFIGURATION_UPDATED_ACTION)
                .putExtra(ConfigurationIntentService.CONFIGURATION_UPDATED_NEW_CONFIG, configuration));
    }

    private long limit() {
        // The default of -1 also covers a limit that was removed, so both "no limit" cases read
        // the same.
        return StoreService.getPreferences(context).getLong(StoreService.STORAGE_SIZE_LIMIT, -1);
    }
}
