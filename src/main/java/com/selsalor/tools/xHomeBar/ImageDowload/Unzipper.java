package com.selsalor.tools.xHomeBar.ImageDowload;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a destination folder, creating the folder if it is not there.
 */
public final class Unzipper {
    private String zipPath;
    private String destDir;

    public Unzipper(String zipFilePath, String destFolder) {
        this.zipPath = zipFilePath;
        this.destDir = destFolder;
        // Passing an empty name creates the destination folder itself.
        this.createDirectory("");
    }

    private void createDirectory(String dirName) {
        // The entry name is appended directly, so destDir must end with a separator.
        File f = new File(destDir + dirName);
        if (!f.isDirectory()) {
            f.mkdirs();
        }

    }

    /**
     * Any failure stops extraction silently, and files already written stay in place.
     */
    public final void unzip() {
        try {
            FileInputStream fileInputStream = new FileInputStream(this.zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                new StringBuilder("Unzipping ").append(zipEntry.getName());
                // Skip entries whose path would leave the destination folder
                if (zipEntry.getName().contains("..")) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    this.createDirectory(zipEntry.getName());
                } else {
                    // Parent folders are not created here, so a file entry only works if its
                    // folder exists or was listed earlier in the archive.
                    FileOutputStream fileOutputStream = new FileOutputStream(this.destDir + zipEntry.getName());
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    byte[] buffer = new byte[1024];

                    int len;
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, len);
                    }

                    bufferedOutputStream.close();
                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                }
            }

            zipInputStream.close();
            new StringBuilder("Unzipping complete. path :  ").append(this.destDir);
        } catch (Exception e) {
        }

    }
}
