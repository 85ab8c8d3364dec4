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
     * Returns false when any failure stops extraction; files already written stay in place.
     */
    public final boolean unzip() {
        try (FileInputStream fileInputStream = new FileInputStream(this.zipPath);
             ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                // Skip entries whose path would leave the destination folder
                if (zipEntry.getName().contains("..")) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    this.createDirectory(zipEntry.getName());
                } else {
                    // Parent folders are made here, so a file entry works even if its folder was
                    // not listed earlier in the archive.
                    new File(this.destDir + zipEntry.getName()).getParentFile().mkdirs();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(this.destDir + zipEntry.getName());
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream)) {
                        byte[] buffer = new byte[1024];

                        int len;
                        while ((len = zipInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, len);
                        }
                    }
                    zipInputStream.closeEntry();
                }
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }
}
