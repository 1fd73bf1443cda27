/*
 * Small file-system helpers: changing permissions through the chmod command, creating a directory
 * that counts as success if the path already exists, and testing whether a directory is empty (a missing one counts as empty).
 */
package com.eldara.elemez.system;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public void setPermissions(String path, String perms) throws IOException {
        Process process = new ProcessBuilder("chmod", perms, path).redirectErrorStream(true).start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException(String.format("chmod %s %s failed", perms, path));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            process.getInputStream().close();
            process.getOutputStream().close();
        }
    }

    public boolean mkdir(String path) {
        File file = new File(path);
        return file.exists() ? true : file.mkdir();
    }

    public boolean directoryEmpty(String path) {
        String[] files = new File(path).list();
        return files == null || files.length == 0;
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
