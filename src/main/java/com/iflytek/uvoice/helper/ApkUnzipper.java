/*
 * Extracts every entry of a zip archive into a target directory, creating parent directories as
 * needed and rejecting any entry whose canonical path falls outside that directory. unzip walks
 * the entries in archive order and passes each name through resolveEntry before it creates a
 * directory or writes a file, so the containment check runs on every path it touches. An
 * IOException from any entry stops the extraction and is rethrown with a prefixed message, and
 * files already written are left in place.
 */
package com.iflytek.uvoice.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUnzipper {

    public static void unzip(String zipFileString, String outPathString) throws IOException {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipFileString);
            Enumeration<?> entryEnum = zipFile.entries();
            new File(outPathString).mkdirs();
            while (entryEnum.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entryEnum.nextElement();
                String entryName = zipEntry.getName();
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // 该zip目录中，压缩条目是directory
                    if (zipEntry.isDirectory()) {
                        String name = zipEntry.getName();
                        // Directory entry names end with a separator, so exactly one trailing
                        // character is stripped; for example, "assets/" becomes "assets".
                        name = name.substring(0, name.length() - 1);
                        File file = resolveEntry(outPathString, name);
                        file.mkdirs();
                    } else {
                        // Both separators are checked so parent directories get created whichever
                        // one the entry uses; for "a/b\c.txt" the backslash pass creates "a/b" and
                        // the slash pass then creates "a".
                        int index = entryName.lastIndexOf("\\");
                        if (index != -1) {
                            File destDir = resolveEntry(outPathString,
                                                            entryName.substring(0, index));
                            destDir.mkdirs();
                        }
                        index = entryName.lastIndexOf("/");
                        if (index != -1) {
                            File destDir = resolveEntry(outPathString,
                                                            entryName.substring(0, index));
                            destDir.mkdirs();
                        }
                        // The full name is resolved again, so an entry outside the target throws
                        // before any output stream is opened.
                        File file = resolveEntry(outPathString, zipEntry.getName());
                        in = zipFile.getInputStream(zipEntry);
                        out = new FileOutputStream(file);
                        int len;
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1 at the end of the
                        // entry.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The outer handler catches this exception too and wraps it once more, so the
                    // caller's message carries the prefix twice.
                    throw new IOException("\u89e3\u538b\u5931\u8d25\uff1a" + e.toString());
                } finally {
                    // Streams are closed for each entry, and close failures are swallowed so that
                    // they cannot replace the exception already in flight.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("\u89e3\u538b\u5931\u8d25\uff1a" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Joins the name onto outPathString and compares canonical forms, so ".." segments and
     * symbolic links are resolved before the check; with base "/data/out" and name "../x" the path
     * becomes "/data/x", which neither equals the base nor starts with "/data/out/", so it throws.
     * It returns the joined File, not the canonical one.
     */
    private static File resolveEntry(String outPathString, String name) throws IOException {
        String basePath = new File(outPathString).getCanonicalPath();
        File file = new File(outPathString + File.separator + name);
        String path = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/outside" from matching "/data/out"
        // as a prefix, and the endsWith test avoids doubling it when the base is a root like "/".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return file;
    }
}
