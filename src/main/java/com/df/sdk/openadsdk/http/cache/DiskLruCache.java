package com.df.sdk.openadsdk.http.cache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps whole files in one folder, one file per key (a name safe for files), and deletes the
 * least recently used ones when their total size passes the maximum.
 */
public class DiskLruCache {
    private static final String TEMP_SUFFIX = ".tmp";

    private final File directory;
    private long maxSize = Long.MAX_VALUE;

    public DiskLruCache(File directory) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        this.directory = directory;
    }

    public synchronized void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    /** The kept file of this key, marked as just used, or null. */
    public synchronized File get(String key) {
        File file = new File(directory, key);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    /** A new empty file in the cache's folder, to be written and then handed to {@link #put}. */
    public File newTempFile() throws IOException {
        return File.createTempFile("entry", TEMP_SUFFIX, directory);
    }

    /** Keeps the written temp file as the entry of this key. */
    public synchronized void put(String key, File temp) throws IOException {
        File file = new File(directory, key);
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("cannot keep " + key);
        }
        file.setLastModified(System.currentTimeMillis());
        trim();
    }

    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = directory.listFiles((dir, name) -> !name.endsWith(TEMP_SUFFIX));
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
