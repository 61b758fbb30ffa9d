/*
 * Streams the entries of a zip archive one by one and writes each to a file under a destination
 * folder, resolving and checking each entry's path before anything is written.
 */
package org.nordavia.lib.zip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class DMTZipUtil {

    private static final String TAG = "DMTZipUtil";

    /**
     * Writes every entry of the archive at zipPath under destDir, creating folders as needed. An
     * entry whose path leads outside destDir is skipped. Failures are logged.
     */
    public static void unZip(String zipPath, String destDir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator keeps a sibling folder such as destDir plus "x" from passing
            // the prefix check below.
            String base = new File(destDir).getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // The canonical path resolves ".." and links, so an entry "../a.txt" lands outside
                // base and is skipped; the appended separator lets an entry resolving to destDir
                // itself pass.
                if (!(target.getCanonicalPath() + File.separator).startsWith(base)) {
                    Log.w(TAG, "entry outside " + destDir + " skipped: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // read returns bytes of the current entry only and -1 at its end; getNextEntry
                    // then moves on.
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops the whole unpack; files written before it stay on disk.
            Log.e(TAG, "unzip " + zipPath + " failed", e);
        }
    }
}
