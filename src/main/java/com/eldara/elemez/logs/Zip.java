/*
 * Writes every file under a folder, subfolders included, into one zip archive, optionally deleting
 * each source file as it goes. compress opens the output and hands the folder listing to addFiles.
 * addFiles recurses into directories with a growing entry prefix and copies each plain file
 * through addFile.
 */
package com.eldara.elemez.logs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

    public void compress(String logsPath, String zipFileName, boolean trashOtherLogs) throws IOException {

        File folder = new File(logsPath);
        // get a list of files from directory
        File[] fileList = folder.listFiles();

        // Create the zip output stream
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFileName));

        // add any files in the directory, recursing through lower level folders
        try {
            // The listing is taken before the output file is created, so a zip placed inside the
            // folder is not added to itself; close in finally writes the end of the archive even
            // when a file fails.
            addFiles(zipOutputStream, "/", fileList, trashOtherLogs);
        } finally {
            zipOutputStream.close();
        }
    }


    private void addFiles(ZipOutputStream zipOutputStream, String rootPath, File[] fileList, boolean trashOtherLogs) throws IOException {

        for (File file : fileList) {
            if (file.isDirectory()) {
                // The prefix grows by one level per folder: file b.log in folder sub is stored as
                // /sub/b.log.
                addFiles(zipOutputStream, rootPath + file.getName() + "/", file.listFiles(), trashOtherLogs);
            }
            else {
                addFile(zipOutputStream, rootPath, file);
            }
            // Each file or folder is deleted only after it has been handled, so a directory's
            // contents are already removed when the directory itself is deleted.
            if (trashOtherLogs)
                file.delete();
        }
    }


    private void addFile(ZipOutputStream zipOutputStream, String rootPath, File file) throws IOException {
        // A 32 KB copy buffer; read returns -1 at end of file, which ends the loop.
        byte[] buffer = new byte[32768];
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            ZipEntry zipEntry = new ZipEntry(rootPath + file.getName());
            zipOutputStream.putNextEntry(zipEntry);
            int length;
            while ((length = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                zipOutputStream.write(buffer, 0, length);
            }
        } finally {
            fileInputStream.close();
        }

        // closeEntry runs only if the copy succeeded; the input stream is closed either way.
        zipOutputStream.closeEntry();
    }

}
