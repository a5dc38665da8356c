package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * A resource load, queued for the DownloadThread worker. A path starting with "/" names a packaged resource; any
 * other path is a URL, downloaded from that address and, when a cache key is given, kept in the record of that
 * name, so that a later request with the same key is served from there.
 */
public final class ResourceRequest {
    /** Held by the worker for its whole run. */
    static final Object lock = new Object();
    /**
     * Pending requests, guarded by the Vector's own monitor, not by lock.
     */
    static final Vector queue = new Vector();
    /**
     * Null when no worker runs; the constructor tests and starts it under queue's monitor.
     */
    static DownloadThread worker = null;

    public final String path;
    public final String cacheKey;
    /** The loaded bytes; null until they arrive, and for good when the load failed. */
    public volatile byte[] data = null;
    int attempts = 0;

    /** Queues the load, and starts the worker when none runs. */
    public ResourceRequest(String path, String cacheKey) {
        this.path = path;
        this.cacheKey = cacheKey;
        // Adding and testing under one monitor keeps two constructors from both starting a worker.
        synchronized (queue) {
            queue.addElement(this);
            if (worker == null) {
                worker = new DownloadThread();
                worker.start();
            }
        }
    }

    static DownloadThread setWorker(DownloadThread thread) {
        return worker = thread;
    }

    /**
     * Goes to the end of the queue, behind newer requests; starts no worker.
     */
    static void requeue(ResourceRequest item) {
        synchronized (queue) {
            queue.addElement(item);
        }
    }

    /**
     * Any failure reading the packaged resource gives null, not an exception.
     */
    static byte[] loadLocal(String path) {
        try {
            return Assets.readBytes(path);
        } catch (Exception ex) {
            return null;
        }
    }

    static byte[] loadCached(String path, String cacheKey) {
        try {
            // Any failure opening or reading the record gives null.
            DataInputStream in = Assets.openReader(cacheKey);
            try {
                // The record holds the address that it was loaded from, then the bytes.
                return path.equals(in.readUTF()) ? Assets.readAll(in) : null;
            } finally {
                // Closed whether or not the stored address matched.
                Assets.closeReader(in);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A failed download gives null and writes nothing to the cache.
     */
    static byte[] download(String path, String cacheKey) {
        byte[] bytes;
        try {
            bytes = Assets.fetch(path, null, null);
        } catch (Exception ex) {
            return null;
        }
        // Record layout: writeUTF address (a 2-byte length, then the text), then the raw bytes; a
        // 20-byte ASCII address takes 22 bytes before the data.
        if (cacheKey != null) {
            // A failed cache write is ignored; the downloaded bytes are still returned.
            try {
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(record);
                out.writeUTF(path);
                out.write(bytes);
                Assets.writeRecord(cacheKey, record.toByteArray());
            } catch (Exception ex) {
            }
        }
        return bytes;
    }
}
