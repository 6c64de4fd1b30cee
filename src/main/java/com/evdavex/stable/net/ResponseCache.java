/*
 * Stores entries by key. With no folder they go in an in-memory map; with a folder each key gets
 * one file. The file holds ttl as a long, the header count, each header name and value as UTF
 * strings, the body length, then the body bytes. Every disk put is followed by prune, which
 * deletes the least recently modified files until the folder fits maxBytes. get and put are
 * synchronized on the cache, so reads and writes of one file don't interleave.
 */
package com.evdavex.stable.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers kept by cache key: in a folder when one is given (oldest files go first once the folder
 * passes maxBytes), else in memory.
 */
public class ResponseCache {
    public static class Entry {
        public byte[] data;
        public long ttl;
        public Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public boolean isExpired() {
            // ttl is an absolute time in milliseconds, so an entry with ttl 0 always counts as
            // expired.
            return this.ttl < System.currentTimeMillis();
        }
    }

    private final Map<String, Entry> memory = new HashMap<>();
    private final File dir;
    private final long maxBytes;

    public ResponseCache(File dir, long maxBytes) {
        this.dir = dir;
        // Zero or negative means the default of 5 MiB, 5242880 bytes.
        this.maxBytes = maxBytes > 0 ? maxBytes : 5 * 1024 * 1024;
    }

    public synchronized Entry get(String key) {
        if (this.dir == null) {
            return this.memory.get(key);
        }
        Entry entry;
        File file = this.fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            entry = new Entry();
            entry.ttl = in.readLong();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                entry.responseHeaders.put(in.readUTF(), in.readUTF());
            }
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            // A file that can't be read in full, such as one cut short, is deleted and reported as
            // a miss.
            file.delete();
            return null;
        }
    }

    public synchronized void put(String key, Entry entry) {
        if (this.dir == null) {
            // The memory map has no size limit and stores the entry object itself.
            this.memory.put(key, entry);
            return;
        }
        // An entry without a body is never written to disk.
        if (entry.data == null) {
            return;
        }
        this.dir.mkdirs();
        File file = this.fileFor(key);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeLong(entry.ttl);
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                // writeUTF rejects null, so a null header value is stored as an empty string.
                out.writeUTF(header.getValue() != null ? header.getValue() : "");
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            // A failed write removes the partial file so get won't read it.
            file.delete();
            return;
        }
        this.prune();
    }

    private void prune() {
        File[] files = this.dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= this.maxBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification first, so the newest files are deleted last.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Example: a 5 MiB limit with files of 3, 2 and 1.5 MiB, oldest first, totalling 6.5 MiB.
        // The 3 MiB file goes, leaving 3.5 MiB, and the loop stops.
        for (File file : files) {
            if (total <= this.maxBytes) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    private File fileFor(String key) {
        int half = key.length() / 2;
        // Each half of the key is hashed and the two decimal hashes are joined. For key abcd that
        // is 3105 and 3169, giving file 31053169; an odd length puts the extra character in the
        // second half.
        return new File(this.dir, String.valueOf(key.substring(0, half).hashCode()) + key.substring(half).hashCode());
    }
}
