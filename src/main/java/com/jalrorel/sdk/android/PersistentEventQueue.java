/*
 * Keeps purchase receipts that were not yet delivered, plus a small string map, and persists both
 * as one record in the "lonpntl" store. enqueue adds an event tagged with the current owner id and
 * saves. dispatchPending hands that owner's events to the listener, removes them and saves.
 * setOwnerId reloads from the store. setListener dispatches at once, so events queued while no
 * listener existed are delivered when one is set. putString and takeString change only memory, and
 * the map is written at the next save.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersistentEventQueue {
    /**
     * takeString removes the value it returns, so each stored value is read once.
     */
    private Hashtable stringStore = new Hashtable();
    private Vector events = new Vector();

    private PurchaseResultListener listener;
    /**
     * Only events whose ownerId equals this value are dispatched; events of other owners stay
     * queued and persisted.
     */
    private String ownerId;

    public void dispatchPending() {
        if (listener != null) {
            // Matches are collected and removed after the loop so the indices stay stable while
            // iterating.
            Vector processedEvents = new Vector();
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    PendingEvent event = (PendingEvent) events.elementAt(i);
                    if (event.ownerId.equals(ownerId)) {
                        listener.onReceipt(event.productId, event.requestStatus, event.responseCode);
                        processedEvents.add(event);
                    }
                }
                events.removeAll(processedEvents);
                // Saves even when no event matched.
                save();
            }
        }
    }

    public void setListener(PurchaseResultListener l) {
        this.listener = l;
        dispatchPending();
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
        // Reads persisted events and strings into memory so a later dispatch can deliver them.
        load();
    }

    public void enqueue(String productId, int requestStatus, int responseCode) {
        PendingEvent event = new PendingEvent(this, productId, ownerId, requestStatus, responseCode);
        synchronized (events) {
            // An event that contains() already finds is neither added again nor saved.
            if (!events.contains(event)) {
                events.addElement(event);
                save();
            }
        }
    }

    public void putString(String key, String value) {
        synchronized (stringStore) {
            stringStore.put(key, value);
        }
    }

    public String takeString(String key) {
        synchronized (stringStore) {
            String v = (String)stringStore.get(key);
            if (v != null) {
                stringStore.remove(key);
            }
            return v;
        }
    }

    /**
     * Record layout: an int event count; then, per event, productId and ownerId as UTF and
     * requestStatus and responseCode as ints; then an int map size and key/value UTF pairs. load
     * reads in this same order. For example, one event and an empty map write int 1, two strings,
     * two ints, then int 0.
     */
    public void save() {
        ByteArrayOutputStream bOut = null;
        DataOutputStream dOut = null;
        PersistentStore store = null;
        try {
            bOut = new ByteArrayOutputStream();
            dOut = new DataOutputStream(bOut);
            synchronized (events) {
                dOut.writeInt(events.size());
                for (int i = 0; i < events.size(); i++) {
                    PendingEvent event = (PendingEvent) events.elementAt(i);
                    dOut.writeUTF(event.productId);
                    dOut.writeUTF(event.ownerId);
                    dOut.writeInt(event.requestStatus);
                    dOut.writeInt(event.responseCode);
                }
            }
            synchronized (stringStore) {
                dOut.writeInt(stringStore.size());
                Enumeration e = stringStore.keys();
                while (e.hasMoreElements()) {
                    String k = (String)e.nextElement();
                    String v = (String)stringStore.get(k);
                    dOut.writeUTF(k);
                    dOut.writeUTF(v);
                }
            }

            store = PersistentStore.open("lonpntl", true);

            byte[] data = bOut.toByteArray();
            // Only record 1 is used: it is overwritten when the store holds any record, and
            // created otherwise.
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Each close has its own try, so a failed or null resource does not stop the others
            // from closing.
            try {
                dOut.close();
            } catch (Exception ex) {}
            try {
                bOut.close();
            } catch (Exception ex) {}
            try {
                store.close();
            } catch (Exception ex) {}
        }
    }

    public void load() {
        ByteArrayInputStream bIn = null;
        DataInputStream dIn = null;
        PersistentStore store = null;
        try {
            store = PersistentStore.open("lonpntl", true);

            // A missing record or truncated data throws, and the exception is ignored; events and
            // strings read before the failure stay in memory.
            bIn = new ByteArrayInputStream(store.getRecord(1));
            dIn = new DataInputStream(bIn);
            int sz = dIn.readInt();
            synchronized (events) {
                for (int i = 0; i < sz; i++) {
                    PendingEvent event = new PendingEvent(this);
                    event.productId = dIn.readUTF();
                    event.ownerId = dIn.readUTF();
                    event.requestStatus = dIn.readInt();
                    event.responseCode = dIn.readInt();
                    events.add(event);
                }
            }

            // The string map starts right after the last event, as save writes it.
            sz = dIn.readInt();
            synchronized (stringStore) {
                for (int i = 0; i < sz; i++) {
                    String k = dIn.readUTF();
                    String v = dIn.readUTF();
                    stringStore.put(k, v);
                }
            }
        } catch (Exception ex) {
        } finally {
            try {
                dIn.close();
            } catch (Exception ex) {}
            try {
                bIn.close();
            } catch (Exception ex) {}
            try {
                store.close();
            } catch (Exception ex) {}
        }
    }
}
