/*
 * Small file-system helpers: changing permissions through the chmod command, creating a directory
 * that counts as success if the path already exists, and testing whether a directory is empty.
 */
package com.eldara.elemez.system;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public void setPermissions(String path, String perms) throws IOException {
        String prog = String.format("chmod %s %s", perms, path);
        Runtime.getRuntime().exec(prog);
    }

    public boolean mkdir(String path) {
        File file = new File(path);
        return file.exists() ? true : file.mkdir();
    }

    public boolean directoryEmpty(String path) {
        File directory = new File(path);
        return directory.list().length == 0;
    }

    /**
     * Deletes what the cache and data directories hold, leaving the directories themselves. The
     * preferences are cleared through their editors first, as the running process holds them too.
     */
    public boolean deleteApplicationDataAndCache(Context context) {
        String[] preferences = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String name : preferences == null ? new String[0] : preferences) {
            context.getSharedPreferences(name.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
        boolean deleted = this.deleteContents(context.getCacheDir());
        return this.deleteContents(new File(context.getApplicationInfo().dataDir)) && deleted;
    }

    private boolean deleteContents(File directory) {
        boolean deleted = true;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                deleted &= this.deleteContents(file) & file.delete();
            }
        }
        return deleted;
    }
}
