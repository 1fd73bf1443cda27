/*
 * Small file-system helpers: changing permissions through the chmod command, creating a directory
 * that counts as success if the path already exists, and testing whether a directory is empty.
 */
package com.eldara.elemez.system;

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
}
