/*
 * Reads a channel identifier from the installed APK by scanning its zip entries for a name
 * beginning with "c_", either at the archive root or under META-INF, and returns the text after
 * that prefix. It returns null when no entry matches or the archive cannot be opened or read.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {

    public static String readChannelFromApk(Context context) {
        String entry  = null;
        ZipFile zipfile = null;
        ApplicationInfo ai = context.getApplicationInfo();
        String sourceDir = ai.sourceDir;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            // the channel is encoded in the name of an entry starting with "c_"
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                String entryName = ze.getName();
                Log.d("ChannelReader", "entryName: " + entryName);
                // The first match in enumeration order wins, so if several such entries exist,
                // only one is used.
                if (entryName.startsWith("c_") || entryName.startsWith("META-INF/c_")) {
                    entry = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure discards any partial result, so the caller sees the same null as when
            // no entry matches.
            entry = null;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String channel = null;
        try {
            if (entry == null) {
                channel = null;
            }  else if (entry.startsWith("c_")) {
                // For example, "c_abc" and "META-INF/c_abc" both yield "abc"; the root prefix is
                // tested first because "META-INF/c_" names never start with "c_".
                channel = entry.substring("c_".length());
            } else if (entry.startsWith("META-INF/c_")) {
                channel = entry.substring("META-INF/c_".length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }
}
