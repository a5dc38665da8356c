package com.jalrorel.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A named store of byte records, as a J2ME RecordStore: records are numbered from 1 in the order they are added,
 * and each change is written at once to a file in the application's storage, so the store survives a restart.
 */
public final class PersistentStore {
    /**
     * Stores are shared by file path, so opening one name twice gives the same object. This
     * table's lock also guards openCount.
     */
    private static final Hashtable open = new Hashtable();

    private final File file;
    private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
    private int nextId = 1;
    /**
     * Counted under the open table's lock, not under this object's lock.
     */
    private int openCount = 0;

    private PersistentStore(File file) {
        this.file = file;
    }

    private static File fileFor(String name) throws IOException {
        if (Assets.getContext() == null) {
            throw new IOException("no storage");
        }
        File dir = new File(Assets.getContext().getFilesDir(), "rms");
        StringBuilder sb = new StringBuilder();
        // The file name is built from the name's bytes in hex, so it holds only hex digits
        // whatever the name contains. For example, byte 0x4A gives "4a".
        for (byte b : Assets.encode(name, false)) {
            // The & 15 drops the sign extension of negative bytes. For example, -1 (0xFF) >> 4 is
            // -1, and & 15 makes it 15, giving "ff".
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return new File(dir, "s" + sb + ".rs");
    }

    /** Opens the store of that name; a missing store is made when create is set, else it throws. */
    public static PersistentStore open(String name, boolean create) throws IOException {
        File file = fileFor(name);
        synchronized (open) {
            PersistentStore store = (PersistentStore) open.get(file.getPath());
            if (store == null) {
                store = new PersistentStore(file);
                if (file.exists()) {
                    // An existing file is read whether or not create is set.
                    store.read();
                } else if (!create) {
                    throw new IOException("no store " + name);
                } else {
                    // A new store is written at once, so its file exists even before any record is
                    // added.
                    store.write();
                }
                open.put(file.getPath(), store);
            }
            // Each open must be matched by one close; the store leaves the table on the last
            // close.
            store.openCount++;
            return store;
        }
    }

    /** Deletes the store of that name, when it is not open. */
    public static void delete(String name) {
        try {
            File file = fileFor(name);
            synchronized (open) {
                if (open.get(file.getPath()) == null) {
                    // An open store is left alone without notice, and a failing delete is not
                    // reported either.
                    file.delete();
                }
            }
        } catch (IOException ex) {
        }
    }

    public synchronized int getNumRecords() {
        return records.size();
    }

    public synchronized int addRecord(byte[] data, int offset, int length) throws IOException {
        // Ids only go up and are never reused. nextId is saved with the records, so this holds
        // across restarts too.
        int id = nextId++;
        // The caller's array is copied, so later changes to it do not reach the store.
        records.put(id, copy(data, offset, length));
        // The record is in memory before write runs; if write throws, it stays in memory but not
        // on disk.
        write();
        return id;
    }

    public synchronized void setRecord(int id, byte[] data, int offset, int length) throws IOException {
        if (!records.containsKey(id)) {
            throw new IOException("no record " + id);
        }
        records.put(id, copy(data, offset, length));
        write();
    }

    public synchronized byte[] getRecord(int id) throws IOException {
        byte[] data = records.get(id);
        if (data == null) {
            throw new IOException("no record " + id);
        }
        // Returns a copy, so the caller cannot change the stored bytes.
        return copy(data, 0, data.length);
    }

    public void close() {
        synchronized (open) {
            // An extra close also removes the store from the table, and the next open then reads
            // the file again.
            if (--openCount <= 0) {
                open.remove(file.getPath());
            }
        }
    }

    private static byte[] copy(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    private void read() throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // The file layout is nextId, then the count, then for each record its id, its length
            // and its bytes, all ints big-endian.
            nextId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } finally {
            in.close();
        }
    }

    private void write() throws IOException {
        // The whole store is built in memory first, so a failure while building leaves the old
        // file untouched.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(nextId);
        out.writeInt(records.size());
        // TreeMap gives the keys in ascending order, so the file lists records by id.
        for (Integer id : records.keySet()) {
            byte[] data = records.get(id);
            out.writeInt(id);
            out.writeInt(data.length);
            out.write(data);
        }
        // On first use this makes the rms directory.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes.toByteArray());
        } finally {
            fos.close();
        }
    }
}
