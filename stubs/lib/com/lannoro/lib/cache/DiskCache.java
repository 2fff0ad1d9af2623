// Stand-in for the disk cache of the com.lannoro.lib utility library (proprietary, served by no
// registry): string values kept as files in one folder, one file per key, with a size limit that
// drops the least recently used values first.
package com.lannoro.lib.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public final class DiskCache {

    private static final String VERSION_FILE = "cache.version";
    private static final String SUFFIX = ".cache";

    private final File directory;
    private final long maxSize;
    private boolean closed;

    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. Values written under another
     * appVersion are dropped.
     */
    public static DiskCache open(File directory, int appVersion, long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        directory.mkdirs();
        DiskCache cache = new DiskCache(directory, maxSize);
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        if (!version.equals(readFile(versionFile))) {
            cache.deleteEntries();
            writeFile(versionFile, version);
        }
        return cache;
    }

    public synchronized String getString(String key) {
        checkNotClosed();
        File file = entryFile(key);
        if (!file.exists()) {
            return null;
        }
        // The read counts as a use, so this value is dropped later than older ones.
        file.setLastModified(System.currentTimeMillis());
        return readFile(file);
    }

    public synchronized void putString(String key, String value) throws IOException {
        checkNotClosed();
        File file = entryFile(key);
        File tmp = new File(directory, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("Cannot write cache entry " + file);
            }
        }
        trimToSize();
    }

    /**
     * @return whether a value was removed
     */
    public synchronized boolean remove(String key) {
        checkNotClosed();
        File file = entryFile(key);
        return file.exists() && file.delete();
    }

    public synchronized void close() {
        closed = true;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private File entryFile(String key) {
        return new File(directory, hashKey(key) + SUFFIX);
    }

    private File[] entries() {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(SUFFIX));
        return files != null ? files : new File[0];
    }

    private void deleteEntries() {
        for (File file : entries()) {
            file.delete();
        }
    }

    private void trimToSize() {
        File[] files = entries();
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (size <= maxSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }

    private static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeFile(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // Without the version file the values are dropped on the next open.
        }
    }
}
